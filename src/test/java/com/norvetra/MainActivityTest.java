/*
 * Checks MainActivity for a logged-in student: red dots on the bottom tabs, the upgrade path from
 * dialog through UpdateService to an installer intent, a push broadcast that becomes a
 * notification reopening the main screen with its notice, and the tab icons drawn with native
 * graphics. Robolectric only records started services and activities without running them, so
 * tests pull the recorded intents and build the components from them. Each test builds its own
 * MainActivity after the login in logIn.
 */
package com.norvetra;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.norvetra.base.BasePath;
import com.norvetra.service.UpdateService;
import com.pridaza.chs.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.norvetra.Host.dialogWith;
import static com.norvetra.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        Host.login("student1", "123456");
    }

    /**
     * Reads recorded service starts in order until one names this class. Intents for other
     * services are consumed on the way; if none matches, the test fails naming the class.
     */
    private Intent nextStartedService(Class<?> service) {
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError(service + " not started");
    }

    @Test
    public void tabsWithNewsShowARedDotButNotTheOneInView() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View study = main.findViewById(R.id.bottom_nav_item2).findViewById(R.id.bottom_nav_message);
        // The study tab's dot depends on server data, so it is awaited rather than checked at
        // once.
        waitUntil(() -> study.getVisibility() == View.VISIBLE);
        // the home tab has an unread notice, but it is the tab in view
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bottom_nav_item1).findViewById(R.id.bottom_nav_message).getVisibility());
    }

    @Test
    public void theUpgradeDialogDownloadsTheNewVersionAndOpensTheInstaller() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Each dialog is awaited with dialogWith because it appears only after the version answer
        // arrives.
        dialogWith(R.id.upgrade_btn).findViewById(R.id.upgrade_btn).performClick();
        // not on Wi-Fi: the user confirms first
        dialogWith(R.id.sure_btn).findViewById(R.id.sure_btn).performClick();

        // The recorded start is replayed by building the service from its intent and calling
        // startCommand with flags 0 and startId 1.
        Robolectric.buildService(UpdateService.class, nextStartedService(UpdateService.class)).create().startCommand(0, 1);

        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes each intent as it returns it, so every poll moves the new
        // ones into started. The installer intent can come after others and is searched for across
        // all of them.
        waitUntil(() -> {
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return started.stream().anyMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        });
        Intent install = started.stream().filter(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file is named after the newest version, 3.7.4, the same number MeTabTest
        // sets to make this build current.
        assertTrue(new File(BasePath.RESOURCE_PATH, "app-3.7.4.apk").length() > 0);
    }

    @Test
    public void aPushShowsANotificationThatOpensTheMainScreenWithItsNotice() {
        // A running task list with MainActivity on top is set before the broadcast arrives, so the
        // app sees its main screen as the top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        // setPackage makes the broadcast explicit to this app's package, and the extra carries
        // JSON with a content type and a web page.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("title", "通知").putExtra("message", "周五放假")
                .putExtra("extra", "{\"contentType\":\"5\",\"webpage\":\"https://api.app.example/pages/notice-7.html\"}"));
        waitUntil(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5) != null);

        Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        // The notification's PendingIntent holds the intent a tap would send; building
        // MainActivity from it reproduces opening from the notification.
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();

        Dialog dialog = dialogWith(R.id.title_view);
        assertEquals("周五放假", ((TextView) dialog.findViewById(R.id.title_view)).getText().toString());
        // Confirming the notice dialog starts WebActivity with the share flag set to true.
        dialog.findViewById(R.id.sure_btn).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBooleanExtra("share", false));
    }

    /** Draws the main screen with native graphics into target/main-screen.png; each tab's icon shows its word. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachBottomTabShowsItsWord() throws IOException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        // A bitmap the size of the decor view; the screen is written as a PNG at quality 100,
        // which PNG ignores since it is lossless.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int tab : new int[]{R.id.bottom_nav_item1, R.id.bottom_nav_item2, R.id.bottom_nav_item3, R.id.bottom_nav_item4}) {
            View icon = main.findViewById(tab).findViewById(R.id.bottom_nav_icon);
            Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(drawn));
            // The lightness range starts inverted (darkest 255, lightest 0), so if an icon has no
            // fully opaque pixel the difference is -255 and the check fails.
            double darkest = 255, lightest = 0;
            for (int x = 0; x < drawn.getWidth(); x++) {
                for (int y = 0; y < drawn.getHeight(); y++) {
                    int p = drawn.getPixel(x, y);
                    // Luma with the standard 0.299/0.587/0.114 weights. Only fully opaque pixels
                    // count, so the transparent background and antialiased edges do not widen the
                    // range; white text at 255 on a shape at 100 gives 155, over the 80 needed.
                    double lum = 0.299 * Color.red(p) + 0.587 * Color.green(p) + 0.114 * Color.blue(p);
                    if (Color.alpha(p) == 255) {
                        darkest = Math.min(darkest, lum);
                        lightest = Math.max(lightest, lum);
                    }
                }
            }
            // the word stands out from the shape it is written on
            assertTrue(lightest - darkest > 80);
        }
    }
}
