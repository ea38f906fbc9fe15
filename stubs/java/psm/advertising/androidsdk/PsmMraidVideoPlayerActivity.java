// Stand-in for the PSM MRAID SDK's video player. Ads are not rebuilt: an ad's video is not
// played.
package psm.advertising.androidsdk;

import android.content.Context;

public class PsmMraidVideoPlayerActivity {
    public static void handlePlayVideo(Context context, String url) {
    }
}
