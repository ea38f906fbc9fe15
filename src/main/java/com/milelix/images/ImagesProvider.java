/*
 * Serves small named bitmaps, first from an in-memory map, then from a file of the same name in
 * the app's private files directory. When neither has the image, a download is queued on a
 * background thread that writes the PNG to that file, so a later getImage call finds it. The
 * constructor queues every preloadable image that has no file yet. The executor and HTTP client
 * are created only when the first download is queued.
 */
package com.milelix.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

public abstract class ImagesProvider {

    /**
     * Each name is both the local file name and the path segment of the download URL.
     */
    private static final String[] PRELOADABLE_IMAGES = new String[]{

            "adlib_close_ad_v2",

            "nav_backward_disabled",
            "nav_backward",
            "nav_forward_disabled",
            "nav_forward",
            "nav_cancel",
            "nav_refresh_1",
            "nav_refresh_2",
            "nav_refresh_3",
            "nav_refresh_4",
            "nav_refresh_5",
            "nav_refresh_6"

    };

    /**
     * Filled by getFromFile; nothing in this class removes entries, so each decoded bitmap stays
     * for the provider's life.
     */
    private final HashMap<String, Bitmap> memoryCache = new HashMap<>(10);
    private final Context context;
    private ExecutorService executorService = null;
    private OkHttpClient httpClient = null;
    /**
     * Records every key ever queued, whether its download later succeeded or failed, so each key
     * is fetched at most once per instance.
     */
    private ArrayList<String> requestedImages = null;

    protected ImagesProvider(final Context context) {
        this.context = context;
        log("create");
        for (final String image : PRELOADABLE_IMAGES) {
            if (!this.context.getFileStreamPath(image).exists()) {
                addToRequestsPoolIfNotAlready(image);
            }
        }
    }

    @SuppressWarnings("WeakerAccess")
    protected abstract void log(final String message, final Throwable e);

    private void log(final String message) {
        log(message, null);
    }

    /**
     * Returns null while an image is not yet downloaded; the caller has to ask again later, after
     * the background write finishes.
     */
    public Bitmap getImage(final String key) {
        log(key + ": get image");
        Bitmap bitmap = getFromMemory(key);
        if (null == bitmap) {
            bitmap = getFromFile(key);
        }
        if (null == bitmap) {
            addToRequestsPoolIfNotAlready(key);
        }
        return bitmap;
    }

    private Bitmap getFromMemory(final String key) {
        final Bitmap bitmap = memoryCache.get(key);
        if (null != bitmap) {
            log(key + ": memory cache");
        }
        return bitmap;
    }

    /**
     * A file that exists but does not decode returns null and is not cached; getImage then queues
     * it only if the key was never requested.
     */
    private Bitmap getFromFile(final String key) {
        final File file = context.getFileStreamPath(key);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (null != bitmap) {
                // The bitmap is tagged with density 240 so drawing scales it relative to that
                // density, not the device's.
                bitmap.setDensity(240);
                memoryCache.put(key, bitmap);
                log(key + ": file cache");
            }
        }
        return bitmap;
    }

    private void addToRequestsPoolIfNotAlready(final String key) {
        if (null == requestedImages) {
            requestedImages = new ArrayList<>();
        }
        // contains makes repeated requests for the same key, including from the constructor, queue
        // only one download.
        if (!requestedImages.contains(key)) {
            log(key + ": add to requests pool");
            requestedImages.add(key);
            if (null == executorService) {
                executorService = Executors.newSingleThreadExecutor();
            }
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    final String url = String.format("https://images.adassets.example/sdk2/%s.png", key);
                    try {
                        log(key + ": request " + url);
                        if (null == httpClient) {
                            httpClient = new OkHttpClient();
                        }
                        final Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute();
                        try {
                            if (response.isSuccessful()) {
                                // The response is streamed straight into the key's file, so
                                // getFromFile can read it later.
                                final BufferedSink bufferedSink = Okio.buffer(Okio.sink(context.getFileStreamPath(key)));
                                try {
                                    bufferedSink.writeAll(response.body().source());
                                    bufferedSink.close();
                                } catch (IOException e) {
                                    // On a write error the sink is closed and the partial file is
                                    // deleted, so a truncated PNG is not decoded later, and the
                                    // error is rethrown to the outer log.
                                    try {
                                        bufferedSink.close();
                                    } catch (IOException ignored) {
                                    }
                                    context.getFileStreamPath(key).delete();
                                    throw e;
                                }
                                log(key + ": saved");
                            } else {
                                log(key + ": request failed " + response.code() + ":" + response.message());
                            }
                        } finally {
                            // Runs for both successful and failed status codes, so the response
                            // body is always released.
                            response.body().close();
                        }
                    } catch (IOException e) {
                        log(key + ": request failed", e);
                    }
                }
            });
        }
    }

}
