package com.ht.hairstyle.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.ht.hairstyle.R;
import com.ht.hairstyle.StartApp;
import com.ht.hairstyle.TestMediaProvider;
import com.ht.hairstyle.selectphoto.detail.DetailPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectPhotoActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The row must already be laid out, because findViewHolderForAdapterPosition gives null
     * otherwise. Each call takes the next started intent off the shadow, so calls made in turn
     * check one click each.
     */
    private String openedFromList(RecyclerView list, int position, Activity launcher) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(DetailPhotoActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("KEY_DATA");
    }

    @Test
    public void listsSavedPicturesNewestFirstAndOpensAPickedPhotoInTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "HairStyle");
        File older = StartApp.writePng(new File(dir, "b.png"), 10, 10, Color.RED);
        File newer = StartApp.writePng(new File(dir, "a.png"), 10, 10, Color.BLUE);
        // The times are set after writing, so the order comes from these values: a.png at
        // 2,000,000 ms sorts before b.png at 1,000,000 ms.
        older.setLastModified(1000000);
        newer.setLastModified(2000000);

        Activity launcher = StartApp.startLauncher();
        RecyclerView list = launcher.findViewById(R.id.recycleView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("file://" + newer.getAbsolutePath(), openedFromList(list, 0, launcher));
        assertEquals("file://" + older.getAbsolutePath(), openedFromList(list, 1, launcher));

        // This file sits in the cache folder, outside DCIM/HairStyle, so it is not listed; it
        // reaches the editor only through the record TestMediaProvider.add makes for it.
        File photo = StartApp.writePng(new File(launcher.getCacheDir(), "photo.png"), 10, 10, Color.GREEN);
        assertEquals("file://" + photo.getAbsolutePath(),
                StartApp.openEditor(TestMediaProvider.add(photo)).getIntent().getStringExtra("position"));
    }

    @Test
    public void asksForStorageAndListsNothingUntilGranted() throws Exception {
        // No permission is granted in this test, so the launcher asks with a dialog and leaves the
        // list without an adapter.
        Activity launcher = StartApp.startLauncher();
        RecyclerView list = launcher.findViewById(R.id.recycleView);
        assertNull(list.getAdapter());

        // button1 is the dialog's positive button; idling the main looper lets queued work run
        // before the permission request is read.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(STORAGE, shadowOf(launcher).getLastRequestedPermission().requestedPermissions[0]);
        launcher.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(list.getAdapter());

        launcher.onRequestPermissionsResult(1, new String[] {STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The grant sets an adapter, and it is empty because this test writes no pictures.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
