/*
 * Adapts a session's cached Twitter user to the account interface used by compose. Id, names,
 * avatar and geo flag are all read from that user, while the checked flag lives only in memory and
 * starts false.
 */
package com.handmark.tweetcaster.compose.accounts;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.twitapi.TwitUser;
import com.handmark.utils.UserHelper;

public class TwitterAccount implements AccountInterface
{

    private final TwitUser user;
    private boolean checked = false;

    public TwitterAccount(Session session)
    {
        // The user is looked up once, by the session's own user id, and every getter reads this
        // instance.
        user = session.getUserFromCache(session.getUserId());
    }

    @Override
    public long getId()
    {
        return user.id;
    }

    @Override
    public void setChecked(boolean state)
    {
        this.checked = state;
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public String getPicture()
    {
        return UserHelper.getDensitiesAvatarUrl(user);
    }

    @Override
    public String getFullName()
    {
        return user.name;
    }

    @Override
    public String getScreenName()
    {
        return user.screen_name;
    }

    public boolean isProtected()
    {
        return user.protected_;
    }

    /**
     * AccountsWrapper disables geotagging whenever a checked account returns false here.
     */
    public boolean getGeoEnabled()
    {
        return user.geo_enabled;
    }
}
