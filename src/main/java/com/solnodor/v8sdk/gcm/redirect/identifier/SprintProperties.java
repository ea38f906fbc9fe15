/*
 * Reads carrier values through reflection on the class named by
 * CLASS_NAME_SPRINT_INTERNAL_SYSTEM_PROPERTIES, which is present only on some device firmware.
 * isAvailable probes for that class, its getString(int) method and its Context constructor without
 * throwing. The constructor repeats the lookup and keeps the Method and the instance, and each
 * getter then passes its integer key to getStringProperty. TelephonyIdentifier calls isAvailable
 * before it constructs an instance.
 */
package com.solnodor.v8sdk.gcm.redirect.identifier;

import android.content.Context;

import com.milelix.pushpin.PushLog;

import java.lang.reflect.Method;

@SuppressWarnings("unchecked")
public final class SprintProperties {
    private static final String CLASS_NAME_SPRINT_INTERNAL_SYSTEM_PROPERTIES
            = "com.sprint.internal.SystemProperties";

    /**
     * Integer keys passed to the reflected getString; what each one returns is defined by that
     * class.
     */
    private static final int SYSPROPS_MDN = 1;
    private static final int SYSPROPS_NAI = 2;
    private static final int SYSPROPS_UAPROF = 14;
    private static final int SYSPROPS_MEID = 30;
    private static final int SYSPROPS_RESELLER = 420;

    private static final String ERROR_QUESTION_SPRINT_FIRMWARE
            = "Does the Sprint firmware exist on this device?";

    public static boolean isAvailable(final Context context) {
        boolean ret = true;
        try {
            Class systemPropertiesClass = Class.forName(CLASS_NAME_SPRINT_INTERNAL_SYSTEM_PROPERTIES);
            // The returned Method is discarded because only a lookup failure matters here.
            systemPropertiesClass.getMethod("getString", new Class[]{Integer.TYPE});
            // The probe instance gets the given context, whereas the constructor below passes the
            // application context.
            systemPropertiesClass.getConstructor(new Class[]{Context.class})
                    .newInstance(new Object[]{context});
        } catch (Exception e) {
            // This exception is never thrown; it only supplies the log message, and any failure
            // makes the method return false.
            Exception exception = new UnsupportedOperationException("Could not access "
                    + CLASS_NAME_SPRINT_INTERNAL_SYSTEM_PROPERTIES + ". " + ERROR_QUESTION_SPRINT_FIRMWARE, e);
            PushLog.w(TAG, "Couldn't obtain Sprint properties. Reason: " + exception.getMessage());
            ret = false;
        }
        return ret;
    }

    private static final String TAG = "SprintProperties";

    private final Method mGetStringMethod;
    private final Object mSystemProperties;

    public SprintProperties(final Context context) throws Exception {

        Class systemPropertiesClass = Class.forName(CLASS_NAME_SPRINT_INTERNAL_SYSTEM_PROPERTIES);
        // Throws if the class or method is missing, so construction fails instead of leaving a
        // half-built object.
        mGetStringMethod = systemPropertiesClass.getMethod("getString", new Class[]{Integer.TYPE});
        mSystemProperties =  systemPropertiesClass.getConstructor(new Class[]{Context.class})
                .newInstance(new Object[]{context.getApplicationContext()});
    }

    public String getMdn() throws Exception {
        return getStringProperty(SYSPROPS_MDN, "MDN");
    }

    public String getNai() throws Exception {
        return getStringProperty(SYSPROPS_NAI, "NAI");
    }

    public String getUaProf() throws Exception {
        return getStringProperty(SYSPROPS_UAPROF, "UAPROF");
    }

    public String getMeid() throws Exception {
        return getStringProperty(SYSPROPS_MEID, "MEID");
    }

    public String getReseller() throws Exception {
        return getStringProperty(SYSPROPS_RESELLER, "Reseller");
    }

    private String getStringProperty(final int property, final String propertyName)
            throws Exception {
        try {
            // Any failure, including a non-String result failing the cast, is rethrown as
            // UnsupportedOperationException that names the property and keeps the original as its
            // cause. A null result passes through as null.
            return (String) mGetStringMethod.invoke(mSystemProperties, property);
        } catch (Exception cause) {
            throw new UnsupportedOperationException("Could not retrieve "
                    + propertyName + ". " + ERROR_QUESTION_SPRINT_FIRMWARE, cause);
        }
    }
}
