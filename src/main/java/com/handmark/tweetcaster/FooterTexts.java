/*
 * Interfaces through which a controller passes start and end footer texts to a viewer.
 */
package com.handmark.tweetcaster;

public final class FooterTexts {
    interface Viewer {
        void onFooterTextsChanges(Controller fragment, String startText, String endText);
    }

    interface Controller {
        // nothing
    }
}
