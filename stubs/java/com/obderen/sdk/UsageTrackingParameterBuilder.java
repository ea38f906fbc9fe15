// Stand-in for the Obderen SDK's builder of usage-tracking request parameters. Usage tracking is
// not rebuilt: the parameter sets it builds are empty.
package com.obderen.sdk;

import android.content.Context;

import com.obderen.clientapi.ObderenHttpApiParameters;

class UsageTrackingParameterBuilder {
    static void init(Context context) {
    }

    ObderenHttpApiParameters buildObderenHttpApiParametersForGetAds(Context context) {
        return new ObderenHttpApiParameters();
    }

    ObderenHttpApiParameters buildObderenHttpApiParameters(Context context, String referrer) {
        return new ObderenHttpApiParameters();
    }
}
