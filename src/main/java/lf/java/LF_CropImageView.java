/*
 * Every touch is mapped through the inverse of the image matrix, so realPath and the strokes on
 * realCanvas land on the right bitmap pixels at any zoom. path keeps the same outline in view
 * coordinates for drawing. Callers must set source, prView and previewTray, and before editing
 * also cropped with realCanvas drawing on it. They switch stages with crop, edit, draw and
 * enableZoom, and crop or edit win over zoom. init, initUndo and undo reset, snapshot and replay
 * the shared stroke lists.
 */
package lf.java;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Shows a photo through its image matrix. In the crop stage a finger traces the outline to cut
 * out; in the edit stage it draws strokes that restore (draw) or wipe the cut-out's pixels; in
 * zoom mode one finger pans and two pinch. While a finger is down in the crop or edit stage,
 * previewTray shows the spot under it enlarged.
 */
public class LF_CropImageView extends ImageView {

    public ImageView prView, fakePointer;
    public RelativeLayout previewTray;
    public DisplayMetrics metrics;
    public Paint circlePaint;
    public Bitmap fakeCircle, source, cropped, undoBitmap;
    /** The traced outline in the view's coordinates, and the same outline in the bitmap's. */
    public Path path = new Path(), realPath = new Path();
    public PointF startCrop;
    /** Bounds of the outline in the view's coordinates. */
    public float xMin, xMax, yMin, yMax;
    public Canvas realCanvas;
    public boolean crop, edit, draw, enableZoom;
    /** Strokes since the last crop, which undo drops one by one, and all strokes since the photo loaded. */
    public ArrayList<LF_MyPath> vector = new ArrayList<>(), allPath = new ArrayList<>();
    /** The stroke in progress, in the bitmap's coordinates; its paint is the brush. */
    public LF_MyPath myPath = new LF_MyPath();
    /** brushSize starts at brush_seek_bar's starting progress in lf_activity_crop. */
    public int featherValue, brushSize = 60;

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The zoom gesture's last midpoint, finger distance and finger count.
    private float lastX, lastY, lastDistance;
    private int lastCount;

