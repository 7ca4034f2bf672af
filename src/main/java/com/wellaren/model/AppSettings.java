package com.wellaren.model;

import java.util.List;

/**
 * The app's settings, as res/raw/settings.json holds them.
 */
public final class AppSettings {
    public Theme theme;
    public List<Module> modules;

    public static final class Theme {
        // "DARK" picks the dark layouts; any other value the light ones.
        public String PrimaryBgColor;
        // An action bar colour, "#rrggbb".
        public String ActionBarBgColor;
    }

    /**
     * A forum module: its id and its forum server's base URL.
     */
    public static final class Module {
        public long id;
        public String url;
    }
}
