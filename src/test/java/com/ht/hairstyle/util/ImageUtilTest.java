/*
 * Checks how ImageUtil turns a picked Uri into a path string and how BitmapUtils.decodeImage reads
 * such paths. Also checks how the two permission helpers choose between returning true, showing a
 * dialog and requesting at once. Media records come from TestMediaProvider, and other providers'
 * content is served through the shadow content resolver. Dialogs and requests are read back from
 * Robolectric's shadows after idling the main looper.
 */
package com.ht.hairstyle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.ht.hairstyle.StartApp;
import com.ht.hairstyle.TestMediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes a red PNG of the given width, 10 pixels high, into the cache folder.
     */
    private File png(String name, int width) throws Exception {
        return StartApp.writePng(new File(context.getCacheDir(), name), width, 10, Color.RED);
    }

    @Test
    public void imagePathReadsTheMediaRecordTheUriOrACopyOfAnotherProvidersImage() throws Exception {
        StartApp.startLauncher();
        File file = png("record.png", 10);
        assertEquals("file://" + file.getPath(), ImageUtil.getImagePath(context, TestMediaProvider.add(file)));
        // A file Uri that no record matches comes back as its own string.
        Uri noRecord = new Uri.Builder().scheme("file").path("/sdcard/x.png").build();
        assertEquals("file:///sdcard/x.png", ImageUtil.getImagePath(context, noRecord));
        // A record without a path, or no row at all, gives no path.
        assertNull(ImageUtil.getImagePath(context, TestMediaProvider.add(null)));
        assertNull(ImageUtil.getImagePath(context, Uri.parse("content://media/external/images/media/999")));

        Uri other = Uri.parse("content://com.other.photos/1");
        // The other provider serves a 30-pixel-wide PNG, so the copy's width can be checked when
        // it is decoded below.
        shadowOf(context.getContentResolver()).registerInputStream(other, new FileInputStream(png("other.png", 30)));
        String copy = ImageUtil.getImagePath(context, other);
        assertTrue(copy.startsWith("content://media/"));
        Uri broken = Uri.parse("content://com.other.photos/2");
        // Two bytes decode to no image, and the result is null.
        shadowOf(context.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(new byte[] {1, 2}));
        assertNull(ImageUtil.getImagePath(context, broken));

        // decodeImage reads both kinds of path, bounded by the size for this memory class.
        assertEquals(30, ((BitmapDrawable) BitmapUtils.decodeImage(copy, context.getResources(), context)).getBitmap().getWidth());
        // 5000 pixels is over the bound, so the image comes back a quarter as wide: 5000 / 4 =
        // 1250.
        BitmapDrawable big = (BitmapDrawable) BitmapUtils.decodeImage(png("big.png", 5000).getPath(), context.getResources(), context);
        assertEquals(5000 / 4, big.getBitmap().getWidth());
    }

    @Test
    public void permissionCheckGrantsAsksWithRationaleOrRequestsAtOnce() throws Exception {
        Activity activity = StartApp.startLauncher();
        // CAMERA is not granted and no rationale flag is set, so the helper returns false and
        // shows its own dialog.
        assertFalse(ImageUtil.checkAndRequestPermission(activity, CAMERA, "why", 7));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The request made after the positive button carries the code passed in, 7.
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Kept to prove that the next call shows no new dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With the rationale flag set, the helper requests at once with code 8 and opens no
        // dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        assertFalse(ImageUtil.checkAndRequestPermission(activity, CAMERA, "why", 8));
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(ImageUtil.checkAndRequestPermission(activity, CAMERA, "why", 9));
    }

    @Test
    public void fragmentPermissionCheckAsksOnTheFragment() throws Exception {
        // Runs before the launcher exists, so a null fragment must give false without needing any
        // activity.
        assertFalse(ImageUtil.checkAndRequestFragmentPermission(null, CAMERA, "why", 5));
        FragmentActivity activity = (FragmentActivity) StartApp.startLauncher();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        // The latest dialog before the call, used to show that the fragment call opens a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(ImageUtil.checkAndRequestFragmentPermission(fragment, CAMERA, "why", 5));
        assertNotSame(before, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fragment's request carries the fragment's index above the request code.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // With a packed value of 1 above the code, requestCode is (1 << 16) + 5 = 65541; 65541 &
        // 0xffff gives back 5, and 65541 >> 16 gives 1.
        assertEquals(5, requestCode & 0xffff);
        assertTrue(requestCode >> 16 > 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(ImageUtil.checkAndRequestFragmentPermission(fragment, CAMERA, "why", 5));
    }
}
