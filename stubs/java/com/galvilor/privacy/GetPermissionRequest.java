// Stand-in for the privacy SDK's permission query to its server. The privacy service is not
// rebuilt: no request is sent, and the callback hears that the feature is not supported.
package com.galvilor.privacy;

import android.content.Context;
import android.os.AsyncTask;

class GetPermissionRequest extends AsyncTask<String, Void, Void> {
    private final IprivacyCallback cb;

    GetPermissionRequest(Context context, IprivacyCallback cb, boolean optin) {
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
