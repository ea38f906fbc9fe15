/*
 * Looks up a carrier name from the telephony service first and falls back to one system property
 * read through the getprop command. The result is never null; it is empty when both sources give
 * nothing.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CarrierInfo {

    public static String carrierName(final  Context context){
        CarrierInfo carrierInfo = new CarrierInfo();
        return carrierInfo.getCarrierName(context);
    }

    public String getCarrierName(final Context context) {
        String ret = getCarrierNameAndroid(context);
        // isEmpty covers both null and empty results, so an empty operator name also triggers the
        // getprop fallback.
        if (TextUtils.isEmpty(ret)) {
            ret = getCarrierNameBuildProp();
        }
        if (ret == null) {
            return "";
        } else {
            return ret;
        }
    }

    private String getCarrierNameAndroid(final Context context) {
        String carrierName = null;
        try {
            TelephonyManager tMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tMgr!=null){
                carrierName = tMgr.getNetworkOperatorName();
                // The network operator name is preferred, and the SIM operator name is used only
                // when it is missing.
                if (TextUtils.isEmpty(carrierName)) {
                    carrierName= tMgr.getSimOperatorName();
                }
            }

        } catch (Exception e){
            // Failures are only printed, so the method returns null or whatever value was read
            // before the exception.
            e.printStackTrace();
        }
        return carrierName;
    }

    private String getCarrierNameBuildProp() {
        try {
            ProcessBuilder builder = new ProcessBuilder();
            builder.command("getprop", "ro.cdma.home.operator.alpha");
            // Error output is merged into standard output, so any error text the command prints
            // would be read as the result.
            builder.redirectErrorStream(true);
            Process process = builder.start();
            InputStream in = process.getInputStream();

            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;

            // Lines are joined with no separator, and a command that prints nothing yields an
            // empty string.
            while ((line = r.readLine()) != null) {
                total.append(line);
            }
            process.destroy();
            return total.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception.
        return "";
    }

}
