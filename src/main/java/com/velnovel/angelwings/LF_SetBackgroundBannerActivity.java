/*
 * Sets up the cut-out once the frame has a size. It copies the crop screen's image matrix so the
 * zoom is kept, then shifts it so the outline's centre lands at the frame's centre. The next
 * button renders the whole frame into a bitmap, stores it in LF_Common.videoAnimationImage, and
 * only then opens LF_VideoBackgroundActivity.
 */
package com.velnovel.angelwings;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import lf.commonUse.LF_Common;

/**
 * Shows the cut-out from LF_CropActivity with the outline's centre (the extras "fx" and "fy") at
 * the centre of a transparent frame. Next hands what the frame shows on to
 * LF_VideoBackgroundActivity; back returns to the crop screen.
 */
public class LF_SetBackgroundBannerActivity extends Activity implements View.OnClickListener {

    FrameLayout frame;
    ImageView picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_set_background_banner);
        frame = (FrameLayout) findViewById(R.id.banner_frame);
        picture = (ImageView) findViewById(R.id.banner_picture);
        picture.setImageBitmap(LF_CropActivity.finalCropped);
        findViewById(R.id.btn_next).setOnClickListener(this);
        // Runs once the frame is laid out and its centre is known.
        frame.post(new Runnable() {
            @Override
            public void run() {
                // postTranslate moves the point (fx, fy) onto the frame's centre. For a 400 by 600
                // frame with fx 120 and fy 200, the shift is (80, 100).
                Matrix matrix = new Matrix(LF_CropActivity.matrix);
                matrix.postTranslate(frame.getWidth() / 2f - getIntent().getFloatExtra("fx", 0),
                        frame.getHeight() / 2f - getIntent().getFloatExtra("fy", 0));
                picture.setImageMatrix(matrix);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // A new ARGB_8888 bitmap is fully transparent, so everything around the cut-out keeps
        // alpha 0. The frame must be laid out first, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(bitmap));
        LF_Common.videoAnimationImage = bitmap;
        startActivity(new Intent(this, LF_VideoBackgroundActivity.class));
    }
}
