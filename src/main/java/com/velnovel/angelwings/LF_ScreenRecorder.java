package com.velnovel.angelwings;

// SKELETON: to be replaced by the real recorder.
import android.app.Activity;
import android.media.projection.MediaProjection;

public class LF_ScreenRecorder {
    public MediaProjection mMediaProjection;
    public LF_ScreenRecorder(Activity activity) {}
    public void startRecording() {}
    public void releaseEncoders() {}
}
