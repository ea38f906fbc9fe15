package com.handmark.tweetcaster.twitapi;

/**
 * A direct message: a status with sender and recipient ids, names and users, plus a readed flag.
 */
public class TwitMessage extends TwitStatus {
	
	public long sender_id = 0;
	public long recipient_id = 0;
	public String sender_screen_name;
	public String recipient_screen_name;
	public TwitUser sender;
	public TwitUser recipient;
	public boolean readed = false;
	
}
