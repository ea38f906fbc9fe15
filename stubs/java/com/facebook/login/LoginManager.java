// Stand-in for the Facebook LoginManager: a plain sign-in that always succeeds with a local
// token (no Facebook app or web login is involved) and reports to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static LoginManager instance;
    private CallbackManager.Impl callbackManager;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = (CallbackManager.Impl) callbackManager;
        this.callbackManager.loginCallback = callback;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        final CallbackManager.Impl manager = callbackManager;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken token = new AccessToken("stand-in-facebook-token");
                AccessToken.setCurrentAccessToken(token);
                if (manager != null && manager.loginCallback != null)
                    manager.loginCallback.onSuccess(new LoginResult());
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
