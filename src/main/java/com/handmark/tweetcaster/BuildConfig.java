package com.handmark.tweetcaster;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
