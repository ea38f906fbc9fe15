package com.handmark.tweetcaster.twitapi;

/**
 * Holds the media id string returned after an upload.
 */
public class TwitterUploadResponse {

    public String media_id_string;
}
