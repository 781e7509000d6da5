package com.norvetra;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import standin.server.StandInServer;

/**
 * The app as a test host runs it: the stand-in server up and app.server pointing at it,
 * external storage mounted, and a native library folder for Fresco's SoLoader, which
 * Robolectric leaves unset. Then MyApplication starts as on a phone.
 */
public class HostApplication extends MyApplication {
    static StandInServer server;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = StandInServer.start();
                System.setProperty("app.server", server.baseUrl());
            }
            getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
