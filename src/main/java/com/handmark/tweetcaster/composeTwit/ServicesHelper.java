/*
 * Builds the photo-hosting, video-hosting and URL-shortening service objects from codes stored in
 * the app preferences. For photos, the stored image-service code is mapped to a Service value, a
 * matching key is chosen for that value, and both go into a FileHostingService together with the
 * context's content resolver and the session. getCurrentPhotoHostingServiceCode accepts only the
 * codes "1", "5", "7" and "8" and falls back to "9". resetPhotoHostingService writes that
 * corrected code back to the preferences. The shortener is chosen from a separate preference code,
 * and t.co is used for any code it does not list.
 */
package com.handmark.tweetcaster.composeTwit;

import android.content.Context;

import com.handmark.imgur.ImgurApi;
import com.handmark.services.fileHosting.FileHostingService;
import com.handmark.services.fileHosting.Service;
import com.handmark.services.shortenUrl.BITLYService;
import com.handmark.services.shortenUrl.ISGDService;
import com.handmark.services.shortenUrl.POSTService;
import com.handmark.services.shortenUrl.ShortenUrlService;
import com.handmark.services.shortenUrl.TCOService;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.preference.AppPreferences;
import com.handmark.tweetcaster.sessions.Session;

public class ServicesHelper {

    /**
     * Always builds a YOUTUBE service, and the caller's token takes the place that the app key
     * holds for photo services.
     */
    public static FileHostingService
    getVideoService(Context context, Session session, String token) {
        FileHostingService service = new FileHostingService(
                Service.YOUTUBE, token, context.getContentResolver(), session);
        return service;
    }

    public static FileHostingService
    getCurrentPhotoHostingService(Context context, Session session) {
        // The Service is resolved first because getAppKeyByPhotoService picks its key from it.
        Service service = getCurrentPhotoHostingServiceService(context);
        String appKey = getAppKeyByPhotoService(service);
        return new FileHostingService(service, appKey, context.getContentResolver(), session);
    }

    /**
     * Rewrites the stored code only when it differs from the accepted form. For example, a stored
     * "3" becomes "9" and is written, while a stored "5" or a missing key (read as "9") causes no
     * write.
     */
    public static void resetPhotoHostingService(Context context) {
        String key = context.getString(R.string.key_image_service);
        String value = AppPreferences.getString(key, "9");
        String actual = getCurrentPhotoHostingServiceCode(context);

        if (!value.equals(actual)) {
            AppPreferences.putString(
                    key,
                    actual
            );
        }
    }

    /**
     * Any other stored code maps to "9", including "0", even though
     * getCurrentPhotoHostingServiceService would map "0" to TWITTER.
     */
    public static String getCurrentPhotoHostingServiceCode(Context context) {
        String image_service = AppPreferences.getString(context.getString(R.string.key_image_service), "9");
        if (image_service.equals("1") ||
                image_service.equals("5") ||
                image_service.equals("7") ||
                image_service.equals("8"))
            return image_service;
        return "9";
    }

    public static Service
    getCurrentPhotoHostingServiceService(Context context) {
        String image_service_code = AppPreferences.getString(context.getString(R.string.key_image_service), "9");

        // TWITTER is the result for "0" and also for "9" and any other code that no case lists.
        Service service = Service.TWITTER;
        switch (image_service_code) {
            case "0":
                service = Service.TWITTER;
                break;
            case "1":
                service = Service.YFROG;
                break;
            case "5":
                service = Service.IMGUR;
                break;
            case "7":
                service = Service.MOBYPICTURE;
                break;
            case "8":
                service = Service.TWITRPIX;
                break;
        }
        return service;
    }

    /**
     * Returns an empty string for TWITTER and for any other unlisted Service. The Imgur value is
     * fetched from ImgurApi on every call.
     */
    private static String getAppKeyByPhotoService(Service service) {
        String appKey = "";
        switch (service) {
            case YFROG:
                appKey = "YOUR_YFROG_API_KEY";
                break;

            case IMGUR:
                appKey = ImgurApi.getAuthHeaderContent();
                break;

            case TWITTER:
                break;

            case MOBYPICTURE:
                appKey = "YOUR_MOBYPICTURE_API_KEY";
                break;

            case TWITRPIX:
                appKey = "YOUR_TWITRPIX_API_KEY";
                break;

            default:
                break;
        }
        return appKey;
    }

    public static ShortenUrlService getCurrentShortenUrlService(Context context) {
        String shorten_service_code = AppPreferences.getString(context.getString(R.string.key_shorten_service), "0");
        ShortenUrlService shortenService = null;
        // The default label shares the "0" branch, so any unknown code also gets TCOService and
        // the method never returns null.
        switch (shorten_service_code) {
            case "0":
            default:
                shortenService = new TCOService();
                break;
            case "1":
                // Uses a stored access token when one exists, and otherwise uses the constructor
                // that takes a login and an API key.
                String bitly_token = AppPreferences.getString(context.getString(R.string.key_bitly_access_token), null);

                if (bitly_token == null)
                    shortenService = new BITLYService("YOUR_BITLY_LOGIN", "YOUR_BITLY_API_KEY");
                else
                    shortenService = new BITLYService(bitly_token);
                break;
            case "2":
                shortenService = new ISGDService();
                break;
            case "3":
                shortenService = new POSTService("YOUR_POST_API_KEY");
                break;
        }
        return shortenService;
    }

}
