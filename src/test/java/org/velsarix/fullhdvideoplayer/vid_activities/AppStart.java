/*
 * Walks the running app screen by screen. It builds the activity for the chosen intent, saves a
 * PNG of it, and lets it run while answering its permission requests. It then follows the first
 * screen of another class that it starts. At most ten screens are visited, and the walk ends when
 * a screen opens nothing within its wait.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the program under Robolectric, as README says: mvn -q test -Dtest=AppStart [-Dvideo=PATH].
 * Without a video it boots the launcher activity; with one it opens the file through the VIEW
 * intent, as a file manager would. It allows what the app asks of the user, follows each screen the
 * app opens and writes each as a PNG under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Numbers screenshots in the order taken, giving names such as 01-Vid_SplashScreen.png.
     */
    private int screenCount;
    /**
     * The request already answered; the shadow keeps returning the latest request, so without this
     * it would be granted again on every pass.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void start() throws Exception {
        // Relative to the working directory the tests run in.
        new File("target/screens").mkdirs();
        String video = System.getProperty("video");
        Intent intent;
        if (video != null && !video.isEmpty()) {
            // getAbsoluteFile turns a relative -Dvideo path into the absolute form that both the
            // URI and the registered data source use.
            Uri uri = Uri.fromFile(new File(video).getAbsoluteFile());
            // The host's decoder: it plays the file as one minute of video.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri.toString()), new ShadowMediaPlayer.MediaInfo(60000, 0));
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*");
        } else {
            // The launcher intent, used when no video is given or the property is empty.
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        Activity activity = launch(intent);
        // A cap of ten, so screens that keep opening one another cannot loop forever.
        for (int i = 0; i < 10 && activity != null; i++) {
            screenshot(activity);
            Intent next = settle(activity);
            activity = next == null ? null : launch(next);
        }
    }

    private Activity launch(Intent intent) throws Exception {
        // Explicit intents name the class, while implicit ones such as the VIEW intent are
        // resolved against the app's manifest; a failed resolution throws here.
        String name = intent.getComponent() != null ? intent.getComponent().getClassName()
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
        // The HTTP client is changed before setup() runs the activity's lifecycle.
        if (controller.get() instanceof Vid_SplashScreen) {
            // The ad configuration's host is out of reach here: its request goes to a closed port
            // on this machine instead.
            try (ServerSocket closed = new ServerSocket(0)) {
                ((Vid_SplashScreen) controller.get()).httpClient.setProxy("127.0.0.1", closed.getLocalPort());
                ((Vid_SplashScreen) controller.get()).httpClient.setMaxRetriesAndTimeout(0, 1000);
            }
        }
        System.out.println("screen: " + name);
        // setup() takes the activity through create, start, post-create, resume and visible.
        return controller.setup().get();
    }

    /**
     * Lets the app run for up to five seconds, allowing each permission it asks for, until it
     * opens another screen; returns that screen's intent, or null.
     */
    private Intent settle(Activity activity) throws Exception {
        // Fifty passes, each of 100 ms looper time plus 100 ms of real sleep, so work on other
        // threads can also finish.
        for (int i = 0; i < 50; i++) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                // 0 is PackageManager.PERMISSION_GRANTED, so every requested permission is
                // reported as allowed.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, 0);
                // Delivered directly, as the system would after the user allows.
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next;
            // Permission requests and a second start of the same screen are passed over.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && !next.getComponent().getClassName().equals(activity.getClass().getName()))
                    return next;
            }
            Thread.sleep(100);
        }
        // A screen that opens nothing gets a second picture of its state after the wait.
        screenshot(activity);
        return null;
    }

    private void screenshot(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // Bitmaps need a width and height of at least 1, and an undrawn window can report 0.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", String.format("%02d-%s.png", ++screenCount, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
