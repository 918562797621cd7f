/*
 * Boots the app under Robolectric the way a device would. It registers TestMediaProvider, resolves
 * the launcher through the package manager, clicks views by their visible text and drains the main
 * looper. openEditor goes from the launcher's pick button through a faked gallery result to a
 * built MainActivity, so the editor tests receive the same intent the launcher sends. The start
 * test grants storage access, draws the launcher's window with native graphics and saves the
 * result as a PNG.
 */
package com.ht.hairstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ht.hairstyle.photoedit.MainActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Starts the app from the launcher that the manifest names and writes what it shows to
 * target/launcher.png (README: the start command); the tests start the app through its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Starts the manifest's MAIN/LAUNCHER activity, found through the package manager, on a device
     * whose media store is TestMediaProvider.
     */
    public static Activity startLauncher() throws Exception {
        // The provider is registered before any activity is built, so anything that queries the
        // "media" authority during setup reaches it.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the work in onResume has already run.
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    /** Picks the photo on the launcher and starts the editor with the intent the launcher sends. */
    public static MainActivity openEditor(Uri photo) throws Exception {
        Activity launcher = startLauncher();
        click(launcher, "Pick a photo");
        ShadowActivity shadow = shadowOf(launcher);
        // Taking the intent off the queue lets the assertion check that it is a gallery pick.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Robolectric matches the result to the request that started it, so the launcher's
        // onActivityResult sees request code 10.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The next started activity is the editor intent carrying the photo's "position" extra.
        return Robolectric.buildActivity(MainActivity.class, shadow.getNextStartedActivity()).setup().get();
    }

    /** Clicks the view that shows the text. */
    public static void click(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // TextView matches text case-insensitively by containment, and only the first match is
        // clicked. A label that contains another label's text can therefore be hit instead. With
        // no match at all, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
        // Idling runs the work the click posted, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Picasso and AsyncTask deliver later). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 200 rounds of 50 ms looper time plus 10 ms of real sleep for
        // background threads. That is up to 10 s of simulated time before the final assertion
        // fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Writes a one-colour PNG. */
    public static File writePng(File file, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Parent folders are created so the file can go into a new folder. PNG is lossless, so the
        // quality value of 100 has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View screen = startLauncher().getWindow().getDecorView();
        // After setup, the decor view has the emulated display's size.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working folder, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
