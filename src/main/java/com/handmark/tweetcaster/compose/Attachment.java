/*
 * Holds one image or video chosen for a tweet, together with the output resolution images will be
 * re-encoded at. For images, the constructor reads only the file's bounds to pick a default
 * quality and the list of qualities the user may choose. getPreview decodes the file, or grabs a
 * video frame, and shrinks it to a thumbnail for display. saveQualitiedImage writes a downscaled
 * JPEG copy of the image at the current quality to a given file.
 */
package com.handmark.tweetcaster.compose;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;

import com.handmark.utils.Helper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;

public class Attachment {
    /**
     * Target lengths in pixels for the image's longer side; ORIGINAL is -1, which also means the
     * image is kept as it is.
     */
    public static final int LOW = 600;
    public static final int MEDIUM = 640;
    public static final int HIGH = 720;
    public static final int VERY_HIGH = 1280;
    public static final int MAXIMUM = 2048;
    public static final int ORIGINAL = -1;

    /**
     * Values for type; only IMAGE gets qualities and a decoded preview from the file itself.
     */
    public static final int IMAGE = 1000;
    public static final int VIDEO = 2000;

    private final int type;
    private String filePath;

    /**
     * -1 (same as ORIGINAL) unless the constructor or setQuality picks a pixel size.
     */
    private int quality = -1;
    private final Collection<Integer> availableQualities = new ArrayList<Integer>();

    public Attachment(int type, String filePath) {
        this.type = type;
        this.filePath = filePath;

        if (type == IMAGE) {
            int attachmentSize = 0;
            try {
                InputStream is = new FileInputStream(filePath);
                BitmapFactory.Options o = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixels; if
                // the file can't be opened, attachmentSize stays 0.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(is, null, o);
                Helper.closeStream(is);

                attachmentSize = o.outWidth > o.outHeight ? o.outWidth : o.outHeight;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // Example: a 1000x800 image gives attachmentSize 1000, so quality becomes HIGH; images
            // of 720 px or less keep -1.
            quality = attachmentSize > HIGH ? HIGH : -1;

            // A quality is offered only when it is smaller than the longer side, so 1000 px offers
            // LOW, MEDIUM, HIGH and ORIGINAL, since -1 is below any size.
            for (int q : new int[]{LOW, MEDIUM, HIGH, VERY_HIGH, MAXIMUM, ORIGINAL}) {
                if (q < attachmentSize) {
                    availableQualities.add(q);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two attachments are equal when they point at the same file path; type and quality are
        // ignored.
        return o instanceof Attachment && ((Attachment) o).filePath.equals(filePath);
    }

    public int getType() {
        return type;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Lets the attachment point at a new file, for example an edited copy, while keeping its type
     * and quality.
     */
    public void updateFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public Collection<Integer> getAvailableQualities() {
        return availableQualities;
    }

    /**
     * Returns null when decoding fails, when the video frame can't be read, on platforms older
     * than GINGERBREAD_MR1 for video, or for an unknown type.
     */
    public Bitmap getPreview(int size, boolean crop) {
        final int previewSize = size;
        Bitmap result = null;

        switch (type) {
            case IMAGE:
                InputStream is = null;
                try {
                    is = new BufferedInputStream(new FileInputStream(new File(filePath)), 1024);
                    result = BitmapFactory.decodeStream(is);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Helper.reportError(e, null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Helper.reportError(e, null);
                } finally {
                    Helper.closeStream(is);
                }
                break;
            case VIDEO:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    try {
                        mmr.setDataSource(filePath);
                        result = mmr.getFrameAtTime();
                    } catch(RuntimeException e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            mmr.release();
                        } catch(RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }

        // Only bitmaps larger than size are shrunk. Example: size 150, a 300x600 portrait without
        // crop gives 75x150, keeping the aspect ratio; with crop it gives a centred 150x150
        // square.
        if (result != null && (result.getWidth() > previewSize || result.getHeight() > previewSize)) {
            boolean vertical = result.getWidth() < result.getHeight();
            int thumbnailSizeX = crop || !vertical ? previewSize : previewSize * result.getWidth() / result.getHeight();
            int thumbnailSizeY = crop || vertical ? previewSize : previewSize * result.getHeight() / result.getWidth();
            result = ThumbnailUtils.extractThumbnail(result, thumbnailSizeX, thumbnailSizeY);
        }

        return result;
    }

    /**
     * Returns true only if the whole decode, scale and write succeeded; any Throwable,
     * out-of-memory included, is printed and yields false.
     */
    public boolean saveQualitiedImage(File file) {
        boolean result = false;
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            is = new FileInputStream(filePath);
            BitmapFactory.decodeStream(is, null, o);
            Helper.closeStream(is);

            int w = o.outWidth;
            int h = o.outHeight;
            int scale = 1;
            // Finds the largest power-of-two sample size that keeps both sides at least quality.
            // Example: 3000x2000 at quality 720 stops at 1500x1000, scale 2.
            while(true) {
                if(w/2 >= quality && h/2 >= quality) {
                    w /= 2;
                    h /= 2;
                    scale *= 2;
                } else {
                    break;
                }
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = scale;
            is = new FileInputStream(filePath);
            Bitmap b = BitmapFactory.decodeStream(is, null, opt);
            Helper.closeStream(is);

            // Scales so the longer side equals quality exactly: the 1500x1000 bitmap becomes
            // 720x480, then it is written as JPEG at compression quality 90.
            int dst = Math.max(b.getHeight(), b.getWidth());
            int width = b.getWidth() * quality / dst;
            int height = b.getHeight() * quality / dst;
            b = Bitmap.createScaledBitmap(b, width, height, true);

            fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 90, fos);

            fos.flush();
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            Helper.closeStream(fos);
            Helper.closeStream(is);
        }

        return result;
    }
}
