/*
 * Upload sizes offered for photos, each a pixel limit for the largest side paired with a label
 * string. ORIGINAL carries -1 and is uploaded without resizing.
 */
package com.handmark.tweetcaster.composeTwit.attachments;

import com.handmark.tweetcaster.R;

import java.util.ArrayList;

public enum Quality {
	LOW(600, R.string.quality_low),
	MEDIUM(640, R.string.quality_medium),
	HIGH(720, R.string.quality_high),
	VERY_HIGH(1280, R.string.quality_very_high),
	MAXIMUM(2048, R.string.quality_maximum),
	ORIGINAL(-1, R.string.quality_original);

	private final int size;
	private final int labelStringId;

	Quality(int size, int labelStringId) {
		this.size = size;
		this.labelStringId = labelStringId;
	}

	public int getSize() {
		return this.size;
	}

	public int getlabelStringID() {
		return labelStringId;
	}

	public static ArrayList<Quality> getAvailableQualityArray(int imageSize) {
		ArrayList<Quality> result = new ArrayList<>();
		for (final Quality quality : Quality.values()) {
			// ORIGINAL's -1 passes for any non-negative image size, so it is always offered.
			if (quality.getSize() < imageSize) {
				result.add(quality);
			}
		}
		return result;
	}

	public static Quality getDefaultQuality(int imageSize) {
		// Photos whose largest side is 720 px or less default to ORIGINAL; larger ones default to
		// HIGH.
		return imageSize <= Quality.HIGH.getSize() ? Quality.ORIGINAL : Quality.HIGH;
	}

}
