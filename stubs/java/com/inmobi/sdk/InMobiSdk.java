// Stand-in for the InMobi SDK setup (InMobiSdk): the targeting and settings are not sent
// anywhere.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public class InMobiSdk {
    public enum LogLevel { NONE, DEBUG }

    public enum AgeGroup {
        BELOW_18, BETWEEN_18_AND_24, BETWEEN_25_AND_29, BETWEEN_30_AND_34, BETWEEN_35_AND_44,
        BETWEEN_45_AND_54, BETWEEN_55_AND_65, ABOVE_65
    }

    public enum Education { HIGH_SCHOOL_OR_LESS, COLLEGE_OR_GRADUATE, POST_GRADUATE_OR_ABOVE }

    public enum Gender { MALE, FEMALE }

    public static void init(Context context, String accountId) {
    }

    public static String getVersion() {
        return "stand-in";
    }

    public static void setLogLevel(LogLevel logLevel) {
    }

    public static void setLocation(Location location) {
    }

    public static void setLocationWithCityStateCountry(String city, String state, String country) {
    }

    public static void setPostalCode(String postalCode) {
    }

    public static void setAreaCode(String areaCode) {
    }

    public static void setLanguage(String language) {
    }

    public static void setAge(int age) {
    }

    public static void setAgeGroup(AgeGroup ageGroup) {
    }

    public static void setYearOfBirth(int yearOfBirth) {
    }

    public static void setInterests(String interests) {
    }

    public static void setEducation(Education education) {
    }

    public static void setGender(Gender gender) {
    }
}
