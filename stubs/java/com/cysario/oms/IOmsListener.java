// Stand-in for the Cysario OMS in-app message callbacks: the user chose "Go Pro" or the
// app wall in a message.
package com.cysario.oms;

public interface IOmsListener {
    void onGoProClicked();

    void onBluTrumpetClicked();
}
