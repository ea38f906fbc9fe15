package com.solnodor.v8sdk.gcm.launcher;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameter object holding string metadata for conversion tracking.
 */
public class ConversionParameters implements Parcelable {

    /**
     * Attempt to turn ConversionParameters object into a serialized string. Returns empty string if null.
     *
     * @param conversionParameters
     * @return String rep of parameters
     */
    public static String serialize(ConversionParameters conversionParameters) {
        // Null input and any Gson failure both give "", which deserialize reads back as an empty
        // object.
        String serialized = "";
        try {
            serialized = (conversionParameters == null) ? "" : new Gson().toJson(conversionParameters.getParameterMap());
        } catch (Exception e) {
            // ignore
        }
        return serialized;
    }

    /**
     * Attempt to turn a string into a ConversionParameters object
     *
     * @param serializedParameters
     * @return A ConversionParameters object
     */
    public static ConversionParameters deserialize(String serializedParameters) {
        ConversionParameters parameters;
        // Null or empty input and malformed JSON both give an empty object instead of throwing.
        if (TextUtils.isEmpty(serializedParameters)) {
            parameters = new ConversionParameters();
        } else {
            try {
                Map<String, String> parametersMap = new Gson().fromJson(serializedParameters, new TypeToken<Map<String, String>>() {
                }.getType());
                parameters = new ConversionParameters(parametersMap);
            } catch (Exception e) {
                // ignore, just return an empty object
                parameters = new ConversionParameters();
            }
        }
        return parameters;
    }

    Map<String, String> parameterMap;

    /**
     * Default constructor
     */
    public ConversionParameters() {
        this.parameterMap = new HashMap<>();
    }

    /**
     * Alt constructor that takes a map of parameters
     *
     * @param parameterMap Backing map
     */
    public ConversionParameters(Map<String, String> parameterMap) {
        // The map is kept as given, so addParameter writes into the caller's map.
        this.parameterMap = parameterMap;
    }

    /**
     * Add a parameter to the tracking metadata
     * 
     * @param key
     * @param value
     * @return Returns the current object
     */
    public ConversionParameters addParameter(String key, String value) {
        parameterMap.put(key, value);
        return this;
    }

    /**
     * Read a parameter property.
     * 
     * @param key
     * @return The parameter value or null
     */
    public String getParameter(String key) {
        // Returns null both for a missing key and for a key mapped to null; hasParameter tells
        // them apart.
        return parameterMap.get(key);
    }

    /**
     * Check to see if we have a value for this parameter
     * @param key
     * @return True if we have a parameter. False if not
     */
    public boolean hasParameter(String key) {
        return parameterMap.containsKey(key);
    }

    /**
     * Get entire parameter map
     * 
     * @return The object's backing map
     */
    public Map<String, String> getParameterMap() {
        // This is the live backing map, so changes to it change this object.
        return parameterMap;
    }

    /**
     * Simple to string showing all parameters, key = value on each line
     */
    @Override
    public String toString() {
        // One "key = value" line per entry, in the map's iteration order; e.g. {a=1} gives "a =
        // 1\n", and an empty map gives "".
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> paramEntry : parameterMap.entrySet()) {
            stringBuilder.append(paramEntry.getKey());
            stringBuilder.append(" = ");
            stringBuilder.append(paramEntry.getValue());
            stringBuilder.append("\n");
        }
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole map is written as one Bundle; the Parcel constructor must read it back the
        // same way.
        dest.writeBundle(new StringMapBundle(parameterMap).bundle);
    }


    protected ConversionParameters(Parcel in) {
        parameterMap = new StringMapBundle(in.readBundle()).map;
    }

    public static final Parcelable.Creator<ConversionParameters> CREATOR = new Parcelable.Creator<ConversionParameters>() {
        @Override
        public ConversionParameters createFromParcel(Parcel source) {
            return new ConversionParameters(source);
        }

        @Override
        public ConversionParameters[] newArray(int size) {
            return new ConversionParameters[size];
        }
    };
}
