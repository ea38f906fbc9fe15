/*
 * Fills {MDN_ENC} with the value from Mdn.getValue, Base64-encoded in URL-safe form with no
 * padding or line breaks.
 */
package com.solnodor.v8sdk.gcm.redirect.macro;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.solnodor.v8sdk.gcm.redirect.identifier.Mdn;

public class MdnMacro extends BaseUriMacro {

    @Override
    @NonNull
    public String getMacro() {
        return "{MDN_ENC}";
    }

    @Override
    @Nullable
    public String getMacroValueNullable(Context context) {
        String mdn = Mdn.getValue(context);
        if (!TextUtils.isEmpty(mdn)) {
            // getBytes uses the default charset, which is UTF-8 on Android; for example, "123"
            // encodes to "MTIz". Null or empty values skip encoding and fall back to the
            // placeholder.
            mdn = Base64.encodeToString(mdn.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
        }

        return mdn;
    }
}
