package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric. Robolectric, unlike a device, gives the app no folder of native
 * libraries, which Fresco's start reads; the image pipeline then runs without them.
 */
public class HostApplication extends ApplicationContext {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
