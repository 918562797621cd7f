/*
 * Exercises the photo editor under Robolectric. Each test starts from StartApp.openEditor with a
 * 300×200 grey photo, so the editor runs from the launcher's real pick intent. The helpers build
 * multi-pointer MotionEvents and dispatch them to the PhotoSortrView, tap to read the current
 * selection, open side panels by button text, and click list rows after the looper has laid them
 * out. The tests cover loading, the hair and frame panels, dragging, two-finger scale and turn,
 * draw order, tinting, gallery and camera additions, and saving.
 */
package com.ht.hairstyle.photoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ht.hairstyle.R;
import com.ht.hairstyle.StartApp;
import com.ht.hairstyle.TestMediaProvider;
import com.ht.hairstyle.multitouch.MultiTouchItem;
import com.ht.hairstyle.multitouch.PhotoItem;
import com.ht.hairstyle.multitouch.PhotoSortrView;
import com.ht.hairstyle.photoedit.fragment.HairFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private MainActivity editor;
    private PhotoSortrView canvas;
    private View controls;
    /** Where addHair places items: the centre of the display, portrait. */
    private float cx;
    private float cy;

    private void open() throws Exception {
        File photo = StartApp.writePng(new File(cache(), "photo.png"), 300, 200, Color.GRAY);
        editor = StartApp.openEditor(TestMediaProvider.add(photo));
        canvas = editor.findViewById(R.id.photosortr);
        controls = editor.findViewById(R.id.layout_edit_move);
        DisplayMetrics metrics = editor.getResources().getDisplayMetrics();
        // This is the portrait centre, matching the portrait canvas that
        // MultiTouchItem.updateDisplaySize picks. The halving is integer division, so a 320×470
        // display gives (160, 235).
        cx = Math.min(metrics.widthPixels, metrics.heightPixels) / 2;
        cy = Math.max(metrics.widthPixels, metrics.heightPixels) / 2;
    }

    private static File cache() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    private Drawable hair(int number) throws Exception {
        // hair(n) decodes asset g<n>.zu. The hair panel test compares hair(2) with the item added
        // from list position 1.
        return Drawable.createFromStream(editor.getAssets().open("hairs/g" + number + ".zu"), null);
    }

    /** Sends a touch to the canvas; xy holds each finger's x and y. */
    private void touch(int action, float... xy) {
        // Each pointer takes two values, so an odd trailing value is dropped.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the position in the array, so each pointer's index equals its id.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Times, meta and button state, device, edge flags, source and flags are all 0, and both
        // precisions are 1. Dispatching through dispatchTouchEvent goes the same way as a real
        // touch.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, properties.length, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * A down followed by an up with no move selects whatever lies under the point, or nothing. The
     * view's current selection is then returned.
     */
    private MultiTouchItem tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        return canvas.getCurrentSelectedImg();
    }

    private Bitmap photoAtCentre() {
        // The item just added sits topmost at the centre, so the tap picks it.
        PhotoItem photo = (PhotoItem) tap(canvas.getWidth() / 2, canvas.getHeight() / 2);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap();
    }

    private RecyclerView panel(String button) {
        StartApp.click(editor, button);
        return editor.findViewById(R.id.recycleView);
    }

    private void pickFromList(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out its rows. Before that,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void opensThePickedPhotoOrSaysThereIsNone() throws Exception {
        open();
        StartApp.waitFor(() -> canvas.getDrawable() != null);
        // A width of 300 shows the photo was loaded at full size, not sampled down.
        assertEquals(300, ((BitmapDrawable) canvas.getDrawable()).getBitmap().getWidth());

        // Built without an intent, the editor has no photo path to open.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No image to edit"));
        assertNull(((PhotoSortrView) empty.findViewById(R.id.photosortr)).getDrawable());
    }

    @Test
    public void hairPanelAddsThePickedHairAtTheCanvasCentre() throws Exception {
        open();
        RecyclerView list = panel("Hair");
        assertEquals(442, list.getAdapter().getItemCount());
        pickFromList(list, 1);
        PhotoItem hair = (PhotoItem) tap(cx, cy);
        assertEquals(cx, hair.getX(), 0);
        assertTrue(((BitmapDrawable) hair(2)).getBitmap().sameAs(((BitmapDrawable) hair.getDrawable()).getBitmap()));
    }

    @Test
    public void framePanelLaysTheFrameOverTheWholeCanvas() throws Exception {
        open();
        RecyclerView list = panel("Background");
        assertEquals(11, list.getAdapter().getItemCount());
        pickFromList(list, 3);
        Bitmap frame = BitmapFactory.decodeStream(editor.getAssets().open("backgrounds/frame3.png"));
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        // Each corner pixel of the canvas must carry the frame's corner colour, so the frame is
        // stretched over the whole canvas. Pixel (1, 1) is used, one pixel in from the edge.
        assertEquals(frame.getPixel(0, 0), shown.getPixel(1, 1));
        assertEquals(frame.getPixel(0, 0), shown.getPixel(shown.getWidth() - 2, shown.getHeight() - 2));
    }

    @Test
    public void aSecondTapKeepsThePanelAndCloseClosesIt() throws Exception {
        open();
        panel("Hair");
        Fragment hairs = editor.getSupportFragmentManager().findFragmentById(R.id.frame_layout_item);
        panel("Hair");
        // A second tap on the same button must keep the same fragment instance.
        assertSame(hairs, editor.getSupportFragmentManager().findFragmentById(R.id.frame_layout_item));
        panel("Background");
        // Close must empty the container even after switching panels.
        editor.findViewById(R.id.im_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.frame_layout_item));
    }

    /** A hair panel whose only asset can't be read. */
    public static class BrokenHairFragment extends HairFragment {
        @Override
        public ArrayList<String> getHairUrls() {
            return new ArrayList<>(Collections.singletonList("file:///android_asset/hairs/missing.zu"));
        }
    }

    @Test
    public void anUnreadableAssetAddsTheErrorDrawable() throws Exception {
        open();
        HairFragment broken = new BrokenHairFragment();
        // Copying the arguments of newInstance(0) sets the subclass up like a real hair panel.
        broken.setArguments(HairFragment.newInstance(0).getArguments());
        // commitNow attaches the list at once, so pickFromList can find its rows.
        editor.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_item, broken).commitNow();
        pickFromList(editor.findViewById(R.id.recycleView), 0);
        Bitmap error = ((BitmapDrawable) editor.getResources().getDrawable(R.drawable.ic_error)).getBitmap();
        // The item added from the failed load must carry the error icon as its drawable.
        assertTrue(error.sameAs(((BitmapDrawable) ((PhotoItem) tap(cx, cy)).getDrawable()).getBitmap()));
    }

    @Test
    public void touchSelectsDragsAndClearsTheSelection() throws Exception {
        open();
        editor.addHair(hair(1));
        MultiTouchItem item = tap(cx, cy);
        assertEquals(View.VISIBLE, controls.getVisibility());
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // A one-finger move of (30, 40) must move the centre by the same amount.
        touch(MotionEvent.ACTION_MOVE, cx + 30, cy + 40);
        touch(MotionEvent.ACTION_UP, cx + 30, cy + 40);
        assertEquals(cx + 30, item.getX(), 1e-3);
        assertEquals(cy + 40, item.getY(), 1e-3);
        // (2, 2) is expected to hit nothing, which clears the selection and hides the controls.
        tap(2, 2);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void twoFingersScaleByDistanceAndTurnByAngleAndTheHitTestFollowsTheTurn() throws Exception {
        open();
        editor.addHair(hair(2));
        MultiTouchItem item = tap(cx, cy);
        float scale = item.getScaleX();
        touch(MotionEvent.ACTION_DOWN, cx - 20, cy);
        // The pointer index 1 is shifted into the action, marking the second finger as the one
        // going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy);
        // Trace: fingers 40 apart at angle 0 move to 80 apart straight down, with the midpoint
        // still at (cx, cy). That gives factor 2, a turn of π/2, and an unchanged centre.
        touch(MotionEvent.ACTION_MOVE, cx, cy - 40, cx, cy + 40);
        assertEquals(2 * scale, item.getScaleX(), 1e-3);
        assertEquals(2 * scale, item.getScaleY(), 1e-3);
        assertEquals(Math.PI / 2, item.getRotation(), 1e-3);
        assertEquals(cx, item.getX(), 1e-3);
        // Lifting a finger hands the drag to the other one without a jump.
        touch(MotionEvent.ACTION_POINTER_UP, cx, cy - 40, cx, cy + 40);
        touch(MotionEvent.ACTION_MOVE, cx + 10, cy + 40);
        touch(MotionEvent.ACTION_UP, cx + 10, cy + 40);
        assertEquals(cx + 10, item.getX(), 1e-3);
        assertEquals(cy, item.getY(), 1e-3);
        // Turned a quarter, the item is wider than tall: the hit test turns with it.
        float halfWidth = (item.getRight() - item.getLeft()) / 2;
        float halfHeight = (item.getBottom() - item.getTop()) / 2;
        // With rotation π/2, a horizontal offset d from the centre becomes a local vertical offset
        // d. The point is inside when d is at most the half height.
        tap(cx + 10 + (halfWidth + halfHeight) / 2, cy);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // A vertical offset d becomes a local horizontal offset d, which lies beyond the half
        // width. The test relies on the unturned height being greater than the width, so d falls
        // between the two halves.
        tap(cx + 10, cy + (halfWidth + halfHeight) / 2);
        assertEquals(View.GONE, controls.getVisibility());
    }

    @Test
    public void editControlsReorderCloseAndDelete() throws Exception {
        open();
        editor.addHair(hair(1));
        editor.addHair(hair(2));
        // The hair added last is on top at the centre.
        MultiTouchItem b = tap(cx, cy);
        StartApp.click(editor, "Backward");
        StartApp.click(editor, "Forward");
        // Backward then Forward must return b to the top.
        assertSame(b, tap(cx, cy));
        StartApp.click(editor, "Backward");
        StartApp.click(editor, "Backward");
        // With b moved back twice, the tap at the centre must reach a different item.
        MultiTouchItem a = tap(cx, cy);
        assertNotSame(a, b);
        StartApp.click(editor, "Forward");
        assertSame(a, tap(cx, cy));
        // Close must hide the controls without removing the item.
        StartApp.click(editor, "Close");
        assertEquals(View.GONE, controls.getVisibility());
        tap(cx, cy);
        StartApp.click(editor, "Delete");
        assertEquals(View.GONE, controls.getVisibility());
        // The deleted item, still the last hit, stays out of the draw order.
        canvas.bringForward(canvas.getCurrentSelectedImg());
        assertSame(b, tap(cx, cy));
        // Once b is also removed through the view, the tap at the centre must select nothing.
        canvas.removeItem(b);
        tap(cx, cy);
        assertEquals(View.GONE, controls.getVisibility());
    }

    /** Whether the dashed outline's top left corner is drawn at this item's. */
    private boolean outlined(MultiTouchItem item) {
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));
        // The pixel 4 left and 5 above the item's rounded top-left corner must be exactly
        // Color.BLUE.
        return shown.getPixel(Math.round(item.getLeft()) - 4, Math.round(item.getTop()) - 5) == Color.BLUE;
    }

    @Test
    public void theOutlineStaysOnTheItemMovedInTheDrawOrder() throws Exception {
        open();
        editor.addHair(hair(1));
        MultiTouchItem a = tap(cx, cy);
        touch(MotionEvent.ACTION_DOWN, cx, cy);
        // Moving a 100 px to the left keeps it clear of b, which is added next at the centre.
        touch(MotionEvent.ACTION_MOVE, cx - 100, cy);
        touch(MotionEvent.ACTION_UP, cx - 100, cy);
        editor.addHair(hair(2));
        MultiTouchItem b = tap(cx, cy);
        assertTrue(outlined(b));
        StartApp.click(editor, "Backward");
        assertTrue(outlined(b));
        assertFalse(outlined(a));
        StartApp.click(editor, "Forward");
        assertTrue(outlined(b));
    }

    @Test
    public void colourSliderTintsTheSelectedItem() throws Exception {
        open();
        View slider = editor.findViewById(R.id.colorSlider);
        // Touching the slider with nothing selected must not tint the hair added afterwards.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        editor.addHair(hair(3));
        PhotoItem item = (PhotoItem) tap(cx, cy);
        assertNull(item.getDrawable().getColorFilter());
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The same touch with the item selected must set this exact colour with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(0xFFF44336, PorterDuff.Mode.SRC_ATOP),
                item.getDrawable().getColorFilter());
    }

    private void pickFromGallery(Uri uri) {
        StartApp.click(editor, "Photo");
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        // The editor's gallery pick must use request code 10.
        assertEquals(10, pick.requestCode);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void addsGalleryPhotosFromTheMediaStoreAndFromAnotherProvider() throws Exception {
        open();
        pickFromGallery(TestMediaProvider.add(StartApp.writePng(new File(cache(), "g.png"), 200, 100, Color.BLUE)));
        assertEquals(200, photoAtCentre().getWidth());

        Uri other = Uri.parse("content://com.other.photos/1");
        // The uri belongs to an authority other than "media", and the resolver shadow serves the
        // stream for it.
        shadowOf(editor.getContentResolver()).registerInputStream(other,
                new FileInputStream(StartApp.writePng(new File(cache(), "o.png"), 120, 60, Color.RED)));
        pickFromGallery(other);
        assertEquals(120, photoAtCentre().getWidth());

        // A picked record whose file isn't an image adds nothing, and the canvas still draws.
        File junk = new File(cache(), "junk.png");
        // The two bytes are not an image, so decoding fails.
        Files.write(junk.toPath(), new byte[] {1, 2});
        pickFromGallery(TestMediaProvider.add(junk));
        // Drawing after the failed pick must not throw.
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cameraAsksFirstToastsADenialAndAddsTheTakenPhoto() throws Exception {
        open();
        StartApp.click(editor, "Camera");
        // button1 is the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1024, shadowOf(editor).getLastRequestedPermission().requestCode);
        editor.onRequestPermissionsResult(1024, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("CAMERA permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        StartApp.click(editor, "Camera");
        ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera request code is 100. The thumbnail in the "data" extra must be used as the
        // very same bitmap.
        assertEquals(100, camera.requestCode);
        Bitmap shot = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        assertSame(shot, photoAtCentre());
    }

    private static File savedFolder() {
        // Saved pictures go into DCIM/HairStyle.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "HairStyle");
    }

    @Test
    public void saveWritesTheCanvasWithoutOutlineAsPngIntoDcimAndCloses() throws Exception {
        open();
        editor.addHair(hair(4));
        tap(cx, cy);
        StartApp.click(editor, "Save");
        // Saving completes later on, and the editor finishes after it.
        StartApp.waitFor(editor::isFinishing);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        File[] saved = savedFolder().listFiles();
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(canvas.getWidth(), png.getWidth());
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                // The item was selected by the tap before saving, yet no pixel may be the pure
                // blue of the outline.
                assertTrue(png.getPixel(x, y) != 0xff0000ff);
            }
        }
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        // The first broadcast must be a media scan of the saved file.
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void aFailedSaveSaysSoAndCloses() throws Exception {
        open();
        savedFolder().getParentFile().mkdirs();
        // A plain file named HairStyle where the folder should be makes saving fail.
        savedFolder().createNewFile();
        StartApp.click(editor, "Save");
        StartApp.waitFor(editor::isFinishing);
        assertEquals("Can't save image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesTheEditor() throws Exception {
        open();
        StartApp.click(editor, "Back");
        assertTrue(editor.isFinishing());
    }
}
