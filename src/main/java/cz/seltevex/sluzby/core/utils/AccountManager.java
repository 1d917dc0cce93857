package cz.seltevex.sluzby.core.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import cz.seltevex.sluzby.core.SluzbyApplication;
import cz.seltevex.sluzby.core.model.AccountInfo;
import cz.seltevex.sluzby.core.model.AccountToken;

import java.util.Date;

/**
 * Manager for account information
 */
public class AccountManager {

    /**
     * Check if there is any user logged in in app
     *
     * @return true if user is logged in
     */
    public static boolean isAnyUserLogedIn() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        String password = sharedPreferences.getString("accountPassword", "");
        String username = sharedPreferences.getString("accountUsername", "");
        return !TextUtils.isEmpty(password) && !TextUtils.isEmpty(username);
    }

    /**
     * Save credentials for later login
     *
     * @param username username to save
     * @param password password to save
     */
    public static void saveCredentials(String username, String password) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        sharedPreferences.edit()
                .putString("accountUsername", username)
                .putString("accountPassword", password)
                .commit();
    }

    /**
     * Removes stored credentials
     */
    public static void removeCredentials() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        sharedPreferences.edit()
                .remove("accountUsername")
                .remove("accountPassword")
                .commit();
    }

    /**
     * clear all credentials from app
     */
    public static void clearCredentials() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        sharedPreferences.edit()
                .remove("accountUsername")
                .remove("accountPassword")
                .remove("accountValidity")
                .commit();
    }

    /**
     * Save account token for later use
     *
     * @param token token to save
     */
    public static void saveToken(AccountToken token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        sharedPreferences.edit()
                .putString("accountToken", token.token)
                .putInt("accountId", token.id)
                .putLong("accountValidity", token.validity * 1000L) // turn seconds into milliseconds
                .commit();
    }

    /**
     * Removes stored token
     */
    public static void removeToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        sharedPreferences.edit()
                .remove("accountToken")
                .remove("accountId")
                .remove("accountValidity")
                .commit();
    }

    /**
     * Save account info that will be used later
     *
     * @param info info to be saved
     */
    public static void saveAccountInfo(AccountInfo info) {
        PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext())
                .edit()
                .putString("accountUserFullName", info.firstName + " " + info.lastName)
                .apply();
    }

    /**
     * Get full name of user
     *
     * @return full name of user
     */
    public static String getUserFullName() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        return sharedPreferences.getString("accountUserFullName", "");
    }

    /**
     * Get stored password
     *
     * @return stored password
     */
    public static String getPassword() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        return sharedPreferences.getString("accountPassword", "");
    }

    /**
     * Get stored username
     *
     * @return stored username
     */
    public static String getUsername() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        return sharedPreferences.getString("accountUsername", "");
    }

    /**
     * Get stored header value for request
     *
     * @return header value for request
     */
    public static String getAuthorizationHeaderValue() {
        return String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", getToken().id, getToken().token).getBytes(), Base64.DEFAULT).trim());
    }

    /**
     * Get stored token
     *
     * @return stored token
     */
    public static AccountToken getToken() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        AccountToken token = new AccountToken();
        token.id = sharedPreferences.getInt("accountId", 0);
        token.token = sharedPreferences.getString("accountToken", "");
        token.validity = sharedPreferences.getLong("accountValidity", 0);
        return token;
    }

    /**
     * Return if token is still valid
     *
     * @return if token is still valid
     */
    public static boolean isTokenValid() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SluzbyApplication.getContext());
        long validityInMilliseconds = sharedPreferences.getLong("accountValidity", 0);
        long currentTimeInMillisecond = (new Date()).getTime();
        return validityInMilliseconds > currentTimeInMillisecond;
    }
}
