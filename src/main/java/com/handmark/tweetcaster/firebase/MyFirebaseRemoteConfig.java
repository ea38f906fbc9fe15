/*
 * Sets up Firebase Remote Config and serves typed values from it to code that depends on the
 * InitFirebaseRemoteConfig interface. The constructor takes the shared instance, sets a one-hour
 * minimum fetch interval, loads in-app defaults from an XML resource, and then starts a fetch and
 * activate whose result is only logged. getValue picks the typed getter that matches the requested
 * class.
 */
package com.handmark.tweetcaster.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.handmark.tweetcaster.R;
import com.handmark.tweetcaster.utils.LogHelper;
import com.inmobi.blend.ads.AdConfigFiles;
import com.inmobi.blend.ads.firebase.InitFirebaseRemoteConfig;

public class MyFirebaseRemoteConfig implements InitFirebaseRemoteConfig {
    private FirebaseRemoteConfig firebaseRemoteConfig;

    InitFirebaseAnalytics initFirebaseAnalytics;

    MyFirebaseRemoteConfig() {
        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(R.xml.default_remote_config);

        // The fetch completes asynchronously, so getValue calls made before it finishes return the
        // already active or default values rather than freshly fetched ones.
        firebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        boolean updated = task.getResult();
                        LogHelper.d("MyFirebaseRemoteConfig", "Config params updated: " + updated);
                        LogHelper.d("MyFirebaseRemoteConfig", getValue(AdConfigFiles.getAdsConfigKey(), String.class));
                    } else {
                        LogHelper.d("MyFirebaseRemoteConfig", "Config params updated: " + task.getException().getMessage());
                    }
                });
    }

    @Override
    public <T> T getValue(String key, Class<T> clazz) {
        if (Boolean.class.equals(clazz)) {
            return clazz.cast(firebaseRemoteConfig.getBoolean(key));
        } else if (Long.class.equals(clazz)) {
            return clazz.cast(firebaseRemoteConfig.getLong(key));
        } else if (String.class.equals(clazz)) {
            return clazz.cast(firebaseRemoteConfig.getString(key));
        } else if (Double.class.equals(clazz)) {
            return clazz.cast(firebaseRemoteConfig.getDouble(key));
        }
        return null;
    }
}
