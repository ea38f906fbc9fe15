package com.solnodor.v8sdk.gcm.redirect;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.solnodor.v8sdk.gcm.redirect.macro.UriMacro;

/**
 * Handles updating the URI with new macros.
 *
 */
public class UriUpdater {

    /**
     * Returns a URI with all macros filled in, so long as macros aren't in the scheme, authority,
     * or path.
     *
     * @param context The Context to use.
     * @param uri     The uri to update.
     * @return the updated Uri with macros filled in.
     */
    public static Uri updateUri(Context context, Uri uri, UriMacro[] macrosToUpdate) {
        return new Uri.Builder()
                .scheme(uri.getScheme())
                .encodedAuthority(uri.getEncodedAuthority())
                .encodedPath(uri.getEncodedPath())
                .encodedQuery(updateUriQuery(context, uri.getEncodedQuery(), macrosToUpdate))
                .encodedFragment(uri.getEncodedFragment())
                .build();
    }

    /**
     * Returns the query unchanged when it is null or empty or when there are no macros. Macros are
     * applied in array order.
     */
    private static String updateUriQuery(Context context, String uriQuery, UriMacro[] macrosToUpdate) {
        if (!TextUtils.isEmpty(uriQuery) && macrosToUpdate != null) {
            for (UriMacro uriMacro : macrosToUpdate) {
                uriQuery = updateMacro(context, uriQuery, uriMacro);
            }
        }

        return uriQuery;
    }

    private static String updateMacro(Context context, String uriQuery, UriMacro uriMacro) {
        if (uriMacro != null) {
            String macro = uriMacro.getMacro();
            if (!TextUtils.isEmpty(macro) && uriQuery.contains(macro)) {
                // The value is encoded first, e.g. "a b" becomes "a%20b". An empty value leaves
                // the macro text in place.
                String macroValue = Uri.encode(uriMacro.getMacroValue(context));
                if (!TextUtils.isEmpty(macroValue)) {
                    // Replaces every occurrence, matched as literal text.
                    uriQuery = uriQuery.replace(macro, macroValue);
                }
            }
        }

        return uriQuery;
    }
}
