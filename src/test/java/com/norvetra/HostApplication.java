package com.norvetra;

import android.os.Environment;

import com.norvetra.util.download.PridaZaDownload;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import standin.server.StandInServer;

/**
 * The app as a test host runs it: the stand-in server up and app.server pointing at it,
 * external storage mounted and empty, a fresh event bus, and a native library folder for Fresco's
 * SoLoader, which Robolectric leaves unset. Then MyApplication starts as on a phone.
 */
public class HostApplication extends MyApplication {
    static StandInServer server;
    /** One storage folder for every test, as BasePath fixes its paths once; emptied for each. */
    static Path storage;

    @Override
    public void onCreate() {
        try {
            if (server == null) {
                server = StandInServer.start();
            }
            // each Robolectric sandbox has its own server; the test's app talks to its own
            System.setProperty("app.server", server.baseUrl());
            if (storage == null) {
                storage = Files.createTempDirectory("sdcard");
            } else {
                try (Stream<Path> files = Files.walk(storage)) {
                    files.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(storage))
                            .forEach(path -> path.toFile().delete());
                }
            }
            ShadowEnvironment.setExternalStorageDirectory(storage);
            getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        fresh(EventBus.class, "defaultInstance");
        fresh(PridaZaDownload.class, "mPridaZaDownload");
        super.onCreate();
    }

    /**
     * Each test's app is a new process: screens of an earlier test no longer hear events, and its
     * downloads whose answers never came are not pending any more.
     */
    private static void fresh(Class<?> singleton, String field) {
        try {
            Field instance = singleton.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
