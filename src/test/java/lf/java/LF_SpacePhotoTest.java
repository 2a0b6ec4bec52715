/*
 * Checks that LF_SpacePhoto lists the Background Changer folder in external storage, giving three
 * entries for two files and a subfolder with the first null, and that a parcel round trip keeps
 * the path.
 */
package lf.java;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import android.os.Parcel;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LF_SpacePhotoTest {

    @Test
    public void listsTheFilesOfTheFolderFromTheEndAndLeavesFoldersNull() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Background Changer");
        // Before the folder exists the list is empty.
        assertEquals(0, LF_SpacePhoto.getSpacePhotos().length);
        new File(folder, "sub").mkdirs();
        new File(folder, "one.png").createNewFile();
        new File(folder, "two.png").createNewFile();

        LF_SpacePhoto[] photos = LF_SpacePhoto.getSpacePhotos();
        assertEquals(3, photos.length);
        assertNull(photos[0]);
        // Compared as sets, since the order the two files are listed in is not fixed.
        assertEquals(new HashSet<>(Arrays.asList(folder + "/one.png", folder + "/two.png")),
                new HashSet<>(Arrays.asList(photos[1].getUrl(), photos[2].getUrl())));
    }

    @Test
    public void aParcelKeepsThePath() {
        Parcel parcel = Parcel.obtain();
        new LF_SpacePhoto("/sdcard/a.png").writeToParcel(parcel, 0);
        // Rewinding to 0 lets CREATOR read from the start of what was written.
        parcel.setDataPosition(0);
        assertEquals("/sdcard/a.png", LF_SpacePhoto.CREATOR.createFromParcel(parcel).getUrl());
    }
}
