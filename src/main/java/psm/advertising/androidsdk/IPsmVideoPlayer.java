/*
 * Declares a video player that takes a path, plays, seeks in milliseconds and reports its
 * position, with playback lifecycle callbacks.
 */
package psm.advertising.androidsdk;

public interface IPsmVideoPlayer {
    interface PlayerCallback {
        void onPlay();

        void onPause();

        void onCompleted();

        void onResume();

        void onError();
    }

    void setVideoPath(final String videoUrl);

    void play();

    void seekTo(final int msec);

    int getCurrentPosition();
}
