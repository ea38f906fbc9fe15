/*
 * Converts a tweet's entity lists (links, media with video variants, mentions and hashtags) to and
 * from a compact byte array using DataOutputStream and DataInputStream. serialize writes a format
 * byte and then four sections in a fixed order, each a one-byte count followed by its records.
 * deserialize reads the sections back in that same order and checks the format byte to decide
 * which sections and fields are present, so arrays written in older formats still read. Both
 * methods return null when the stream fails.
 */
package com.handmark.tweetcaster.db;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitEntities;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitHashtag;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMedia;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMediaVideoInfo;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitMention;
import com.handmark.tweetcaster.twitapi.TwitStatus.TwitUrl;
import com.handmark.tweetcaster.twitapi.TwitStatus.VideoVariant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class EntitiesHelper {

	/**
	 * writeUTF cannot take null, so a null field is stored as an empty string, and the reader gets
	 * "" back for it rather than null.
	 */
	private static void writeUTFNullableValue(DataOutputStream outputStream, String value) throws IOException {
		if(value == null) {
			value = "";
		}
		outputStream.writeUTF(value);
	}
	
	/**
	 * Null entities, or any null list, are written as a zero count, so the output still holds all
	 * four sections in order; deserialize then leaves that list null.
	 */
	static byte [] serialize(TwitEntities entities) {
		try {
			ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(memoryStream);
			
			// Format byte 4: the read methods take index pairs only from 3 upward and video
			// variants only from 4, so any layout change needs a new value here and a matching
			// version check on the read side.
			outputStream.writeByte(4);
			// The section order written here (urls, media, mentions, hashtags) must match the
			// order deserialize reads them in.
			if(entities != null && entities.urls != null) {
				writeUrls(entities.urls, outputStream);
			} else {
				outputStream.writeByte(0);
			}
			if(entities != null && entities.media != null) {
				writeMedias(entities.media, outputStream);
			} else {
				outputStream.writeByte(0);
			}
			
			if(entities != null && entities.user_mentions != null) {
				writeMentions(entities.user_mentions, outputStream);
			} else {
				outputStream.writeByte(0);
			}
			
			if(entities != null && entities.hashtags != null) {
				writeHashtags(entities.hashtags, outputStream);
			} else {
				outputStream.writeByte(0);
			}
			
			outputStream.flush();
		
			return memoryStream.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			Crashlytics.logException(e);
		}
		// Reached only after a failed write; callers get null instead of a partial array.
		return null;
	}

	private static void writeHashtags(ArrayList<TwitHashtag> hashtags,
			DataOutputStream outputStream) throws IOException {
		// The count is cast to one byte and read back with the signed readByte, so only counts up
		// to 127 read back as written.
		outputStream.writeByte((byte)hashtags.size());
		
		for(TwitHashtag hashtag: hashtags) {			
			writeUTFNullableValue(outputStream, hashtag.text);
			// Only an exact start/end pair is kept; anything else is stored as 0,0, so every
			// record carries two ints for the reader to consume.
			if(hashtag.indices != null && hashtag.indices.size() == 2) {
				outputStream.writeInt(hashtag.indices.get(0));
				outputStream.writeInt(hashtag.indices.get(1));
			} else {
				outputStream.writeInt(0);
				outputStream.writeInt(0);
			}
		}
		
	}

	private static void writeMentions(
			ArrayList<TwitMention> mentions,
			DataOutputStream outputStream) throws IOException {
		outputStream.writeByte((byte)mentions.size());
		
		for(TwitMention link: mentions) {
			writeUTFNullableValue(outputStream, link.screen_name);
			if(link.indices != null && link.indices.size() == 2) {
				outputStream.writeInt(link.indices.get(0));
				outputStream.writeInt(link.indices.get(1));
			} else {
				outputStream.writeInt(0);
				outputStream.writeInt(0);
			}
		}
	}

	private static void writeMedias(ArrayList<TwitMedia> medias,
			DataOutputStream outputStream) throws IOException {
		outputStream.writeByte((byte)medias.size());
		
		for(TwitMedia link: medias) {
			writeUTFNullableValue(outputStream, link.url);
			writeUTFNullableValue(outputStream, link.display_url);
			writeUTFNullableValue(outputStream, link.expanded_url);
			writeUTFNullableValue(outputStream, link.media_url);
			writeUTFNullableValue(outputStream, link.type);
			if(link.indices != null && link.indices.size() == 2) {
				outputStream.writeInt(link.indices.get(0));
				outputStream.writeInt(link.indices.get(1));
			} else {
				outputStream.writeInt(0);
				outputStream.writeInt(0);
			}
			
			// A missing video_info, a null variants list and an empty list all write a zero count,
			// and readMedias then leaves video_info null.
			if(link.video_info == null || link.video_info.variants == null
					|| link.video_info.variants.size() == 0) {
				outputStream.writeByte(0);
			} else {
				outputStream.writeByte((byte)link.video_info.variants.size());
				for(VideoVariant variant: link.video_info.variants) {
					// Each variant is stored as bitrate, content type, then url, which is the
					// order readMedias reads them in.
					outputStream.writeInt(variant.bitrate);
					writeUTFNullableValue(outputStream, variant.content_type);
					writeUTFNullableValue(outputStream, variant.url);
				}
			}
		}
	}
	
	private static void writeUrls(ArrayList<TwitUrl> urls,
			DataOutputStream outputStream) throws IOException {
		outputStream.writeByte((byte)urls.size());
		
		for(TwitUrl link: urls) {
			writeUTFNullableValue(outputStream, link.url);
			writeUTFNullableValue(outputStream, link.display_url);
			writeUTFNullableValue(outputStream, link.expanded_url);
			if(link.indices != null && link.indices.size() == 2) {
				outputStream.writeInt(link.indices.get(0));
				outputStream.writeInt(link.indices.get(1));
			} else {
				outputStream.writeInt(0);
				outputStream.writeInt(0);
			}
		}
	}
	
	/**
	 * supportMentions matters only for format 2 arrays, whose mention section may or may not be
	 * present; from format 3 on the section is always read, and below 2 it never is.
	 */
	static TwitEntities deserialize(byte[] array, boolean supportMentions) {
		if(array == null) {
			return null;
		}
		TwitEntities entities = null;
		try {
			
			entities = new TwitEntities();
			
			DataInputStream inputStream = new DataInputStream(new ByteArrayInputStream(array));
			// Example: format byte 2 with supportMentions false yields urls and media only, with
			// no indices or variants, while format 4 fills every section.
			byte version = inputStream.readByte();
			readUrls(entities, inputStream, version);
			readMedias(entities, inputStream, version);
			if(version >= 3 || (version == 2 && supportMentions)) {
				readMentions(entities, inputStream, version);
			}
			if(version >= 3) {
				readHashtags(entities, inputStream, version);
			}
			
		} catch (IOException e) {
			// A truncated or malformed array shows up here as an IOException such as EOFException;
			// the partly filled object is dropped and null is returned.
			e.printStackTrace();
			Crashlytics.logException(e);
			return null;
		}
		return entities;
	}

	private static void readHashtags(TwitEntities entities, DataInputStream inputStream,
			byte version) throws IOException {
		// A count of zero, or one that reads as negative, skips the loop and leaves hashtags null
		// rather than empty.
		int length = inputStream.readByte();
		if(length > 0) {
			entities.hashtags = new ArrayList<TwitHashtag>(length);
			for(int i=0;i<length;++i) {
				TwitHashtag hashtag = new TwitHashtag();
				hashtag.text = inputStream.readUTF();
				// Always true here, since deserialize calls this method only for format 3 and
				// above.
				if(version >= 3) {
					hashtag.indices = new ArrayList<Integer>();
					hashtag.indices.add(Integer.valueOf(inputStream.readInt()));
					hashtag.indices.add(Integer.valueOf(inputStream.readInt()));
				}
				entities.hashtags.add(hashtag);
			}
		}		
	}

	private static void readMentions(TwitEntities entities, DataInputStream inputStream,
			byte version) throws IOException {
		int length = inputStream.readByte();
		if(length > 0) {
			entities.user_mentions = new ArrayList<TwitMention>(length);
			for(int i=0;i<length;++i) {
				TwitMention mention = new TwitMention();
				mention.screen_name = inputStream.readUTF();
				// Format 2 mention records hold only the screen name, so their indices stay null.
				if(version >= 3) {
					mention.indices = new ArrayList<Integer>();
					mention.indices.add(Integer.valueOf(inputStream.readInt()));
					mention.indices.add(Integer.valueOf(inputStream.readInt()));
				}
				entities.user_mentions.add(mention);
			}
		}
	}

	private static void readMedias(TwitEntities entities, DataInputStream inputStream,
			byte version) throws IOException {
		int length = inputStream.readByte();
		if(length > 0) {
			entities.media = new ArrayList<TwitMedia>(length);
			for(int i=0;i<length;++i) {
				TwitMedia media = new TwitMedia();
				media.url = inputStream.readUTF();
				media.display_url = inputStream.readUTF();
				media.expanded_url = inputStream.readUTF();
				media.media_url = inputStream.readUTF();
				media.type = inputStream.readUTF();
				// Arrays older than format 3 store no index pair, so media read from them keep
				// null indices.
				if(version >= 3) {
					media.indices = new ArrayList<Integer>();
					media.indices.add(Integer.valueOf(inputStream.readInt()));
					media.indices.add(Integer.valueOf(inputStream.readInt()));
				}
				if(version >= 4) {
					// The variant count byte exists from format 4 on; a count of zero leaves
					// video_info null.
					int variantsLength = inputStream.readByte();
					if(variantsLength > 0) {
						media.video_info = new TwitMediaVideoInfo();
						media.video_info.variants = new ArrayList<VideoVariant>(variantsLength);
						for(int j=0;j<variantsLength;++j) {
							VideoVariant variant = new VideoVariant();
							variant.bitrate = inputStream.readInt();
							variant.content_type = inputStream.readUTF();
							variant.url = inputStream.readUTF();
							media.video_info.variants.add(variant);
						}
					}
				}
				entities.media.add(media);
			}
		}
	}

	private static void readUrls(TwitEntities entities, DataInputStream inputStream,
			byte version) throws IOException {
		// Links are the first section in every format, so only the index pair depends on the
		// version.
		int length = inputStream.readByte();
		if(length > 0) {
			entities.urls = new ArrayList<TwitUrl>(length);
			for(int i=0;i<length;++i) {
				TwitUrl url = new TwitUrl();
				url.url = inputStream.readUTF();
				url.display_url = inputStream.readUTF();
				url.expanded_url = inputStream.readUTF();
				if(version >= 3) {
					url.indices = new ArrayList<Integer>();
					url.indices.add(Integer.valueOf(inputStream.readInt()));
					url.indices.add(Integer.valueOf(inputStream.readInt()));
				}
				entities.urls.add(url);
			}
		}
	}
}
