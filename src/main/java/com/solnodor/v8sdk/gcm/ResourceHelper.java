/*
 * Looks up string and drawable resources by name in the app's own package.
 */
package com.solnodor.v8sdk.gcm;

import android.content.Context;
import android.content.res.Resources;

/**
 * Helper class for retrieving resources
 *
 */
public class ResourceHelper {
  private static final String ERROR_STRING_RESOURCE_NOT_FOUND_PREFIX
      = "Couldn't find string. Is it declared in your strings.xml?"
      + " Expected resource name: ";

  private static final String ERROR_DRAWABLE_RESOURCE_NOT_FOUND_PREFIX
      = "Couldn't find drawable resource. Expected drawable name: ";

  public static String getStringFromResourceName(Context context, String name) {
    try {
      // getIdentifier returns 0 when no resource of that name and type exists, so zero is checked
      // explicitly.
      int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
      if (resId == 0) {
        throw new Resources.NotFoundException(
            ERROR_STRING_RESOURCE_NOT_FOUND_PREFIX + name);
      }
      return context.getString(resId);
    } catch (Exception e) {
      throw new Resources.NotFoundException(
          ERROR_STRING_RESOURCE_NOT_FOUND_PREFIX + name);
    }
  }

  /**
   * Returns only the resource id, not the drawable; GcmConfiguration catches the exception to fall
   * back to its default notification icon.
   */
  public static int getDrawableFromResourceName(Context context, String name) {
    try {
      int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
      if (resId == 0) {
        throw new Resources.NotFoundException(
                ERROR_DRAWABLE_RESOURCE_NOT_FOUND_PREFIX + name);
      }
      return resId;
    } catch (Exception e) {
      throw new Resources.NotFoundException(
              ERROR_DRAWABLE_RESOURCE_NOT_FOUND_PREFIX + name);
    }
  }
}
