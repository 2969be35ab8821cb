/*
 * Checks the launch path end to end. The package's launcher intent names the splash screen. After
 * the storage grant, the splash starts the main screen exactly once and finishes, even though its
 * request to a closed port fails later. This class has its own nextScreen, which returns a class
 * name and skips started intents without a component.
 */
package org.velsarix.fullhdvideoplayer.vid_activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherIntentStartsSplashWhichReachesMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(Vid_SplashScreen.class.getName(), launch.getComponent().getClassName());

        ActivityController<Vid_SplashScreen> controller = Robolectric.buildActivity(Vid_SplashScreen.class, launch);
        // The socket is closed at the end of the try block, so nothing listens on the proxy port
        // and the request fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            controller.get().httpClient.setProxy("127.0.0.1", closed.getLocalPort());
        }
        controller.get().httpClient.setMaxRetriesAndTimeout(0, 1000);
        Vid_SplashScreen splash = controller.setup().get();

        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // 12 is the request code the splash uses for storage, and the result below is sent back
        // with it.
        assertEquals(12, shadowOf(splash).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        splash.onRequestPermissionsResult(12, storage, new int[]{0, 0});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        assertEquals(Vintage_MainActivity.class.getName(), nextScreen(splash));
        assertTrue(splash.isFinishing());
        // The request's failure, whenever it comes, does not start the main screen again.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms looper time and 30 ms real sleep give the request thread time
            // to fail and post back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(30);
        }
        assertNull(nextScreen(splash));
    }

    /**
     * The class of the next app screen started, passing over permission requests.
     */
    static String nextScreen(android.app.Activity activity) {
        Intent next;
        // Each call consumes one recorded intent. Entries without a component are dropped, and
        // null means none is left.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null)
            if (next.getComponent() != null)
                return next.getComponent().getClassName();
        return null;
    }
}
