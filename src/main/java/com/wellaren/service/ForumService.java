/*
 * Builds one ForumAccount for each configured module, keyed by module id, and fills its config and
 * user from that module's server. A single token and secret pair serves every module:
 * restoreSession sets it, open sends it as Token and Secret headers, and loadUser asks nothing
 * until a token is set. Each request blocks the calling thread until the server answers.
 */
package com.wellaren.service;

import com.google.gson.Gson;
import com.wellaren.model.AppSettings;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumConfig;
import com.wellaren.model.forum.ForumUser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to each forum module's server and holds the session (token and secret), which travels in
 * the request headers.
 */
public final class ForumService {
    public String token;
    public String secret;

    private final Map<Long, ForumAccount> accounts = new HashMap<>();
    private final Gson gson = new Gson();

    public ForumService(AppSettings settings) {
        // A duplicate module id keeps only the last module's account.
        for (AppSettings.Module module : settings.modules)
            accounts.put(module.id, new ForumAccount(module.id, module.url));
    }

    public final ForumAccount getForumAccount(long moduleId) {
        // Null for an id that no module has; loadConfig and loadUser then fail with a
        // NullPointerException.
        return accounts.get(moduleId);
    }

    public final boolean hasSession() {
        return token != null;
    }

    public final void restoreSession(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public final void loadConfig(long moduleId) throws IOException {
        ForumAccount account = getForumAccount(moduleId);
        HttpURLConnection connection = open(account, "GET", "/config");
        // getInputStream throws IOException on an error status such as 404 or 500, so the old
        // config stays in place.
        account.config = read(connection, ForumConfig.class);
    }

    /**
     * Sets the session's user, or null when the server knows no such session (401). Without a
     * session nothing is asked.
     */
    public final void loadUser(long moduleId) throws IOException {
        if (!hasSession())
            return;
        ForumAccount account = getForumAccount(moduleId);
        HttpURLConnection connection = open(account, "GET", "/user");
        // getResponseCode sends the request. Any status but 401 is read as a user, so another
        // error status throws from read.
        if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED)
            account.user = null;
        else
            account.user = read(connection, ForumUser.class);
    }

    /**
     * Ends the session on the server; false when it didn't, the server being unreachable too.
     */
    public final boolean signOut(long moduleId) {
        try {
            // Only 200 counts; the server's 401 for an unknown session gives false too.
            return open(getForumAccount(moduleId), "POST", "/signout").getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException ex) {
            return false;
        }
    }

    private <T> T read(HttpURLConnection connection, Class<T> type) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        }
    }

    private HttpURLConnection open(ForumAccount account, String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(account.url + path).openConnection();
        connection.setRequestMethod(method);
        // Only the parts that are set are sent, so a session restored with a null secret sends the
        // token alone.
        if (token != null)
            connection.setRequestProperty("Token", token);
        if (secret != null)
            connection.setRequestProperty("Secret", secret);
        return connection;
    }
}
