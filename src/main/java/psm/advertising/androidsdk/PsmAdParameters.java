/*
 * Holds the settings for one ad request as public fields, where null means "not set", and turns
 * them into a nested OpenRTB-style JSON request string. Callers fill in the scalar fields, add
 * entries to the final lists, and then call constructRequestJsonString. That method builds each
 * sub-object (imp, app, app.content, app.content.producer, device, device.geo, user, regs) from
 * its leaves upward. It attaches a sub-object only when it ended up with at least one key. Strings
 * are skipped when null or empty, boxed numbers only when null, and lists when empty.
 */
package psm.advertising.androidsdk;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PsmAdParameters {

    public String spaceId = null;
    public String olaId = null;
    // OpenRTB fields.
    public final SimpleArrayMap<String, String> otherParams = new SimpleArrayMap<>();
    public String requestId = null;
    /**
     * A boxed value so that "unset" (null, omitted from the JSON) is distinct from 0, which is
     * sent.
     */
    public Integer requestTest = null;
    public String impDisplayManager = null;
    public String impDisplayManagerVersion = null;
    /**
     * Final so callers add to these lists rather than replace them; an empty list is omitted from
     * the JSON.
     */
    public final ArrayList<String> appSectionCategories = new ArrayList<>();
    public final ArrayList<String> appPageCategories = new ArrayList<>();
    public String appVersion = null;
    public String appKeywords = null;
    public String contentId = null;
    public Integer contentEpisode = null;
    public String contentTitle = null;
    public String contentSeries = null;
    public String contentSeason = null;
    public String contentUrl = null;
    public final ArrayList<String> contentCategories = new ArrayList<>();
    public Integer contentVideoQuality = null;
    public Integer contentContext = null;
    public String contentRating = null;
    public String contentUserRating = null;
    public Integer contentQagMediaRating = null;
    public String contentKeywords = null;
    public Integer contentLiveStream = null;
    public Integer contentSourceRelationship = null;
    public Integer contentLength = null;
    public String contentLanguage = null;
    public Integer contentEmbeddable = null;
    public String contentProducerId = null;
    public String contentProducerName = null;
    public final ArrayList<String> contentProducerCategories = new ArrayList<>();
    public String contentProducerDomain = null;
    public String deviceUserAgent = null;
    public Integer deviceLimitAdTracking = null;
    public Integer deviceType = null;
    public String deviceMake = null;
    public String deviceModel = null;
    public String deviceOs = null;
    public String deviceOsVersion = null;
    public String deviceHardwareVersion = null;
    public Integer devicePixelsHeight = null;
    public Integer devicePixelsWidth = null;
    public Integer devicePpi = null;
    public Float devicePxRatio = null;
    public String deviceLanguage = null;
    public String deviceCarrier = null;
    public Integer deviceConnectionType = null;
    public String deviceIfa = null;
    public Integer deviceJs = null;
    public Double geoLatitude = null;
    public Double geoLongitude = null;
    public Integer geoType = null;
    public String geoCountry = null;
    public String geoRegion = null;
    public String geoCity = null;
    public String geoZip = null;
    public String userId = null;
    public Integer userYearOfBirth = null;
    public String userGender = null;
    public String userKeywords = null;
    public Integer regsCoppa = null;

    /**
     * Flips the stored flag: 1 gives 0, and any other non-null value (0, 2, -1) gives 1. Null
     * stays null, so "unset" is kept.
     */
    public Integer invertDeviceLimitAdTracking() {
        if (deviceLimitAdTracking != null) {
            return deviceLimitAdTracking == 1 ? 0 : 1;
        }
        return null;
    }

    /**
     * Never lets JSONException escape. With every field left at its default the result is "{}".
     */
    String constructRequestJsonString() {
        final JSONObject jsonObject = new JSONObject();
        try {
            // TextUtils.isEmpty treats null and "" alike, so an empty string is dropped, but a
            // string of spaces such as " " is still sent.
            if (!TextUtils.isEmpty(requestId)) {
                jsonObject.put("id", requestId);
            }
            if (requestTest != null) {
                jsonObject.put("test", requestTest);
            }
            // The imp array holds at most one object, and only the display manager fields feed it.
            final JSONArray jsonImArray = new JSONArray();
            final JSONObject jsonImObject = new JSONObject();
            if (!TextUtils.isEmpty(impDisplayManager)) {
                jsonImObject.put("displaymanager", impDisplayManager);
            }
            if (!TextUtils.isEmpty(impDisplayManagerVersion)) {
                jsonImObject.put("displaymanagerver", impDisplayManagerVersion);
            }
            // Both checks are needed: the object joins the array only if it has keys, and the
            // array joins the request only if it then holds that object. If neither display
            // manager field is set, "imp" is absent rather than an empty array.
            if (jsonImObject.length() > 0) {
                jsonImArray.put(jsonImObject);
            }
            if (jsonImArray.length() > 0) {
                jsonObject.put("imp", jsonImArray);
            }
            final JSONObject jsonAppObject = new JSONObject();
            if (appSectionCategories.size() > 0) {
                // new JSONArray(Collection) takes the list's elements as they are at this moment,
                // so later changes to the list do not affect this request.
                jsonAppObject.put("sectioncat", new JSONArray(appSectionCategories));
            }
            if (appPageCategories.size() > 0) {
                jsonAppObject.put("pagecat", new JSONArray(appPageCategories));
            }
            if (!TextUtils.isEmpty(appVersion)) {
                jsonAppObject.put("ver", appVersion);
            }
            if (!TextUtils.isEmpty(appKeywords)) {
                jsonAppObject.put("keywords", appKeywords);
            }
            final JSONObject jsonAppContentObject = new JSONObject();
            if (!TextUtils.isEmpty(contentId)) {
                jsonAppContentObject.put("id", contentId);
            }
            if (contentEpisode != null) {
                jsonAppContentObject.put("episode", contentEpisode);
            }
            if (!TextUtils.isEmpty(contentTitle)) {
                jsonAppContentObject.put("title", contentTitle);
            }
            if (!TextUtils.isEmpty(contentSeries)) {
                jsonAppContentObject.put("series", contentSeries);
            }
            if (!TextUtils.isEmpty(contentSeason)) {
                jsonAppContentObject.put("season", contentSeason);
            }
            // The producer object is nested inside content and attached at the producer length
            // check below. This happens before content's own length check, so content holding only
            // a producer is still sent.
            final JSONObject jsonAppContentProducerObject = new JSONObject();
            if (!TextUtils.isEmpty(contentProducerId)) {
                jsonAppContentProducerObject.put("id", contentProducerId);
            }
            if (!TextUtils.isEmpty(contentProducerName)) {
                jsonAppContentProducerObject.put("name", contentProducerName);
            }
            if (contentProducerCategories.size() > 0) {
                jsonAppContentProducerObject.put("cat", new JSONArray(contentProducerCategories));
            }
            if (!TextUtils.isEmpty(contentProducerDomain)) {
                jsonAppContentProducerObject.put("domain", contentProducerDomain);
            }
            if (jsonAppContentProducerObject.length() > 0) {
                jsonAppContentObject.put("producer", jsonAppContentProducerObject);
            }
            if (!TextUtils.isEmpty(contentUrl)) {
                jsonAppContentObject.put("url", contentUrl);
            }
            if (contentCategories.size() > 0) {
                jsonAppContentObject.put("cat", new JSONArray(contentCategories));
            }
            if (contentVideoQuality != null) {
                jsonAppContentObject.put("videoquality", contentVideoQuality);
            }
            if (contentContext != null) {
                jsonAppContentObject.put("context", contentContext);
            }
            if (!TextUtils.isEmpty(contentRating)) {
                jsonAppContentObject.put("contentrating", contentRating);
            }
            if (!TextUtils.isEmpty(contentUserRating)) {
                jsonAppContentObject.put("userrating", contentUserRating);
            }
            if (contentQagMediaRating != null) {
                jsonAppContentObject.put("qagmediarating", contentQagMediaRating);
            }
            if (!TextUtils.isEmpty(contentKeywords)) {
                jsonAppContentObject.put("keywords", contentKeywords);
            }
            if (contentLiveStream != null) {
                jsonAppContentObject.put("livestream", contentLiveStream);
            }
            if (contentSourceRelationship != null) {
                jsonAppContentObject.put("sourcerelationship", contentSourceRelationship);
            }
            if (contentLength != null) {
                // The content length goes out under the key "len".
                jsonAppContentObject.put("len", contentLength);
            }
            if (!TextUtils.isEmpty(contentLanguage)) {
                jsonAppContentObject.put("language", contentLanguage);
            }
            if (contentEmbeddable != null) {
                jsonAppContentObject.put("embeddable", contentEmbeddable);
            }
            // Content must be attached to app before app's length check. Otherwise an app section
            // whose only data is content would be judged empty and dropped.
            if (jsonAppContentObject.length() > 0) {
                jsonAppObject.put("content", jsonAppContentObject);
            }
            if (jsonAppObject.length() > 0) {
                jsonObject.put("app", jsonAppObject);
            }
            final JSONObject jsonDeviceObject = new JSONObject();
            if (!TextUtils.isEmpty(deviceUserAgent)) {
                jsonDeviceObject.put("ua", deviceUserAgent);
            }
            // The flag is sent exactly as stored; invertDeviceLimitAdTracking is not applied here.
            if (deviceLimitAdTracking != null) {
                jsonDeviceObject.put("lmt", deviceLimitAdTracking);
            }
            if (deviceType != null) {
                jsonDeviceObject.put("devicetype", deviceType);
            }
            if (!TextUtils.isEmpty(deviceMake)) {
                jsonDeviceObject.put("make", deviceMake);
            }
            if (!TextUtils.isEmpty(deviceModel)) {
                jsonDeviceObject.put("model", deviceModel);
            }
            if (!TextUtils.isEmpty(deviceOs)) {
                jsonDeviceObject.put("os", deviceOs);
            }
            if (!TextUtils.isEmpty(deviceOsVersion)) {
                jsonDeviceObject.put("osv", deviceOsVersion);
            }
            if (!TextUtils.isEmpty(deviceHardwareVersion)) {
                jsonDeviceObject.put("hwv", deviceHardwareVersion);
            }
            if (devicePixelsHeight != null) {
                jsonDeviceObject.put("h", devicePixelsHeight);
            }
            if (devicePixelsWidth != null) {
                jsonDeviceObject.put("w", devicePixelsWidth);
            }
            if (devicePpi != null) {
                jsonDeviceObject.put("ppi", devicePpi);
            }
            // Boxed numbers go through put(String, Object). On Android that rejects NaN or
            // infinite values with JSONException, which jumps to the catch. Every key not yet
            // added, in this section and all later ones, is then missing from the result.
            if (devicePxRatio != null) {
                jsonDeviceObject.put("pxratio", devicePxRatio);
            }
            if (!TextUtils.isEmpty(deviceLanguage)) {
                jsonDeviceObject.put("language", deviceLanguage);
            }
            if (!TextUtils.isEmpty(deviceCarrier)) {
                jsonDeviceObject.put("carrier", deviceCarrier);
            }
            if (deviceConnectionType != null) {
                jsonDeviceObject.put("connectiontype", deviceConnectionType);
            }
            if (!TextUtils.isEmpty(deviceIfa)) {
                jsonDeviceObject.put("ifa", deviceIfa);
            }
            if (deviceJs != null) {
                jsonDeviceObject.put("js", deviceJs);
            }
            // Geo is nested in device, following the same rule: it is attached before device's
            // length check. A device carrying only a location is therefore still included.
            final JSONObject jsonDeviceGeoObject = new JSONObject();
            if (geoLatitude != null) {
                jsonDeviceGeoObject.put("lat", geoLatitude);
            }
            if (geoLongitude != null) {
                jsonDeviceGeoObject.put("lon", geoLongitude);
            }
            if (geoType != null) {
                jsonDeviceGeoObject.put("type", geoType);
            }
            if (!TextUtils.isEmpty(geoCountry)) {
                jsonDeviceGeoObject.put("country", geoCountry);
            }
            if (!TextUtils.isEmpty(geoRegion)) {
                jsonDeviceGeoObject.put("region", geoRegion);
            }
            if (!TextUtils.isEmpty(geoCity)) {
                jsonDeviceGeoObject.put("city", geoCity);
            }
            if (!TextUtils.isEmpty(geoZip)) {
                jsonDeviceGeoObject.put("zip", geoZip);
            }
            if (jsonDeviceGeoObject.length() > 0) {
                jsonDeviceObject.put("geo", jsonDeviceGeoObject);
            }
            // Device goes in only after its geo child has been attached, so a geo-only device
            // still counts as non-empty.
            if (jsonDeviceObject.length() > 0) {
                jsonObject.put("device", jsonDeviceObject);
            }
            final JSONObject jsonUserObject = new JSONObject();
            if (!TextUtils.isEmpty(userId)) {
                jsonUserObject.put("id", userId);
            }
            if (userYearOfBirth != null) {
                jsonUserObject.put("yob", userYearOfBirth);
            }
            if (!TextUtils.isEmpty(userGender)) {
                jsonUserObject.put("gender", userGender);
            }
            if (!TextUtils.isEmpty(userKeywords)) {
                jsonUserObject.put("keywords", userKeywords);
            }
            if (jsonUserObject.length() > 0) {
                jsonObject.put("user", jsonUserObject);
            }
            final JSONObject jsonRegsObject = new JSONObject();
            // Regs carries only the COPPA flag, so the whole "regs" object is present exactly when
            // regsCoppa is non-null.
            if (regsCoppa != null) {
                jsonRegsObject.put("coppa", regsCoppa);
            }
            if (jsonRegsObject.length() > 0) {
                jsonObject.put("regs", jsonRegsObject);
            }
        }
        catch (JSONException ex) {
            // The exception is printed and execution falls through to the return. The caller gets
            // whatever keys were added before the failure instead of an error.
            ex.printStackTrace();
        }
        return jsonObject.toString();
    }
}