    public LF_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        metrics = context.getResources().getDisplayMetrics();
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(Color.argb(160, 255, 64, 129));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * metrics.density);
        linePaint.setColor(Color.YELLOW);
    }

    /** Starts over with a new photo in source. */
    public void init(Context context) {
        // source must already be set, since fitScreen reads its size. If the view has no size yet,
        // onSizeChanged refits later.
        fitScreen();
        realPath.reset();
        vector.clear();
        allPath.clear();
        // The new LF_MyPath's paint isn't configured here; changeShader sets up the brush for it.
        myPath = new LF_MyPath();
        startCrop = null;
        xMin = xMax = yMin = yMax = 0;
        prView.setImageBitmap(source);
    }

    public void initUndo() {
        // This is the base that undo rebuilds from. vector only holds strokes made after it, so
        // undo can't go back past this call.
        undoBitmap = cropped.copy(Bitmap.Config.ARGB_8888, true);
        vector.clear();
    }

    public void undo() {
        // Each finished stroke is appended to both lists together, so the last entry of each is
        // the same stroke. With strokes A, B and C after the snapshot, undo drops C and redraws A
        // and B on a fresh copy.
        if (vector.isEmpty()) return;
        vector.remove(vector.size() - 1);
        allPath.remove(allPath.size() - 1);
        cropped = undoBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // realCanvas moves to the new copy, so later strokes land on the bitmap that is shown.
        realCanvas.setBitmap(cropped);
        for (LF_MyPath stroke : vector) {
            realCanvas.drawPath(stroke.path, stroke.paint);
        }
        setImageBitmap(cropped);
        prView.setImageBitmap(cropped);
    }

    /** Fits the whole bitmap, centred, in the view. */
    public void fitScreen() {
        Matrix matrix = new Matrix();
        // A 100 by 100 photo in a 400 by 600 view scales by 4 and shifts down by 100, which
        // centres it vertically.
        matrix.setRectToRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    /** Sets the brush: draw restores source's pixels, wipe clears them. */
    public void changeShader() {
        Paint brush = myPath.paint;
        brush.setAntiAlias(true);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeJoin(Paint.Join.ROUND);
        brush.setStrokeCap(Paint.Cap.ROUND);
        // The shader has no local matrix, so a stroke at bitmap point (x, y) paints source's pixel
        // at (x, y). CLEAR makes every covered pixel fully transparent.
        brush.setShader(draw ? new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) : null);
        brush.setXfermode(draw ? null : new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        updateBrush();
    }

    /** brushSize screen pixels, divided by the zoom, since strokes are drawn in the bitmap. */
    public void updateBrush() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        // At brushSize 60 and a zoom of 3, the width is 20 bitmap pixels, which shows as 60 on
        // screen.
        myPath.paint.setStrokeWidth(brushSize / values[Matrix.MSCALE_X]);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A photo that loaded before the view had its size is fitted once it has.
        if (source != null) fitScreen();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (crop || edit) {
            // If the matrix scales by 2 and translates by (100, 0), a touch at (300, 50) maps to
            // bitmap point (100, 25).
            float x = event.getX(), y = event.getY();
            float[] p = {x, y};
            Matrix inverse = new Matrix();
            getImageMatrix().invert(inverse);
            inverse.mapPoints(p);
            // In the crop stage, lifting leaves startCrop set, so the next touch continues the
            // same outline with a straight line from its last point.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                previewTray.setVisibility(INVISIBLE);
                if (edit) {
                    vector.add(new LF_MyPath(myPath));
                    allPath.add(new LF_MyPath(myPath));
                    myPath.path.reset();
                }
                return true;
            }
            // The first event of any kind starts the outline. After that every event, DOWN or
            // MOVE, adds a point. For example, points (10,50), (40,20) and (30,70) give bounds x
            // 10..40 and y 20..70.
            if (crop && startCrop == null) {
                startCrop = new PointF(x, y);
                path.moveTo(x, y);
                realPath.moveTo(p[0], p[1]);
                xMin = xMax = x;
                yMin = yMax = y;
            } else if (crop) {
                path.lineTo(x, y);
                realPath.lineTo(p[0], p[1]);
                xMin = Math.min(xMin, x);
                xMax = Math.max(xMax, x);
                yMin = Math.min(yMin, y);
                yMax = Math.max(yMax, y);
            } else if (action == MotionEvent.ACTION_DOWN) {
                // The width is recomputed at each stroke's start, so a zoom between strokes keeps
                // the brush's on-screen size.
                updateBrush();
                myPath.path.moveTo(p[0], p[1]);
            } else {
                myPath.path.lineTo(p[0], p[1]);
                // Each move redraws the whole stroke so far straight into the edited bitmap.
                realCanvas.drawPath(myPath.path, myPath.paint);
            }
            // The magnifier: the displayed bitmap enlarged twice around the finger, which lands
            // at prView's centre under fakePointer.
            Matrix matrix = new Matrix(getImageMatrix());
            // For a touch at (300, 400) and a 200 by 200 prView, scaling around (300, 400) leaves
            // that point fixed. The translate (-200, -300) then moves it to (100, 100).
            matrix.postScale(2, 2, x, y);
            matrix.postTranslate(prView.getWidth() / 2f - x, prView.getHeight() / 2f - y);
            prView.setImageMatrix(matrix);
            prView.invalidate();
            previewTray.setVisibility(VISIBLE);
            invalidate();
            return true;
        }
        if (enableZoom) {
            int count = event.getPointerCount();
            // Only the first two fingers count. With one finger the distance stays 0, so no
            // scaling is applied.
            float x = event.getX(0), y = event.getY(0), distance = 0;
            if (count > 1) {
                x = (x + event.getX(1)) / 2;
                y = (y + event.getY(1)) / 2;
                distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
            }
            // A move with as many fingers as the last event pans by the midpoint's shift, and
            // with two fingers scales by their distance's change around the midpoint.
            if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postTranslate(x - lastX, y - lastY);
                if (lastDistance > 0) matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                setImageMatrix(matrix);
            }
            // When the finger count changes, these values are only recorded, so adding or lifting
            // a finger doesn't jump the image. A pinch from 50 to 100 pixels apart then scales by
            // 2 around the midpoint.
            lastX = x;
            lastY = y;
            lastDistance = distance;
            lastCount = count;
            return true;
        }
        return false;
    }
}
