/*
 * Listens for telephony changes and copies each reported cell location, service state and signal
 * strength into fields of the SignalStrengthResolver that created it, so the resolver can read the
 * latest values later. Each handler stores the value before calling the superclass. A
 * signal-strength update while the resolver reports a connection also saves the operator's PLMN
 * code and name to private shared preferences.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

final class PhoneStateMonitor extends PhoneStateListener {
    /** parent object. */
    private SignalStrengthResolver host;

    /**
     * Constructor.
     * 
     * @param resolver finder
     */
    PhoneStateMonitor(final SignalStrengthResolver resolver) {
        super();
        host = resolver;
    }

    @Override
    public final void onCellLocationChanged(final CellLocation location) {
        host.cellLocation = location;

        super.onCellLocationChanged(location);
    }

    @Override
    public final void onServiceStateChanged(final ServiceState state) {
        host.serviceState = state;

        super.onServiceStateChanged(state);
    }

    @Override
    public final void onSignalStrengthsChanged(final SignalStrength strength) {
        host.signalStrength = strength;

        // get PLMN
        boolean isNetworkConnected = host.isNetworkConnected();
        // When there is no connection nothing is written, so the preferences keep the values from
        // the last connected update.
        if (isNetworkConnected) {
            String plmn = host.telephonyManager.getNetworkOperator();
            String carrierName = host.telephonyManager.getNetworkOperatorName();
            // The file name and the keys "PLMN" and "CarrierName" are fixed, so each write
            // replaces the previous operator. commit() writes synchronously on the callback
            // thread, and its result is ignored.
            SharedPreferences sharedPref = host.context.getSharedPreferences(
                    "SignalStrengthResolver", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString("PLMN", plmn);
            editor.putString("CarrierName", carrierName);
            editor.commit();
        }

        super.onSignalStrengthsChanged(strength);
    }
}
