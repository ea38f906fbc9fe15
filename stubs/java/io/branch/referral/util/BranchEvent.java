// Stand-in for the Branch attribution SDK's BranchEvent: records and sends nothing; the event
// goes to android.util.Log at most.
package io.branch.referral.util;

import android.content.Context;
import android.util.Log;

public class BranchEvent {
    private final String name;

    public BranchEvent(String name) {
        this.name = name;
    }

    public boolean logEvent(Context context) {
        Log.d("BranchEvent", name);
        return true;
    }
}
