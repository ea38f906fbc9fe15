/*
 * Fetches an ad's content in the background and later displays it full screen in a translucent
 * dialog. load starts a download task whose callback stores the returned content and reports event
 * 200 or 300 to the listener. isReady reports whether content has arrived. show builds the dialog
 * around the interstitial layout and hands parameters, listener, click handler and stored content
 * to its ad view. Calls are meant to run as load, then wait for 200 or isReady, then show; calling
 * show earlier passes null content.
 */
package psm.advertising.androidsdk;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class PsmInterstitial {

    private final PsmAdParameters parameters;
    private PsmAdDownloader.DownloadTask downloadTask = null;
    private String content = null;

    public PsmInterstitial(PsmAdParameters parameters) {
        this.parameters = parameters;
    }

    public void load(final Context context, final PsmAdEventsListener eventsListener) {
        downloadTask = new PsmAdDownloader.DownloadTask(PsmProperties.getServerUrl(context), parameters) {
            @Override
            public void onResult(String result, Exception exception) {
                // The finished task is no longer needed, so its reference is dropped here.
                PsmInterstitial.this.downloadTask = null;
                if (result != null) {
                    PsmInterstitial.this.content = result;
                    // 200: ad loaded
                    eventsListener.onPsmAdEvent(200, PsmInterstitial.this.parameters);
                }
                // The result and the exception are checked independently, so each one reports its
                // own event.
                if (exception != null) {
                    // 300: ad failed to load
                    eventsListener.onPsmAdEvent(300, PsmInterstitial.this.parameters);
                }
            }
        };
        PsmAdDownloader.addTask(context, downloadTask);
    }

    public boolean isReady() {
        return content != null;
    }

    public void show(final Context context,
                     final PsmAdEventsListener listener,
                     final PsmAdClickHandler handler) {
        final Dialog dialog = new Dialog(
            context, android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void show() {
                // The fullscreen flag is set before the dialog window appears, so it opens without
                // the status bar, and it is cleared again on dismiss.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                super.show();
            }
            @Override
            public void dismiss() {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                super.dismiss();
            }
        };
        View view = LayoutInflater.from(context).inflate(R.layout.interstitial, null);
        PsmSimpleAdView adView = (PsmSimpleAdView) view.findViewById(R.id.ad_view);
        adView.setParams(parameters);
        adView.setIsInterstitial(true);
        adView.setPsmAdEventsListener(listener);
        adView.setPsmAdClickHandler(handler);
        adView.setAdContent(content);
        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // Any dismissal, whether by the close button or a cancel, reaches the ad view's handler.
        dialog.setOnDismissListener(adView.dismissHandler);
        dialog.show();
    }
}
