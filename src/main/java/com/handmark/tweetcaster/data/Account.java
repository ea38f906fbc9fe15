/*
 * Plain holder pairing a user with the OAuth token and secret for that account.
 */
package com.handmark.tweetcaster.data;

import com.handmark.twitapi.TwitUser;

public class Account {
    public TwitUser user;
    public String oauthToken;
    public String oauthSecret;
}
