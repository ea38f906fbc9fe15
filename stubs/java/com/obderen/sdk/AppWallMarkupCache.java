// Stand-in for the Obderen SDK's in-memory cache of the app wall markup. Markup never expires
// here.
package com.obderen.sdk;

import com.obderen.clientapi.AppWallConfig;

class AppWallMarkupCache implements MarkupCache {
    private String markup;

    void setAppWallConfig(AppWallConfig appWallConfig) {
    }

    void setAppWallHelper(AppWallHelper appWallHelper) {
    }

    @Override
    public synchronized void setMarkup(String markup) {
        this.markup = markup;
    }

    synchronized String getMarkup() throws ExpiredCacheException {
        return markup;
    }

    @Override
    public synchronized void clear() {
        markup = null;
    }
}
