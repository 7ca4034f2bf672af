/*
 * Stores each module's session token and secret in the private "accounts" preferences file, under
 * keys built from the module id so that modules keep them apart: module 1 uses "token1" and
 * "secret1". apply writes to disk in the background but changes the in-memory values at once, so a
 * get right after a save sees the new value. A missing key reads as null.
 */
package com.wellaren.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumAccount;

/**
 * Keeps each forum module's session token and secret in SharedPreferences. Saving null removes
 * the value.
 */
public final class AccountStore {
    private final SharedPreferences preferences;

    public AccountStore(Context context) {
        preferences = context.getSharedPreferences("accounts", Context.MODE_PRIVATE);
    }

    public final String getToken(ForumAccount account) {
        return preferences.getString("token" + account.moduleId, null);
    }

    public final String getSecret(ForumAccount account) {
        return preferences.getString("secret" + account.moduleId, null);
    }

    public final void saveToken(ForumAccount account, String value) {
        preferences.edit().putString("token" + account.moduleId, value).apply();
    }

    public final void saveSecret(ForumAccount account, String value) {
        preferences.edit().putString("secret" + account.moduleId, value).apply();
    }
}
