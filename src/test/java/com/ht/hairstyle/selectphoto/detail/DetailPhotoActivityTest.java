package com.ht.hairstyle.selectphoto.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.ht.hairstyle.R;
import com.ht.hairstyle.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailPhotoActivityTest {

    @Test
    public void showsTheSavedPictureOpenedFromTheLauncherAndSharesIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File saved = StartApp.writePng(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), "HairStyle/1.png"), 40, 30, Color.MAGENTA);
        Activity launcher = StartApp.startLauncher();
        // Lets queued main-thread work run before the row at position 0 is looked up and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) launcher.findViewById(R.id.recycleView)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Robolectric records the launcher's started intent without running it, so the detail
        // screen is built from that intent to get its extras.
        Activity detail = Robolectric.buildActivity(DetailPhotoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        ImageView photo = detail.findViewById(R.id.imgPhotoView);
        // The picture may arrive after setup returns, so the test polls until the view holds a
        // drawable before pressing share.
        StartApp.waitFor(() -> photo.getDrawable() != null);

        detail.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals(Uri.parse("file://" + saved.getAbsolutePath()), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutAPathShareSendsNothing() {
        // Built with no intent extras, so the screen has no picture path.
        Activity detail = Robolectric.buildActivity(DetailPhotoActivity.class).setup().get();
        detail.findViewById(R.id.btnShare).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
