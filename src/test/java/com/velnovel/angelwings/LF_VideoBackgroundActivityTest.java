/*
 * Drives the video background screen under Robolectric's native graphics, so bitmaps drawn by the
 * collage view hold real pixels. Each test gets a fresh screen through the kept controller c,
 * touch turns flat coordinate pairs into multi-pointer events, and after moves the paused main
 * looper's clock. The tests cover clip choice, opacity, the back dialog, image gestures, painting
 * with undo and redo, and screen-capture recording.
 */
package com.velnovel.angelwings;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lf.commonUse.LF_Common;
import lf.customView.LF_CollageViewMaker;
import lf.customView.LF_HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPowerManager;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class LF_VideoBackgroundActivityTest {

    /**
     * Kept so tests can pause, resume, stop and restart the screen around results, as askToRecord
     * does.
     */
    ActivityController<LF_VideoBackgroundActivity> c;
    LF_VideoBackgroundActivity a;

    @Before
    public void open() {
        // Filled before setup; the gesture tests read the collage view's first image straight
        // after, so an image must already be there.
        LF_Common.videoAnimationImage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        c = Robolectric.buildActivity(LF_VideoBackgroundActivity.class).setup();
        a = c.get();
        TestHelp.idle();
    }

    /** Sends one event with the given pointers (x, y, x, y...) to v. */
    static void touch(View v, int action, float... xy) {
        // A trailing odd value is dropped, so touch(v, a, 1, 2, 3) sends one pointer at (1, 2);
        // pointer ids equal their indices.
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * The idle lets the dialog the click posted show before the latest one is fetched.
     */
    static Dialog dialogAfter(View button) {
        button.performClick();
        TestHelp.idle();
        return ShadowDialog.getLatestDialog();
    }

    String clip(int raw) {
        return "android.resource://" + a.getPackageName() + "/" + raw;
    }

    @Test
    public void thumbnailPicksClipBarSetsOpacityBackAsksFirst() {
        VideoView video = a.findViewById(R.id.screen_view_anim);
        assertEquals(clip(R.raw.video1), shadowOf(video).getVideoURIString());
        LF_HorizontalListView hlv = a.findViewById(R.id.hlv);
        assertEquals(8, hlv.getCount());
        // Scrolled there first: a tap off the centre starts a fling that never ends on a paused clock.
        hlv.setSelection(3);
        TestHelp.idle();
        // After setSelection(3) this is the fourth thumbnail; a down and an up 4 px inside its
        // left edge make a tap that switches the clip to video4.
        View fourth = hlv.getSelectedView();
        touch(hlv, ACTION_DOWN, fourth.getLeft() + 4, 20);
        touch(hlv, ACTION_UP, fourth.getLeft() + 4, 20);
        assertEquals(clip(R.raw.video4), shadowOf(video).getVideoURIString());

        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(5);
        assertEquals(0.5f, a.findViewById(R.id.collageViewMaker).getAlpha(), 0);

        // Back asks first: No closes the dialog and keeps the screen; a second Back followed by
        // Yes finishes it.
        Dialog d = dialogAfter(a.findViewById(R.id.back_vbg));
        d.findViewById(R.id.img_btn_no).performClick();
        assertFalse(d.isShowing() || a.isFinishing());
        dialogAfter(a.findViewById(R.id.back_vbg)).findViewById(R.id.img_btn_yes).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void fingersMoveScaleAndTurnThePictureOnly() {
        LF_CollageViewMaker v = a.findViewById(R.id.collageViewMaker);
        LF_CollageViewMaker.Img img = v.mImages.get(0);
        float x = img.getCenterX(), y = img.getCenterY();
        // A drag from (5, 5) misses the picture and leaves it still; one starting on its centre
        // moves it by the finger's offset, (30, 20).
        touch(v, ACTION_DOWN, 5, 5);
        touch(v, ACTION_MOVE, 45, 45);
        touch(v, ACTION_UP, 45, 45);
        assertEquals(x, img.getCenterX(), 0);
        touch(v, ACTION_DOWN, x, y);
        touch(v, ACTION_MOVE, x + 30, y + 20);
        touch(v, ACTION_UP, x + 30, y + 20);
        assertEquals(x + 30, img.getCenterX(), 0.01);
        assertEquals(y + 20, img.getCenterY(), 0.01);

        x += 30;
        y += 20;
        touch(v, ACTION_DOWN, x - 20, y);
        // The index 1 shifted into the action bits marks the second finger going down, 40 px from
        // the first and centred on the picture.
        touch(v, ACTION_POINTER_DOWN | 1 << ACTION_POINTER_INDEX_SHIFT, x - 20, y, x + 20, y);
        // The span doubles from 40 to 80 px, and the scale must reach 2.2.
        touch(v, ACTION_MOVE, x - 40, y, x + 40, y);
        assertEquals(2.2f, img.getScaleX(), 0.01);
        // Turning the pair from horizontal to vertical about the same midpoint gives an angle of
        // π/2 and leaves the centre's y unchanged.
        touch(v, ACTION_MOVE, x, y - 40, x, y + 40);
        assertEquals(Math.PI / 2, img.getAngle(), 0.01);
        assertEquals(y, img.getCenterY(), 0.01);
    }

    @Test
    @Config(qualifiers = "w1080dp-h1920dp")
    public void aDragReachesTheFarSideOfALargeScreen() {
        LF_CollageViewMaker v = a.findViewById(R.id.collageViewMaker);
        LF_CollageViewMaker.Img img = v.mImages.get(0);
        touch(v, ACTION_DOWN, img.getCenterX(), img.getCenterY());
        touch(v, ACTION_MOVE, 1000, img.getCenterY());
        assertEquals(1000, img.getCenterX(), 0.01);
    }

    @Test
    public void strokesUndoRedoAndDeleteTheTouchedImage() {
        LF_CollageViewMaker v = new LF_CollageViewMaker(a);
        v.layout(0, 0, 320, 320);
        LF_CollageViewMaker.PaintColor = Color.RED;
        // PaintColor and the flag are static; flag 2 makes touches paint, and it is set back to 1
        // before the assertion so a failure cannot leave it set.
        LF_CollageViewMaker.setOnTouchPaintFLAG(2);
        touch(v, ACTION_DOWN, 20, 50);
        touch(v, ACTION_MOVE, 100, 50);
        touch(v, ACTION_UP, 180, 50);
        int[] seen = new int[3];
        for (int i = 0; i < 3; i++) {
            if (i == 1) v.onClickUndo();
            if (i == 2) v.onClickRedo();
            // Each pass draws into a new transparent bitmap, so pixel (60, 50), on the stroke
            // along y 50, reads red, then 0 after undo, then red after redo.
            Bitmap b = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
            v.draw(new android.graphics.Canvas(b));
            seen[i] = b.getPixel(60, 50);
        }
        LF_CollageViewMaker.setOnTouchPaintFLAG(1);
        assertArrayEquals(new int[] {Color.RED, 0, Color.RED}, seen);

        v.loadImages(a, LF_Common.videoAnimationImage, false);
        LF_CollageViewMaker.Img img = v.mImages.get(0);
        touch(v, ACTION_DOWN, 5, 5);
        assertEquals(1, v.deleteSelectedImage());
        touch(v, ACTION_DOWN, img.getCenterX(), img.getCenterY());
        assertEquals(0, v.deleteSelectedImage());
    }

    /** Save, a length, and the screen-capture answer, as the permission screen pauses this one. */
    Intent askToRecord(int result, Intent data) {
        // The started intent must name the same component as the system's screen-capture intent;
        // it is returned for callers that need it.
        dialogAfter(a.findViewById(R.id.save)).findViewById(R.id.img_btn_five).performClick();
        Intent perm = shadowOf(a).getNextStartedActivity();
        MediaProjectionManager mpm = a.getSystemService(MediaProjectionManager.class);
        assertEquals(mpm.createScreenCaptureIntent().getComponent(), perm.getComponent());
        c.pause();
        shadowOf(a).receiveResult(perm, result, data);
        c.resume();
        return perm;
    }

    /**
     * Advances the paused main looper's clock and runs every task that falls due.
     */
    void after(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    int[] bars() {
        return new int[] {a.findViewById(R.id.headerLayout).getVisibility(),
            a.findViewById(R.id.seekBar).getVisibility(), a.findViewById(R.id.hlv).getVisibility(),
            a.findViewById(R.id.countDown).getVisibility(), a.findViewById(R.id.bottomrel).getVisibility()};
    }

    @Test
    public void grantedCaptureRecordsForTheLengthThenSaveScreenPlaysNewest() throws Exception {
        List<String> calls = new ArrayList<>();
        // The proxy records each called method's name and answers true for boolean methods, 0 for
        // int ones and null otherwise.
        IMediaProjection p = (IMediaProjection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IMediaProjection.class}, (o, m, args) -> {
                    calls.add(m.getName());
                    Class<?> t = m.getReturnType();
                    return t == boolean.class ? (Object) true : t == int.class ? (Object) 0 : null;
                });
        // Attached under the interface's descriptor, the Binder yields the proxy as its local
        // interface, so the projection built from the extra calls it directly.
        Binder b = new Binder();
        b.attachInterface(p, IMediaProjection.Stub.DESCRIPTOR);
        askToRecord(Activity.RESULT_OK, new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, b));
        // One second on, recording runs: header, seek bar and list hidden, countdown shown, bottom
        // bar gone.
        after(1);
        int in = View.INVISIBLE;
        assertArrayEquals(new int[] {in, in, in, View.VISIBLE, View.GONE}, bars());
        TextView timer = a.findViewById(R.id.countDown);
        ShadowMediaRecorder rec = shadowOf(a.screenRecorder.mMediaRecorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        assertEquals(new File(LF_VideoBackgroundActivity.myDirectory,
                "Video_" + LF_VideoBackgroundActivity.randomVideo + ".mp4").getPath(), rec.getOutputPath());
        DisplayManager dm = a.getSystemService(DisplayManager.class);
        // The second display is the recorder's virtual display; it goes away when recording stops.
        assertEquals(2, dm.getDisplays().length);
        after(2);
        assertEquals("00:03", timer.getText().toString());
        // Tapping the countdown stops early and releases the recorder, but the save screen only
        // starts later.
        timer.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        assertEquals(1, dm.getDisplays().length);
        assertNull(shadowOf(a).getNextStartedActivity());

        after(4); // the countdown releases again, which must do nothing
        Intent saved = shadowOf(a).getNextStartedActivity();
        assertEquals(LF_SaveVideoActivity.class.getName(), saved.getComponent().getClassName());
        // The projection is stopped once, despite the second release.
        assertEquals(1, Collections.frequency(calls, "stop"));

        // The save screen must play the most recently modified file: newer, set to
        // 1,100,000,000,000 ms, beats older at 1,000,000,000,000.
        File newer = new File(LF_VideoBackgroundActivity.myDirectory, "a.mp4");
        File older = new File(LF_VideoBackgroundActivity.myDirectory, "b.mp4");
        assertTrue(newer.createNewFile() && older.createNewFile());
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(1_100_000_000_000L);
        LF_SaveVideoActivity s = Robolectric.buildActivity(LF_SaveVideoActivity.class, saved).setup().get();
        assertEquals(Uri.fromFile(newer).toString(),
                shadowOf((VideoView) s.findViewById(R.id.videoView)).getVideoURIString());
        s.findViewById(R.id.img_my_work).performClick();
        assertEquals(LF_View_Image.class.getName(),
                shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // Back from the save screen: the controls, the save button's bar among them, are back.
        c.pause().stop().restart().resume();
        int vis = View.VISIBLE;
        assertArrayEquals(new int[] {vis, vis, vis, View.INVISIBLE, vis}, bars());
    }

    @Test
    public void refusedCaptureBringsTheControlsBack() {
        // A refusal hides the header at once; one second later all five bars are visible again.
        askToRecord(Activity.RESULT_CANCELED, null);
        assertEquals(View.INVISIBLE, bars()[0]);
        after(1);
        int vis = View.VISIBLE;
        assertArrayEquals(new int[] {vis, vis, vis, vis, vis}, bars());
        // Pausing must leave the wake lock released.
        c.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
