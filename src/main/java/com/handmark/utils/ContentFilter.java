/*
 * Predicates for hiding tweets by content: apply returns true when a status should be removed, as
 * FilterHelper1 uses it. Each constant therefore names what is kept, and ALL and GALLERY remove
 * nothing.
 */
package com.handmark.utils;

import android.util.Patterns;

import com.handmark.twitapi.TwitStatus;

import java.util.regex.Matcher;

public enum ContentFilter {
    ALL {
        @Override
        public boolean apply(TwitStatus status) {
            return false;
        }
    },
    MEDIA {
        @Override
        public boolean apply(TwitStatus status) {
            final TwitStatus.TwitEntities entities = status.getDisplayedTweet().entities;
            if (entities != null) {
                if (entities.urls != null) {
                    for (TwitStatus.TwitUrl url : entities.urls) {
                        // A tweet is kept as soon as any link or media entity of the displayed
                        // tweet counts as media; with no such entity it is removed.
                        if (MediaHelper.isUrlMedia(url, status)) {
                            return false;
                        }
                    }
                }
                if (entities.media != null) {
                    for (TwitStatus.TwitMedia url : entities.media) {
                        if (MediaHelper.isUrlMedia(url, status)) {
                            return false;
                        }
                    }
                }
            }

            return true;
        }
    },
    GALLERY {
        @Override
        public boolean apply(TwitStatus status) {
            return false;
        }
    },
    LINKS {
        @Override
        public boolean apply(TwitStatus status) {
            // Uses the platform web URL pattern on the raw text; a tweet with no match is removed.
            Matcher matcher = Patterns.WEB_URL.matcher(status.text);
            return !matcher.find();
        }
    },
    NO_REPLIES {
        @Override
        public boolean apply(TwitStatus status) {
            // A reply, meaning a nonzero reply-to id, is removed, so only non-replies remain.
            return status.in_reply_to_status_id != 0;
        }
    },
    RETWEETS {
        @Override
        public boolean apply(TwitStatus status) {
            return status.retweeted_status == null;
        }
    },
    NO_RETWEETS {
        @Override
        public boolean apply(TwitStatus status) {
            return status.retweeted_status != null;
        }
    };

    public abstract boolean apply(TwitStatus status);
}
