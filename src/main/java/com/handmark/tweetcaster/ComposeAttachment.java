/*
 * Holds one picked media file, image or video, with its type, path and chosen output size. For
 * images, the constructor reads only the pixel bounds to pick a default size and the list of sizes
 * offered. getPreview builds a scaled bitmap from the file or from a video frame.
 * saveQualitiedImage writes a JPEG whose longest side matches the chosen size. Two attachments are
 * equal when their current file paths are equal.
 */
package com.handmark.tweetcaster;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.crashlytics.android.Crashlytics;
import com.handmark.tweetcaster.utils.Helper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public class ComposeAttachment {
	
	/**
	 * Type codes passed to the constructor; getPreview branches on them, and any other value
	 * yields a null preview.
	 */
	public static final int VIDEO          = 2000;
	public static final int IMAGE          = 1000;
	
	/**
	 * Limits in pixels for the longest side of a saved image. ORIGINAL (-1) is a marker for "keep
	 * as is", not a size.
	 */
	public static final int LOW            = 600;
	public static final int MEDIUM         = 640;
	public static final int HIGH           = 720;
	public static final int VERY_HIGH      = 1280;
	public static final int MAXIMUM        = 2048;
	public static final int ORIGINAL       = -1;

    private final int type;
    private String filePath;
    private int quality;
    private final Collection<Integer> availableQualities;

    /**
     * Only images get a computed quality and size list; a video keeps ORIGINAL and an empty list.
     */
    public ComposeAttachment(int type, String filePath) {
        this.quality = ORIGINAL;
        this.availableQualities = new ArrayList<Integer>();

        this.type = type;
        this.filePath = filePath;

        if (type == IMAGE){
            int maxLenght = 0;
            try {
                // inJustDecodeBounds fills outWidth/outHeight without decoding pixels. If the file
                // is missing, maxLenght stays 0, so quality is ORIGINAL and the only size offered
                // is ORIGINAL.
                InputStream input = new FileInputStream(filePath);
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, opt);
                Helper.closeStream(input);
                maxLenght = opt.outWidth > opt.outHeight ? opt.outWidth : opt.outHeight;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // The default drops to HIGH only when the longest side is over 720.
            this.quality = maxLenght <= HIGH ? ORIGINAL : HIGH;
            // Offers only sizes smaller than the longest side. For a 1000x800 image: 600, 640 and
            // 720, plus ORIGINAL, since -1 is below any length.
            for (int quality : new int[]{LOW, MEDIUM, HIGH, VERY_HIGH, MAXIMUM, ORIGINAL}){
                if (quality < maxLenght){
                    this.availableQualities.add(quality);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashCode both come from filePath, so they follow any change made by
        // updateFilePath.
        return (o instanceof ComposeAttachment) && ((ComposeAttachment)o).filePath.equals(this.filePath);
    }

    @Override
    public int hashCode() {
        return filePath.hashCode();
    }

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    public void updateFilePath(String filePath){
        this.filePath = filePath;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public Collection<Integer> getAvailableQualities() {
        return this.availableQualities;
    }

    /**
     * Returns null when decoding fails, runs out of memory, or the type is neither IMAGE nor
     * VIDEO.
     */
    public Bitmap getPreview(final int size, final boolean forceScale) {
        Bitmap result = null;
        switch (type) {
            case IMAGE:
                InputStream buffer = null;
                try {
                    buffer = new BufferedInputStream(new FileInputStream(new File(filePath)), 1024);
                    // Decodes the full bitmap; OutOfMemoryError is caught and logged to
                    // Crashlytics, leaving the result null.
                    result = BitmapFactory.decodeStream(buffer);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } finally {
                    Helper.closeStream(buffer);
                }
                break;
            case VIDEO:
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(filePath);
                    // Takes a representative frame from the video; any runtime failure leaves the
                    // result null.
                    result = mmr.getFrameAtTime();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // release() also declares IOException from API 29 on.
                        mmr.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
        }
        // Only bitmaps larger than size on some side are reduced. With size 100 and a 400x200
        // bitmap: without forceScale, w=100 and h=200*100/400=50; with forceScale, it becomes a
        // 100x100 thumbnail.
        if (result != null && (result.getWidth() > size || result.getHeight() > size)){
            boolean horisontalLimitedSize = result.getWidth() < result.getHeight();
            int w = !forceScale && horisontalLimitedSize ? result.getWidth() * size / result.getHeight(): size;
            int h = !forceScale && !horisontalLimitedSize ? result.getHeight() * size / result.getWidth(): size;
            result = ThumbnailUtils.extractThumbnail(result, w, h);
        }
        return result;
    }

    /**
     * Returns true only after the JPEG is written and flushed; any throwable along the way is
     * printed and gives false.
     */
    public boolean saveQualitiedImage(File outFile){
        try {
            int reqWidth, reqHeight;
            //up to next power of 2 inSampleSize=...
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsInput = new FileInputStream(this.filePath);
            try {
                BitmapFactory.decodeStream(boundsInput, null, options);
            } finally {
                Helper.closeStream(boundsInput);
            }
            reqWidth = options.outWidth;
            reqHeight = options.outHeight;

            int inSampleSize = 1;
            // Halves while both halves stay at or above quality, to get a power-of-two
            // inSampleSize. For 3000x2000 at 720: 1500x1000 with sample 2, then 500 < 720 stops
            // it.
            while(reqWidth / 2 >= this.quality && reqHeight / 2 >= this.quality){
                reqWidth /= 2;
                reqHeight /= 2;
                inSampleSize *= 2;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = inSampleSize;
            InputStream imageInput = new FileInputStream(this.filePath);
            Bitmap image;
            try {
                image = BitmapFactory.decodeStream(imageInput, null, options);
            } finally {
                Helper.closeStream(imageInput);
            }

            //correct to accuracy
            int maxSize = Math.max(image.getHeight(), image.getWidth());
            // Exact scaling so the longest side equals quality. For that 1500x1000 decode at 720:
            // 1500*720/1500=720 and 1000*720/1500=480.
            int width = (image.getWidth() * this.quality) / maxSize;
            int height = (image.getHeight() * this.quality) / maxSize;
            image = Bitmap.createScaledBitmap(image, width, height, true);
            //write to file
            FileOutputStream outstput = null;
            try {
                outstput = new FileOutputStream(outFile);
                // Always writes JPEG at compression quality 90, whatever the source format.
                image.compress(Bitmap.CompressFormat.JPEG, 90, outstput);
                outstput.flush();
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
            } finally{
                Helper.closeStream(outstput);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
