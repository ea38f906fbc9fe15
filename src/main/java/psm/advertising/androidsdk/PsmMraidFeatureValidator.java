/*
 * Answers, for each MRAID native feature, whether an ad may use it. The feature must be in the
 * supported list, and calendar, SMS, picture storing and phone calls also need the matching
 * manifest permission. Calendar also requires ICE_CREAM_SANDWICH or later and at least one
 * activity that handles inserting a calendar event. Each check logs its result at debug level.
 */
package psm.advertising.androidsdk;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Determines if commands from mraid are supported. Commands like open calendar,
 * store a picture. Commands require permissions from the manifest.xml
 */
public class PsmMraidFeatureValidator {

    private Context context;

    /**
     * These are the lowercase feature names, such as "storepicture". The checks convert their
     * constants the same way, so the case always matches.
     */
    String [] supportedMraidFeatures = {
            PsmMraidFeatures.CALENDAR.convertToString(),
            PsmMraidFeatures.INLINEVIDEO.convertToString(),
            PsmMraidFeatures.SMS.convertToString(),
            PsmMraidFeatures.STOREPICTURE.convertToString(),
            PsmMraidFeatures.TEL.convertToString()
    };

    /**
     * This list is built from the array when the object is created, and every check tests
     * membership in it.
     */
    private ArrayList<String> mraidFeatures = new ArrayList<String> (Arrays.asList(supportedMraidFeatures));

    public PsmMraidFeatureValidator(final Context context) {
        this.context = context;
    }

    public boolean isCalendarSupported() {
        boolean isCalendarSupported;

        // checkCallingOrSelfPermission grants if either the current IPC caller or this app holds
        // WRITE_CALENDAR.
        if (mraidFeatures.contains(PsmMraidFeatures.CALENDAR.convertToString())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            isCalendarSupported = true;
        } else {
            isCalendarSupported = false;
        }
        PsmLOG.d("MRAIDNativeFeatureManager", "isCalendarSupported " + isCalendarSupported);

        // This check runs after the log line. So the log can say true while the method returns
        // false, when no installed activity accepts ACTION_INSERT for the event type.
        Intent intent = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
        List activitiesList = context.getPackageManager().queryIntentActivities(intent, 0);
        if(activitiesList.size() == 0) {
           isCalendarSupported = false;
        }

        return isCalendarSupported;
    }

    public boolean isInlineVideoSupported() {
        boolean isInlineVideoSupported;

        // Inline video needs no permission, only membership in the list.
        if (mraidFeatures.contains(PsmMraidFeatures.INLINEVIDEO.convertToString())) {
            isInlineVideoSupported = true;
        } else {
            isInlineVideoSupported = false;
        }
        PsmLOG.d("MRAIDNativeFeatureManager", "isInlineVideoSupported " + isInlineVideoSupported);
        return isInlineVideoSupported;
    }

    public boolean isSmsSupported() {
        boolean isSmsSupported;

        // SMS also requires the SEND_SMS permission.
        if (mraidFeatures.contains(PsmMraidFeatures.SMS.convertToString())
                && context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
            isSmsSupported = true;
        } else {
            isSmsSupported = false;
        }
        PsmLOG.d("MRAIDNativeFeatureManager", "isSmsSupported " + isSmsSupported);
        return isSmsSupported;
    }

    public boolean isStorePictureSupported() {
        boolean isStorePictureSupported;
        // Storing a picture needs WRITE_EXTERNAL_STORAGE.
        if (mraidFeatures.contains(PsmMraidFeatures.STOREPICTURE.convertToString())
                && context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            isStorePictureSupported = true;
        } else {
            isStorePictureSupported = false;
        }
        PsmLOG.d("MRAIDNativeFeatureManager", "isStorePictureSupported " + isStorePictureSupported);
        return isStorePictureSupported;
    }

    public boolean isTelSupported() {
        boolean isTelSupported;
        // Dialing requires CALL_PHONE.
        if (mraidFeatures.contains(PsmMraidFeatures.TEL.convertToString())
                && context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            isTelSupported = true;
        } else {
            isTelSupported = false;
        }
        PsmLOG.d("MRAIDNativeFeatureManager", "isTelSupported " + isTelSupported);
        return isTelSupported;
    }
}//end public class PsmMraidFeatureValidator
