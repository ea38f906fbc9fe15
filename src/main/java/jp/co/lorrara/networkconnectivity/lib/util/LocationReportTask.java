/*
 * Stores the arguments for one action-log record when it is constructed, and execute passes them
 * unchanged to LorraraPreferences.recordActionLog. The constructor is package-private, so only
 * code in this package can build one.
 */
package jp.co.lorrara.networkconnectivity.lib.util;

import android.content.Context;

import jp.co.lorrara.networkconnectivity.lib.task.DownloadResult;

public final class LocationReportTask {
    private Context context;
    private SignalStrengthResolver settings;
    private LocationData location;
    private DownloadResult sender;
    private int count;
    private NetworkSnapshot reporter;
    private boolean enabled;

    LocationReportTask(Context context, SignalStrengthResolver settings, LocationData location, DownloadResult sender, int count, NetworkSnapshot reporter, boolean isMobileNetworkReceiverEnabled) {
        this.context = context;
        this.settings = settings;
        this.location = location;
        this.sender = sender;
        this.count = count;
        this.reporter = reporter;
        this.enabled = isMobileNetworkReceiverEnabled;
    }

    /**
     * Each call forwards the same stored values, so calling it twice hands recordActionLog
     * identical arguments twice.
     */
    public final void execute() {
        LorraraPreferences.recordActionLog(this.context, this.settings, this.location, this.sender, this.count, this.reporter, this.enabled);
    }

}
