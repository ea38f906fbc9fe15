/*
 * Sends fixed-name analytics events through FlurryAgent. Each static getter asks the private
 * Factory for a new anonymous sender bound to one of the five event-name constants, and sendEvent
 * reports that name, with no parameters, each time it is called.
 */
package com.handmark.flurry;

import com.flurry.android.FlurryAgent;

public abstract class FlurryEventSender {
    private static final String NEW_TWEET_FLURRY_EVENT_NAME="NEW TWEET";
    private static final String REPLY_TWEET_FLURRY_EVENT_NAME="REPLY";
    private static final String RETWET_WITH_COMMENT_FLURRY_EVENT_NAME="RETWEET WITH COMMENT";
    private static final String DIRECT_MESSAGE_FLURRY_EVENT_NAME="MESSAGE";
    private static final String RETWEET_FLURRY_EVENT_NAME="RETWEET";
	
	public static FlurryEventSender getNewTweetFlurryEventSender(){
		return Factory.getFlurryEventSender(NEW_TWEET_FLURRY_EVENT_NAME);
	}
    public static FlurryEventSender getReplyTweetFlurryEventSender(){
		return Factory.getFlurryEventSender(REPLY_TWEET_FLURRY_EVENT_NAME);
	}
    public static FlurryEventSender getRetweetWithCommentFlurryEventSender(){
		return Factory.getFlurryEventSender(RETWET_WITH_COMMENT_FLURRY_EVENT_NAME);
	}
    public static FlurryEventSender getDirectMessageFlurryEventSender(){
		return Factory.getFlurryEventSender(DIRECT_MESSAGE_FLURRY_EVENT_NAME);
	}
    public static FlurryEventSender getRetweetFlurryEventSender(){
		return Factory.getFlurryEventSender(RETWEET_FLURRY_EVENT_NAME);
	}
	/**
	 * Each call logs one more event; a sender keeps no state besides its captured name.
	 */
	public abstract void sendEvent();

	private static class Factory{
		public static FlurryEventSender getFlurryEventSender(final String EventName){
			// Returns a fresh instance on every call; the captured name is the only state, so two
			// senders for the same name behave alike.
			return new FlurryEventSender() {
				 
				@Override
				public void sendEvent() {
					FlurryAgent.onEvent(EventName);				
				}
			};
		}
	}
}
