/*
 * Checks the saved-work gallery and the single-work screen against three empty videos in external
 * storage's Background Changer folder. Setup clears FileProvider's static root cache first, so
 * share Uris are built for this test's storage folder. The gallery test goes from list order to
 * the tapped item's extras; the item tests drive delete through its confirm dialog and share
 * through a chooser, then back navigation and the wake lock.
 */
package com.velnovel.angelwings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MyWorkTest {

    File oldest, middle, newest;

    @Before
    public void threeSavedVideos() throws Exception {
        // FileProvider keeps its roots in a static cache, which outlives each test's storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File folder = new File(Environment.getExternalStorageDirectory(), "Background Changer");
        folder.mkdirs();
        // Created in the order a, b, c but timed a oldest, b newest, c between, so neither name
        // nor creation order matches the newest-first list expected below.
        oldest = video(folder, "a.mp4", 1000000000000L);
        newest = video(folder, "b.mp4", 1000000300000L);
        middle = video(folder, "c.mp4", 1000000100000L);
    }

    /**
     * Writes an empty file and sets its modification time in milliseconds.
     */
    static File video(File folder, String name, long modified) throws Exception {
        File file = new File(folder, name);
        new FileOutputStream(file).close();
        file.setLastModified(modified);
        return file;
    }

    static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void galleryListsNewestFirstAndOpensTheTappedWork() {
        ActivityController<LF_View_Image> c = Robolectric.buildActivity(LF_View_Image.class).setup();
        LF_View_Image gallery = c.get();
        TestHelp.idle();
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), oldest.getPath()), LF_View_Image.arr_lst1);

        RecyclerView grid = gallery.findViewById(R.id.rcv_view_image);
        assertEquals(3, grid.getChildCount());
        // Tapping the second row opens the item screen with the path and with the position as the
        // string "1", not an int.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        assertEquals(LF_Item_MyWork.class.getName(), open.getComponent().getClassName());
        assertEquals(middle.getPath(), open.getStringExtra("filepath"));
        assertEquals("1", open.getStringExtra("position"));

        // Back goes to the start screen and finishes; pausing then must leave the wake lock
        // released.
        gallery.findViewById(R.id.img_back).performClick();
        assertEquals(LF_MainActivity.class.getName(), startedClass(gallery));
        assertTrue(gallery.isFinishing());
        c.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /**
     * Kept so a test can pause the item screen later.
     */
    ActivityController<LF_Item_MyWork> opened;

    LF_Item_MyWork openSecond() {
        // Builds the item screen with the same extras the gallery sends for the middle file.
        Intent intent = new Intent().putExtra("filepath", middle.getPath()).putExtra("position", "1");
        opened = Robolectric.buildActivity(LF_Item_MyWork.class, intent).setup();
        return opened.get();
    }

    Dialog askToDelete(LF_Item_MyWork item) {
        item.findViewById(R.id.delete_ll1).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheWork() {
        LF_Item_MyWork item = openSecond();
        // No must keep the file and the screen; Yes deletes only that file, reopens the gallery
        // and finishes.
        askToDelete(item).findViewById(R.id.img_btn_no).performClick();
        assertTrue(middle.exists());
        assertFalse(item.isFinishing());

        Dialog dialog = askToDelete(item);
        dialog.findViewById(R.id.img_btn_yes).performClick();
        assertFalse(middle.exists());
        assertTrue(newest.exists() && oldest.exists());
        assertEquals(LF_View_Image.class.getName(), startedClass(item));
        assertTrue(item.isFinishing());
    }

    @Test
    public void shareHandsOnAContentUriAndBackReturnsToTheGallery() {
        LF_Item_MyWork item = openSecond();
        item.findViewById(R.id.share_ll1).performClick();
        Intent chooser = shadowOf(item).getNextStartedActivity();
        // Share wraps an ACTION_SEND for video/mp4 in a chooser; the stream is a content Uri from
        // the app's FileProvider authority, whose path ends in the file's name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.velnovel.angelwings.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/c.mp4"));

        item.findViewById(R.id.img_back11).performClick();
        assertEquals(LF_View_Image.class.getName(), startedClass(item));
        assertTrue(item.isFinishing());
        opened.pause();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
