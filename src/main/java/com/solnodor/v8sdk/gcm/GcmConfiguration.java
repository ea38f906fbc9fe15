package com.solnodor.v8sdk.gcm;

import android.content.ComponentName;
import android.content.Context;

import com.milelix.pushpin.R;

/**
 * This class is used to configure push notifications using GCM.
 * 
 */
public class GcmConfiguration {
   private static final String TAG = GcmConfiguration.class.getSimpleName();

   private static final String RESOURCE_NAME_NOTIFICATION_ICON = "pushpin_ic_notification";
   private static final int DEFAULT_NOTIFICATION_ICON = R.drawable.ic_notif_default;
   /**
    * A static field, so it is not persisted and resets when the process restarts. Null means the
    * default receiver is used.
    */
   private static ComponentName CALLBACK_RECEIVER_COMPONTENT;

   /**
    * An app overrides the icon by shipping a drawable named pushpin_ic_notification. If the lookup
    * fails for any reason, the bundled default is used.
    */
   public static int getNotificationIcon(Context context) {
      int iconDrawableId;
      try {
         iconDrawableId = ResourceHelper.getDrawableFromResourceName(context, RESOURCE_NAME_NOTIFICATION_ICON);
      } catch (Exception e) {
         iconDrawableId = DEFAULT_NOTIFICATION_ICON;
      }
      return iconDrawableId;
   }

   /** Sets the callback receiver */
   public static void setCallbackReceiver(ComponentName name) {
      CALLBACK_RECEIVER_COMPONTENT = name;
   }

   /** Gets the callback receiver, falling back to the default receiver in the app's package */
   public static ComponentName getCallbackReceiver(Context context) {
      // A new default is built on each call. setCallbackReceiver(null) restores it.
      return CALLBACK_RECEIVER_COMPONTENT == null ? new ComponentName(context.getPackageName(),
         "com.milelix.pushpin.PushpinReceiver") : CALLBACK_RECEIVER_COMPONTENT;
   }
}
