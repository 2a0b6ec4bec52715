/*
 * Walks the start screen's two buttons under Robolectric: start must ask the system for any image
 * through ACTION_GET_CONTENT, and my work must open the gallery screen. Results are fed back with
 * the pick intent itself, as the picker would return them.
 */
package com.velnovel.angelwings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LF_MainActivityTest {

    @Test
    public void startPicksAPhotoForTheCropScreenAndMyWorkOpensTheGallery() {
        LF_MainActivity main = Robolectric.setupActivity(LF_MainActivity.class);
        ShadowActivity shadow = shadowOf(main);

        main.findViewById(R.id.btn_start).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // A cancel with no data must start nothing; only an OK result carrying a Uri opens the
        // crop screen, with that Uri in imageUri.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        Uri photo = Uri.parse("file:///sdcard/photo.png");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadow.getNextStartedActivity();
        assertEquals(LF_CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra("imageUri"));

        main.findViewById(R.id.btn_my_work).performClick();
        assertEquals(LF_View_Image.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}
