// Stand-in for the Facebook SDK's CallbackManager: holds the login callback; the stand-in login
// answers directly, so no activity result is ever consumed.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        public FacebookCallback<com.facebook.login.LoginResult> loginCallback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            return false;
        }
    }
}
