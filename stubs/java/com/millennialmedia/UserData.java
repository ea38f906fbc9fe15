// Stand-in for the Millennial Media SDK's UserData: the targeting is not sent anywhere.
package com.millennialmedia;

public class UserData {
    public enum Gender { MALE, FEMALE }

    public enum Ethnicity {
        HISPANIC, BLACK, ASIAN, INDIAN, MIDDLE_EASTERN, NATIVE_AMERICAN, PACIFIC_ISLANDER, WHITE, OTHER
    }

    public enum Education { HIGH_SCHOOL, SOME_COLLEGE, ASSOCIATE, BACHELOR, MASTERS, PHD, PROFESSIONAL }

    public UserData setCountry(String country) {
        return this;
    }

    public UserData setPostalCode(String postalCode) {
        return this;
    }

    public UserData setGender(Gender gender) {
        return this;
    }

    public UserData setAge(int age) {
        return this;
    }

    public UserData setEthnicity(Ethnicity ethnicity) {
        return this;
    }

    public UserData setEducation(Education education) {
        return this;
    }

    public UserData setIncome(int income) {
        return this;
    }
}
