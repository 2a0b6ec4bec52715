/*
 * Drives LF_CropActivity under Robolectric with native graphics, so real bitmap pixels can be
 * checked. setUp writes the two-colour photo to a temporary PNG, starts the activity with its Uri,
 * waits until the view holds the photo, and traces an outline. Each test then clicks the
 * activity's buttons or touches the view. It checks the toasts, view visibility, pixels, the image
 * matrix and the intents that were started. TestHelp.waitFor and idle give results that arrive
 * later time to appear.
 */
package com.velnovel.angelwings;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import lf.commonUse.LF_Common;
import lf.java.LF_CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The crop screen as a user drives it, on a 100 by 100 photo (left half red, right half blue) with an outline traced. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LF_CropActivityTest {
    ActivityController<LF_CropActivity> c;
    LF_CropActivity a;
    LF_CropImageView v;

    @Before
    public void setUp() throws Exception {
        int[] px = new int[100 * 100];
        // i % 100 is the column, so columns 0..49 are red and 50..99 blue. Index 250, for example,
        // is column 50 and therefore blue.
        for (int i = 0; i < px.length; i++) px[i] = i % 100 < 50 ? Color.RED : Color.BLUE;
        File f = File.createTempFile("photo", ".png");
        Bitmap.createBitmap(px, 100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        c = Robolectric.buildActivity(LF_CropActivity.class, new Intent().putExtra("imageUri", Uri.fromFile(f))).setup();
        a = c.get();
        v = a.imageView;
        TestHelp.waitFor(() -> v.source != null);
        // Traces the outline of the square 20..80.
        touch(ACTION_DOWN, 20, 20);
        // Each pair is its own MOVE event, so the outline's corners are (20,20), (80,20), (80,80)
        // and (20,80).
        touch(ACTION_MOVE, 80, 20, 80, 80, 20, 80);
        touch(ACTION_UP, 20, 80);
    }

    /** Touches the crop view at each pair of the photo's coordinates, mapped to the screen. */
    private void touch(int action, float... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            float[] p = {xy[i], xy[i + 1]};
            // Mapping through the current matrix makes the event hit the given photo pixel at any
            // zoom. At scale 4 shifted down 100, photo point (20,20) lands at (80,180).
            v.getImageMatrix().mapPoints(p);
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
        }
    }

    @Test
    public void cropNeedsAPhotoAndAnOutlineAndResetClearsTheOutline() {
        // This Uri names no existing file, so this second activity has no photo.
        Intent missing = new Intent().putExtra("imageUri", Uri.fromFile(new File("missing.png")));
        Robolectric.buildActivity(LF_CropActivity.class, missing).setup().get().btnCrop.performClick();
        assertEquals("Please choose a photo", ShadowToast.getTextOfLatestToast());

        // Reset leaves the photo but clears the traced outline, which triggers the second message.
        a.btnReset.performClick();
        a.btnCrop.performClick();
        assertEquals("Please select an area", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tracingShowsAMagnifierAndCropKeepsOnlyTheTracedArea() {
        assertEquals(View.INVISIBLE, v.previewTray.getVisibility());
        // While an outline exists, this touch only adds a point at the outline's current last
        // point.
        touch(ACTION_DOWN, 20, 80);
        assertEquals(View.VISIBLE, v.previewTray.getVisibility());
        touch(ACTION_UP, 20, 80);
        assertEquals(View.INVISIBLE, v.previewTray.getVisibility());
        a.btnCrop.performClick();

        // (30,50) and (70,50) lie inside the outline on the red and blue sides. (10,50) is left of
        // the outline and (50,90) is below it.
        assertEquals(Color.RED, v.cropped.getPixel(30, 50));
        assertEquals(Color.BLUE, v.cropped.getPixel(70, 50));
        assertEquals(0, v.cropped.getPixel(10, 50));
        assertEquals(0, v.cropped.getPixel(50, 90));
        assertEquals(View.VISIBLE, a.afterEdit.getVisibility());
        assertEquals(View.INVISIBLE, a.buttons.getVisibility());
    }

    @Test
    public void zoomPansAndPinchesThroughTheImageMatrix() {
        // After the crop, one finger pans the image.
        a.btnCrop.performClick();
        Matrix before = new Matrix(v.getImageMatrix());
        touch(ACTION_DOWN, 50, 50);
        touch(ACTION_MOVE, 60, 50);
        // After the pan, photo point (50,50) sits where (60,50) sat before.
        float[] p = {50, 50}, q = {60, 50};
        v.getImageMatrix().mapPoints(p);
        before.mapPoints(q);
        assertEquals(q[0], p[0], 0.01);

        PointerCoords c0 = new PointerCoords(), c1 = new PointerCoords();
        // The fingers start 50 apart. Pointer index 1 sits in the action's index bits, and because
        // the finger count changed, this event is only recorded.
        c0.x = 100; c0.y = c1.y = 100; c1.x = 150;
        PointerCoords[] cs = {c0, c1};
        float scale = v.getImageMatrix().mapRadius(1);
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_POINTER_DOWN | 1 << 8, 2, new int[]{0, 1}, cs, 0, 1, 1, 0, 0, 0, 0));
        // Moving the second finger to 200 makes the distance 100, twice 50, so mapRadius(1), which
        // reads the scale, should double.
        c1.x = 200;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, ACTION_MOVE, 2, new int[]{0, 1}, cs, 0, 1, 1, 0, 0, 0, 0));
        assertEquals(2 * scale, v.getImageMatrix().mapRadius(1), 0.01);
    }

    @Test
    public void wipeClearsUndoRestoresAndDrawRestoresTheWipedPixels() {
        a.btnCrop.performClick();
        a.btnWipe.performClick();
        // The stroke runs along row 50 through both the red and the blue half.
        touch(ACTION_DOWN, 30, 50);
        touch(ACTION_MOVE, 70, 50);
        touch(ACTION_UP, 70, 50);
        assertEquals(0, v.cropped.getPixel(30, 50));
        assertEquals(0, v.cropped.getPixel(70, 50));

        // Undo drops that stroke and rebuilds the bitmap without it.
        a.btnUndo.performClick();
        assertEquals(Color.RED, v.cropped.getPixel(30, 50));
        assertEquals(Color.BLUE, v.cropped.getPixel(70, 50));

        touch(ACTION_DOWN, 30, 50);
        touch(ACTION_MOVE, 70, 50);
        touch(ACTION_UP, 70, 50);
        // Wiped again, then drawn over.
        a.btnDraw.performClick();
        // A draw stroke paints the source's own pixels back along the same row.
        touch(ACTION_DOWN, 30, 50);
        touch(ACTION_MOVE, 70, 50);
        touch(ACTION_UP, 70, 50);
        assertEquals(Color.RED, v.cropped.getPixel(30, 50));
        assertEquals(Color.BLUE, v.cropped.getPixel(70, 50));
    }

    @Test
    public void featherSoftensTheEdgeAndBackStepsOneStageBack() throws Exception {
        a.btnCrop.performClick();
        // Moves on to the feather stage.
        a.btnDoneFinal.performClick();
        a.featherSeekBar.setProgress(40);
        // Three pixels inside the edge: partly transparent, neither 0 nor 255.
        BooleanSupplier soft = () -> Color.alpha(v.cropped.getPixel(23, 50)) % 255 != 0;
        TestHelp.waitFor(soft);
        assertTrue(soft.getAsBoolean());

        // Each back press steps one stage: from feather to edit with the hard edge again, from
        // edit to the crop stage, and from crop to LF_MainActivity, finishing this one.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.afterEdit.getVisibility());
        assertEquals(Color.RED, v.cropped.getPixel(23, 50));
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.buttons.getVisibility());
        assertTrue(v.crop);
        a.onBackPressed();
        assertEquals(LF_MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Pausing must release the wake lock.
        c.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void doneHandsTheCutOutThroughTheBannerToTheVideoScreen() {
        a.btnCrop.performClick();
        a.btnDoneFinal.performClick();
        a.btnDone.performClick();
        Intent banner = shadowOf(a).getNextStartedActivity();
        float[] centre = {50, 50};
        // The outline's bounds are 20..80, so its centre is photo point (50,50), mapped to the
        // screen.
        v.getImageMatrix().mapPoints(centre);
        assertEquals(centre[0], banner.getFloatExtra("fx", 0), 0.5);
        assertEquals(centre[1], banner.getFloatExtra("fy", 0), 0.5);

        Activity b = Robolectric.buildActivity(LF_SetBackgroundBannerActivity.class, banner).setup().get();
        // Idling runs the banner's posted positioning before the click.
        TestHelp.idle();
        b.findViewById(R.id.btn_next).performClick();
        Bitmap image = LF_Common.videoAnimationImage;
        int w = image.getWidth(), h = image.getHeight();
        // Points 20 pixels either side of the centre fall in the red and blue halves. The corners
        // lie outside the cut-out and stay transparent.
        assertEquals(Color.RED, image.getPixel(w / 2 - 20, h / 2));
        assertEquals(Color.BLUE, image.getPixel(w / 2 + 20, h / 2));
        assertEquals(0, image.getPixel(0, 0));
        assertEquals(0, image.getPixel(w - 1, h - 1));
        assertEquals(LF_VideoBackgroundActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoButtonLoadsAPhotoChosenFromTheLibrary() throws Exception {
        a.findViewById(R.id.btn_photo).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Choose from Library", dialog.getItems()[1].toString());
        dialog.clickOnItem(1);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        // The chooser wraps the GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        Bitmap old = v.source;
        // A cancelled result leaves the very same bitmap object in place.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        TestHelp.idle();
        assertSame(old, v.source);

        File f = File.createTempFile("other", ".png");
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(f));
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        // The new 60 by 40 photo replaces source, and loading it clears startCrop.
        TestHelp.waitFor(() -> v.source.getWidth() == 60);
        assertEquals(40, v.source.getHeight());
        assertNull(v.startCrop);
    }
}
