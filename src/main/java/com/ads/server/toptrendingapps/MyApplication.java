package com.ads.server.toptrendingapps;

import android.app.Application;

/**
 * Application de la app (android:name en el manifest). Da a CommonAds el contexto de la aplicación, que
 * usan el AppOpenManager y los anuncios de inicio.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CommonAds.setMyApplication(this);
    }
}
