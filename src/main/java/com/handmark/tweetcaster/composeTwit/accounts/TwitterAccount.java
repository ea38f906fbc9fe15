/*
 * Adapts a signed-in Session to the AccountInterface used when composing. It exposes the user's
 * id, names, avatar, geo flag and protected flag, plus a local checked flag for selection. Posting
 * goes through the session looked up by this account's id. The optional location and place are
 * turned into nullable strings before newStatus is called.
 */
package com.handmark.tweetcaster.composeTwit.accounts;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.handmark.tweetcaster.sessions.Session;
import com.handmark.tweetcaster.sessions.Sessions;
import com.handmark.tweetcaster.streaming.LongPoll;
import com.handmark.twitapi.GeoPlace;
import com.handmark.twitapi.TwitStatus;
import com.handmark.utils.UserHelper;

import java.util.ArrayList;

public class TwitterAccount implements AccountInterface {

	private final Session session;
	/**
	 * Selection state is held only in this object. It starts unchecked and is not stored in the
	 * session.
	 */
	private boolean checked = false;

	public TwitterAccount(Session session) {
		this.session = session;
	}

	@Override
	public long getId() {
		return session.getUser().id;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public String getPicture() {
		return UserHelper.getDensitiesAvatarUrl(session.getUser());
	}

	public boolean getGeoEnabled() {
		return session.getUser().geo_enabled;
	}

	public void post(String text, Location location, GeoPlace place, long inReplyTo, ArrayList<String> images, Context context, final Session.SessionCallback<TwitStatus> res) {
		// The timeline is asked to refresh only while LongPoll reports that it has not started.
		boolean refresh_timeline = !LongPoll.isStarted();
		// A context that is not an Activity is passed on as null.
		Activity activity = (context instanceof Activity) ? (Activity) context : null;
		getSession().newStatus(text, getPlaceId(place), getLatString(location), getLonString(location), inReplyTo, refresh_timeline, activity, images, res);
	}

	public Session getSession() {
		// Looks the session up again by user id rather than returning the session held since
		// construction.
		return Sessions.getSession(getId());
	}

	private String getLatString(Location location) {
		return location != null ? String.valueOf(location.getLatitude()) : null;
	}

	private String getLonString(Location location) {
		return location != null ? String.valueOf(location.getLongitude()) : null;
	}

	private String getPlaceId(GeoPlace place) {
		return place != null ? place.id : null;
	}

	@Override
	public String getFullName() {
		return session.getUser().name;
	}

	@Override
	public String getScreenName() {
		return session.getUser().screen_name;
	}

	public boolean isProtected() {
		return session.getUser().protected_;
	}
}
