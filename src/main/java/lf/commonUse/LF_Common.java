package lf.commonUse;

import android.graphics.Bitmap;

/**
 * Values handed from one screen to the next.
 */
public class LF_Common {

    /**
     * The cut-out picture that LF_SetBackgroundBannerActivity sets and LF_VideoBackgroundActivity
     * lays over the clip.
     */
    public static Bitmap videoAnimationImage;
}
