/*
 * A plain list of numeric ids.
 */
package com.handmark.tweetcaster.twitapi;

import java.util.ArrayList;

public final class IdList {
    public ArrayList<Long> ids;
}
