/*
 * Keeps the signed-in user as Gson JSON, and the box count with the time it was saved, in private
 * SharedPreferences, behind one instance tied to the application context. getUser parses the
 * stored JSON on each call, while setUser and logout replace or remove it. checkLogin tests for a
 * stored user and can open LoginActivity.
 */
package com.selvolio.xunbao.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.selvolio.xunbao.bean.User;
import com.selvolio.xunbao.ui.activity.LoginActivity;

/**
 * The signed-in user (null when logged out) and the daily box count, kept in SharedPreferences.
 */
public class UserManager {

    private static final String KEY_USER = "user";
    private static final String KEY_BOX_COUNT = "box_count";
    private static final String KEY_BOX_TIME = "box_time";

    private static UserManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private UserManager(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("user_manager", Context.MODE_PRIVATE);
    }

    public static synchronized UserManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Keyed to the application context, so no activity passed in is kept; a new instance is
        // made only when that context differs from the stored one.
        if (instance == null || instance.context != appContext) {
            instance = new UserManager(appContext);
        }
        return instance;
    }

    public User getUser() {
        // A missing key gives null, which Gson turns into a null User; otherwise each call returns
        // a new object.
        return gson.fromJson(preferences.getString(KEY_USER, null), User.class);
    }

    public void setUser(User user) {
        preferences.edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public int getUserId() {
        User user = getUser();
        return user == null ? 0 : user.getId();
    }

    /**
     * When the box count was last set, in milliseconds; 0 when never.
     */
    public long getBoxTime() {
        return preferences.getLong(KEY_BOX_TIME, 0);
    }

    public void setBoxCount(int count) {
        // The count and the current time go into one edit, so getBoxTime always matches the last
        // count written.
        preferences.edit()
                .putInt(KEY_BOX_COUNT, count)
                .putLong(KEY_BOX_TIME, System.currentTimeMillis())
                .apply();
    }

    public void logout() {
        preferences.edit().remove(KEY_USER).apply();
    }

    /**
     * True when a user is stored; otherwise opens the login screen if toLogin is set.
     */
    public static boolean checkLogin(Context context, boolean toLogin) {
        if (getInstance(context).getUser() != null) {
            return true;
        }
        if (toLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity needs a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return false;
    }

    public static boolean checkLogin(Fragment fragment, boolean toLogin) {
        // getActivity is null for a detached fragment, so call this only while the fragment is
        // attached.
        return checkLogin(fragment.getActivity(), toLogin);
    }
}
