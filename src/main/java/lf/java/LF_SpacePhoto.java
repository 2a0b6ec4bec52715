package lf.java;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A simple class which contains a path to its photo.
 */
public class LF_SpacePhoto implements Parcelable {

    /**
     * A parcelable creator for LF_SpacePhoto
     */
    public static final Parcelable.Creator<LF_SpacePhoto> CREATOR = new PhotoCreator();

    private String mUrl;

    public LF_SpacePhoto(String mUrl) {
        this.mUrl = mUrl;
    }

    protected LF_SpacePhoto(Parcel in) {
        mUrl = in.readString();
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    /**
     * Returns an array of all the photos in /SDCARD/Background Changer/*. Photos are filled in
     * from the end of the array; any folder in that path leaves a null entry at its start.
     * @return All LF_SpacePhotos in /SDCARD/Background Changer/*.
     */
    public static LF_SpacePhoto[] getSpacePhotos() {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Background Changer";
        File folder = new File(dirPath);
        // A folder that is missing or can't be read lists as null and gives no photos. The array
        // is sized by all entries, folders included.
        File[] files = folder.listFiles();
        if (files == null) return new LF_SpacePhoto[0];
        LF_SpacePhoto[] photos = new LF_SpacePhoto[files.length];
        int i = photos.length;
        for (File fileEntry : files) {
            if(fileEntry.isFile()) {
                // Fills from the end: three files and one folder give length 4, with files at 3,
                // 2, 1 and null at 0.
                photos[--i] = new LF_SpacePhoto(dirPath + "/" + fileEntry.getName());
            }
        }
        return photos;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only mUrl is written; the Parcel constructor must read back the same fields in the same
        // order.
        dest.writeString(mUrl);
    }

    /**
     * A parcelable creater for LF_SpacePhoto.
     */
    static class PhotoCreator implements Creator<LF_SpacePhoto> {

        @Override
        public LF_SpacePhoto createFromParcel(Parcel source) {
            return new LF_SpacePhoto(source);
        }

        @Override
        public LF_SpacePhoto[] newArray(int size) {
            return new LF_SpacePhoto[size];
        }
    }
}
