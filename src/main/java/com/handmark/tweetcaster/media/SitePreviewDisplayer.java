/*
 * Fills a link-preview view from a stored ContentSite, or shows a progress state and starts a
 * background load when none is stored. The views map tags each waiting view with the URL it waits
 * for. When a load finishes, the result is applied only if the view still wants that URL. A site
 * with no title hides the preview, and its image goes through MediaDisplayer.
 */
package com.handmark.tweetcaster.media;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.db.DatabaseHelper;
import com.handmark.tweetcaster.utils.ViewHelper;

import java.util.Map;
import java.util.WeakHashMap;

public class SitePreviewDisplayer {

    /**
     * View to the URL it awaits; weak keys so a discarded view can be collected.
     */
    private static final Map<View, String> views = new WeakHashMap<>();

    public static void displaySitePreview(String url, View view) {
        MediaHelper.ContentSite site = DatabaseHelper.getContentSite(url);

        if (site != null) {
            // Removing the tag makes a pending load for an earlier URL ignore this view.
            views.remove(view);
            setSite(view, site);
        } else {
            views.put(view, url);
            setLoading(view);
            SitePreviewLoader.loadSite(url, view);
        }
    }

    public static void displaySitePreviewAfterLoad(
            String url, View view, MediaHelper.ContentSite site) {
        // Skips a view that was collected, since the loader holds it weakly, or one retagged since
        // the load began.
        if (view != null && !isReused(view, url)) {
            setSite(view, site);
            views.remove(view);
        }
    }

    private static boolean isReused(View view, String url) {
        String tag = views.get(view);
        return tag == null || !tag.equals(url);
    }

    private static void setLoading(View view) {
        ViewHelper.setVisibleOrGone(view.findViewById(R.id.progressbar), true);
        ViewHelper.setVisibleOrGone(view.findViewById(R.id.site_content), false);
        ((ImageView)view.findViewById(R.id.site_image)).setImageDrawable(null);
    }

    private static void setSite(View view, MediaHelper.ContentSite site) {
        // A null site, or one without a title, hides the whole preview.
        if (site == null || site.title == null) {
            ViewHelper.setVisibleOrGone(view, false);
        } else {
            ViewHelper.setVisibleOrGone(view.findViewById(R.id.progressbar), false);
            ViewHelper.setVisibleOrGone(view.findViewById(R.id.site_content), true);
            view.setTag(site);
            ((TextView)view.findViewById(R.id.site_title)).setText(site.title);

            TextView tSite = (TextView)view.findViewById(R.id.site_url);
            // Missing fields are blanked and hidden, so a reused view keeps no text from a
            // previous site.
            tSite.setText(site.site != null? site.site: "");
            ViewHelper.setVisibleOrGone(tSite, site.site != null);

            TextView tDescription = (TextView)view.findViewById(R.id.site_description);
            tDescription.setText(site.description != null? site.description: "");
            ViewHelper.setVisibleOrGone(tDescription, site.description != null);

            // Without an og:image, the site image is cleared.
            if (site.preview != null) {
                ImageView imageView = (ImageView)view.findViewById(R.id.site_image);
                // Loads through MediaDisplayer's reuse-aware path, capped at 512 pixels.
                MediaDisplayer.displayUrlThumbnail(site.preview, imageView);
            } else {
                ((ImageView)view.findViewById(R.id.site_image)).setImageDrawable(null);
            }
        }
    }
}
