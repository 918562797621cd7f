/*
 * Checks the controls that carry asset fonts and the press behaviour of HightlightButton. find
 * picks the first view in the window that shows a given text, and press sends one touch at (1, 1),
 * then idles the main looper so posted work runs. Typefaces are compared by identity, so a control
 * passes only if it holds the very instance TypefaceCache.loadTypeface returns for its asset path.
 */
package com.ht.hairstyle.styleview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ht.hairstyle.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StyleViewTest {

    private static View find(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Throws if no view shows the text.
        return views.get(0);
    }

    private static void press(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colour filter on the button's background shape (inside the theme's ripple). */
    private static ColorFilter shade(View button) {
        return ((LayerDrawable) button.getBackground()).getDrawable(0).getColorFilter();
    }

    @Test
    public void controlsShowTheirAssetFontsAndTheCacheKeepsNoFailedLoad() throws Exception {
        Activity launcher = StartApp.startLauncher();
        Object roboto = TypefaceCache.loadTypeface(launcher, "fonts/Roboto-Light.ttf");
        assertNotNull(roboto);
        assertSame(roboto, ((HightlightButton) find(launcher, "Pick a photo")).getTypeface());
        assertSame(roboto, ((CustomTextView) find(launcher, "Saved pictures")).getTypeface());
        Object bendigo = TypefaceCache.loadTypeface(launcher, "fonts/bendigo.ttf");
        assertNotNull(bendigo);
        assertSame(bendigo, new StyleButton(launcher).getTypeface());

        // Asked twice: a failed load gives null the second time as well, so nothing is kept for
        // the missing path that a later call could return.
        assertNull(TypefaceCache.loadTypeface(launcher, "fonts/missing.ttf"));
        assertNull(TypefaceCache.loadTypeface(launcher, "fonts/missing.ttf"));
    }

    @Test
    public void highlightButtonShadesWhilePressedAndDropsARapidSecondPress() throws Exception {
        Activity launcher = StartApp.startLauncher();
        View button = find(launcher, "Pick a photo");
        press(button, MotionEvent.ACTION_DOWN);
        assertNotNull(shade(button));
        press(button, MotionEvent.ACTION_UP);
        assertNull(shade(button));
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A second press straight after the first starts no activity, so the button drops it.
        press(button, MotionEvent.ACTION_DOWN);
        press(button, MotionEvent.ACTION_UP);
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
