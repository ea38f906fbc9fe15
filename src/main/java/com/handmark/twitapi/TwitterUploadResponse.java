/*
 * Holds the media id, as a string, returned for an upload.
 */
package com.handmark.twitapi;

public class TwitterUploadResponse {
    public String media_id_string;
}
