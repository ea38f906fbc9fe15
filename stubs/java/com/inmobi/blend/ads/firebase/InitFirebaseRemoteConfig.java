// Stand-in for the Blend ads SDK's remote-config access: the app supplies the implementation
// (firebase.MyFirebaseRemoteConfig), the SDK reads its ads config through getValue.
package com.inmobi.blend.ads.firebase;

public interface InitFirebaseRemoteConfig {
    <T> T getValue(String key, Class<T> clazz);
}
