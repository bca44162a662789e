// Stand-in for SimpleFacebook (Facebook sign-in): answers from the Facebook stand-in's data file.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.facebook.FacebookSdk;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import standin.FacebookData;

public class SimpleFacebook {
    private static SimpleFacebook instance;
    private static SimpleFacebookConfiguration configuration;
    private int posts;

    public static synchronized SimpleFacebook getInstance(Activity activity) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        return instance;
    }

    public static synchronized SimpleFacebook getInstance() {
        return instance;
    }

    public static void setConfiguration(SimpleFacebookConfiguration config) {
        configuration = config;
    }

    /**
     * Answers at once with a random token and all configured permissions granted, with no Facebook
     * login flow as SimpleFacebook runs.
     */
    public void login(OnLoginListener listener) {
        List<Permission> granted = new ArrayList<Permission>();
        if (configuration != null && configuration.permissions != null) {
            granted.addAll(Arrays.asList(configuration.permissions));
        }
        listener.onLogin(UUID.randomUUID().toString().replace("-", ""), granted, new ArrayList<Permission>());
    }

    public void logout(OnLogoutListener listener) {
        listener.onLogout();
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        String[] account = FacebookData.load().account;
        listener.onComplete(new Profile(account[0], account[1], account[2]));
    }

    /**
     * Posts nothing to Facebook; the id is the account id, an underscore and a running count.
     */
    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        String id;
        synchronized (this) {
            id = FacebookData.load().account[0] + "_" + (++posts);
        }
        listener.onComplete(id);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
