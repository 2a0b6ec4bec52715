/*
 * Records in two calls. startRecording configures a MediaRecorder for H.264 at the display's full
 * pixel size, then points a mirroring virtual display of the projection at the recorder's input
 * surface. releaseEncoders takes it all down and clears the fields. mMediaProjection must be set
 * by the caller before each startRecording, which uses it without a null check; releaseEncoders
 * stops and nulls it, so every recording needs a new projection.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Records the screen, mirrored by mMediaProjection onto a virtual display, into a new .mp4 file in
 * LF_VideoBackgroundActivity.myDirectory.
 */
public class LF_ScreenRecorder {

    public MediaProjection mMediaProjection;
    private Activity activity;
    MediaRecorder mMediaRecorder;
    private VirtualDisplay mVirtualDisplay;

    public LF_ScreenRecorder(Activity activity) {
        this.activity = activity;
    }

    /**
     * The file is named from LF_VideoBackgroundActivity.randomVideo, which save() renews for each
     * recording.
     */
    public void startRecording() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics gives the whole display including system bars. On a 1080 by 2400 screen,
        // for example, the recorder and the virtual display both use 1080 by 2400.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        File file = new File(LF_VideoBackgroundActivity.myDirectory,
                "Video_" + LF_VideoBackgroundActivity.randomVideo + ".mp4");
        mMediaRecorder = new MediaRecorder();
        // The calls keep the order MediaRecorder requires: the source, then the output format,
        // then the encoder and its settings, then the output file, all before prepare.
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setVideoSize(metrics.widthPixels, metrics.heightPixels);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.setVideoEncodingBitRate(6000000);
        mMediaRecorder.setOutputFile(file.getAbsolutePath());
        try {
            // On a failed prepare the recorder is released and nulled, and the method returns
            // before the projection is touched. releaseEncoders then finds no recorder to stop.
            mMediaRecorder.prepare();
        } catch (IOException e) {
            Log.e("LF_ScreenRecorder", "prepare failed", e);
            mMediaRecorder.release();
            mMediaRecorder = null;
            return;
        }
        // Android 14 and later refuse a virtual display to a projection without a callback.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
        }, null);
        // AUTO_MIRROR copies the default display's content onto this virtual display. Because its
        // surface is the recorder's input, the screen is what gets encoded.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("LF_ScreenRecorder",
                metrics.widthPixels, metrics.heightPixels, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        mMediaRecorder.start();
    }

    /** Stops and releases everything, so the file is complete; a second call does nothing. */
    public void releaseEncoders() {
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVirtualDisplay != null) {
            mVirtualDisplay.release();
            mVirtualDisplay = null;
        }
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }
}
