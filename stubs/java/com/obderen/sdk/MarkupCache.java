// Stand-in for the Obderen SDK's cache of downloaded ad markup.
package com.obderen.sdk;

interface MarkupCache {
    void setMarkup(String markup);

    void clear();
}
