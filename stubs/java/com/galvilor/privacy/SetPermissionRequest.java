// Stand-in for the privacy SDK's request that stores a permission on its server. The privacy
// service is not rebuilt: nothing is sent, and the callback hears that the feature is not
// supported.
package com.galvilor.privacy;

import android.content.Context;
import android.os.AsyncTask;

class SetPermissionRequest extends AsyncTask<String, Void, Void> {
    private final IprivacyCallback cb;

    SetPermissionRequest(Context context, boolean newValue, IprivacyCallback cb, boolean optin) {
        this.cb = cb;
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (cb != null) {
            cb.onNotSupported();
        }
    }
}
