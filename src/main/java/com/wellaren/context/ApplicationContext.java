/*
 * Runs once at process start. It starts Fresco, then parses res/raw/settings.json into AppSettings
 * with Gson. Last, it builds the forum service and account store, which screens and tests reach
 * through the public fields.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.pirate.party.gr.R;
import com.wellaren.model.AppSettings;
import com.wellaren.service.AccountStore;
import com.wellaren.service.ForumService;

import java.io.InputStreamReader;

/**
 * The application: reads the settings from res/raw/settings.json and holds the services that the
 * screens share.
 */
public class ApplicationContext extends Application {

    public AppSettings appSettings;
    public ForumService forumService;
    public AccountStore accountStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        appSettings = new Gson().fromJson(new InputStreamReader(getResources().openRawResource(R.raw.settings)), AppSettings.class);
        // Needs appSettings first, since the service builds an account for each module at once.
        forumService = new ForumService(appSettings);
        accountStore = new AccountStore(this);
    }
}
