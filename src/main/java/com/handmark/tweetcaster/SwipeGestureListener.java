/*
 * Turns horizontal flings over a timeline list into zip actions. A fling counts only when it moves
 * far sideways and little vertically; the row under the end point is then looked up in the
 * adapter. A leftward fling over a zipper row opens the zip screen in one mode; a rightward fling
 * over a tweet gathers its author, mentioned profiles, trends and source into zip terms and opens
 * the zip screen in another mode. Every qualifying fling that gets past the row lookup is logged
 * as an analytics event and consumed.
 */
package com.handmark.tweetcaster;

import android.app.Activity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.handmark.tweetcaster.data.ItemStatus;
import com.handmark.tweetcaster.data.Kernel;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.Helper;

import java.util.ArrayList;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {


    /**
     * Thresholds compare raw MotionEvent offsets, so they are in pixels and do not scale with
     * screen density.
     */
    private final static int SWIPE_MIN_WIDTH = 120;
    private final static int SWIPE_MAX_HEIGHT = 120;

    ListView listView;
    TimelineAdapter timelineAdapter;
    Activity activity;


    SwipeGestureListener(ListView listView_, TimelineAdapter timelineAdapter_, Activity activity) {
        listView = listView_;
        timelineAdapter = timelineAdapter_;
        this.activity = activity;

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if ((e1 != null) && (e2 != null)) {
            try {
                float hor_offset = e2.getX() - e1.getX();
                float vert_offset = e2.getY() - e1.getY();

                // Example: dx = -150 and dy = 40 pass (150 > 120, 40 < 120); dx = 100 fails
                // however small dy is.
                if (Math.abs(hor_offset) > SWIPE_MIN_WIDTH && Math.abs(vert_offset) < SWIPE_MAX_HEIGHT) {
                    // The end point picks the row; a point between or outside rows gives an
                    // invalid position, and the lookup below then throws and returns false.
                    int pos = listView.pointToPosition((int) e2.getX(), (int) e2.getY());
                    // A leftward fling over a row that is not a zipper falls through and is still
                    // logged and consumed.
                    if (hor_offset < 0) {
                        ItemStatus status;
                        try {
                            status = timelineAdapter.getItem(pos).status;
                        } catch (Throwable e) {
                            return false;
                        }
                        if (status == ItemStatus.ZIPPER) {
                            Intent intent = new Intent();
                            intent.putExtra("zip_mode", 2);
                            intent.setClass(activity, ZipActivity.class);
                            activity.startActivityForResult(intent, 4545);
                            return true;
                        }
                    }

                    if (hor_offset > 0) {
                        TwitStatus item = null;

                        try {
                            item = timelineAdapter.getItem(pos).twit;
                            // A row with no tweet consumes the fling without opening anything or
                            // logging it.
                            if (item == null) {
                                return true;
                            }
                        } catch (Throwable e) {
                            return false;
                        }

                        String userName = item.user.screen_name;
                        String source = Helper.cropViaInternal(item.source);

                        String twitText = item.text;
                        // For retweets, profiles and trends come from the retweeted text rather
                        // than the wrapper tweet.
                        if (item.retweeted_status != null) {
                            twitText = item.retweeted_status.text;
                        }
                        ArrayList<String> profiles = Kernel.extractProfiles(twitText);
                        ArrayList<String> trends = Kernel.extractTrends(twitText);

                        String zipTerms = TwitActionsHelper.getAllZipTerms(userName, profiles, trends, source);


                        Intent intent = new Intent();
                        intent.putExtra("zip_terms", zipTerms);
                        intent.putExtra("zip_mode", 1);
                        intent.setClass(activity, ZipActivity.class);
                        activity.startActivityForResult(intent, 4545);
                    }

                    FlurryAgent.onEvent("SWIPE");

                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Helper.reportError(e, null);
            }
        }


        return false;
    }


}
