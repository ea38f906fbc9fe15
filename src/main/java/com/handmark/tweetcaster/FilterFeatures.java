/*
 * Interfaces a screen can implement to take part in filtering: supplying its content and text
 * filters, and reading or setting whether replies or retweets are hidden.
 */
package com.handmark.tweetcaster;

public class FilterFeatures {

    public interface Viewer {
        // nothing now
    }

    public interface Provider {
        int getContentFilter();

        String getStringFilter();
    }

    public interface Replies {
        boolean isHideRepliesSupport();

        boolean getHideReplies();

        void setHideReplies(boolean hideReplies);

    }

    public interface Retweets {

        boolean getHideRetweets();

        void setHideRetweets(boolean hideRetweets);
    }
}
