package com.elvania.electronic.signature.support;

import android.content.SharedPreferences;

import com.elvania.electronic.signature.App;
import com.elvania.electronic.signature.loginAndVip.model.User;
import com.elvania.electronic.signature.util.FuncSwitchUtils;
import com.google.gson.Gson;

/**
 * The signed-in user. The user is kept as JSON (Gson) in SharedPreferences, so every call reads the
 * stored state; saveUser signs a user in, clearUser signs out.
 */
public class UserManager {

    private static final String PREFS_NAME = "user_manager";
    private static final String KEY_USER = "user";

    private static UserManager instance;

    private final Gson gson = new Gson();

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS_NAME, 0);
    }

    public boolean isLogin() {
        return prefs().getString(KEY_USER, null) != null;
    }

    public boolean isVip() {
        return isLogin() && getUser().isVip() == 1;
    }

    /** Never null: an empty User when nobody is signed in. */
    public User getUser() {
        String json = prefs().getString(KEY_USER, null);
        return json == null ? new User() : gson.fromJson(json, User.class);
    }

    public String getUserId() {
        return isLogin() ? getUser().getUsername() : "";
    }

    public void saveUser(User user) {
        prefs().edit().putString(KEY_USER, gson.toJson(user)).apply();
    }

    public void clearUser() {
        prefs().edit().remove(KEY_USER).apply();
    }

    /** Re-checks the VIP state with the server (api/userIsVip) when someone is signed in. */
    public void refresh() {
        if (isLogin()) {
            FuncSwitchUtils.checkVipStatus();
        }
    }
}
