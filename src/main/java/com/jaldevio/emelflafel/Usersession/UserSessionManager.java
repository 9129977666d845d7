/*
 * Keeps the signed-in user's fields under fixed keys in a private SharedPreferences file,
 * alongside a flag marking an open session. createUserLoginSession writes every field and the flag
 * in one commit. getObjectUser and getUserDetails read the fields back, and logoutUser erases the
 * whole file.
 */
package com.jaldevio.emelflafel.Usersession;

import android.content.Context;
import android.content.SharedPreferences;

import com.jaldevio.emelflafel.Models.User;

import java.util.HashMap;

// The signed-in user, kept in SharedPreferences
public class UserSessionManager {

    private static final String PREFER_NAME = "UserSession";
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";
    public static final String KEY_ID = "userId";
    public static final String KEY_NAME = "username";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_IMG = "img";
    public static final String KEY_ADMIN = "isAdmin";
    public static final String KEY_TOKEN = "token";

    SharedPreferences pref;
    /**
     * One editor is obtained in the constructor and reused by every write on this instance.
     */
    SharedPreferences.Editor editor;
    Context context;

    public UserSessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public void createUserLoginSession(User user) {
        editor.putBoolean(IS_USER_LOGIN, true);
        editor.putString(KEY_ID, user.getUserId());
        editor.putString(KEY_NAME, user.getUserName());
        editor.putString(KEY_EMAIL, user.getUserEmail());
        editor.putString(KEY_IMG, user.getUserImage());
        editor.putString(KEY_ADMIN, user.getUserIsAdmin());
        editor.putString(KEY_TOKEN, user.getUserToken());
        // commit writes synchronously, so the session is on disk before the caller continues.
        editor.commit();
    }

    public boolean isUserLoggedIn() {
        return pref.getBoolean(IS_USER_LOGIN, false);
    }

    // ids are "" when nobody is signed in
    public User getObjectUser() {
        User user = new User(pref.getString(KEY_ID, ""), pref.getString(KEY_NAME, ""),
                pref.getString(KEY_EMAIL, ""), pref.getString(KEY_IMG, null), pref.getString(KEY_ADMIN, null));
        user.setUserToken(pref.getString(KEY_TOKEN, ""));
        return user;
    }

    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // Holds only the name, email and image. Absent values are null here, unlike in
        // getObjectUser.
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_IMG, pref.getString(KEY_IMG, null));
        return user;
    }

    public void logoutUser() {
        // Clearing also removes IsUserLoggedIn, so isUserLoggedIn returns false afterwards.
        editor.clear();
        editor.commit();
    }
}
