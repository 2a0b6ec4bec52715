/*
 * Draws the view's usual image, then a filled circle centred on the canvas, using the public
 * radius and paint fields that callers set directly; changing those fields needs invalidate()
 * before the view redraws.
 */
package lf.java;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A custom ImageView to draw a filled circle to the center of itself.
 */
public class LF_BrushImageView extends ImageView {

    /**
     * A radius of 0 or less draws no circle.
     */
    public float circleRad = 0.0f;
    public Paint paint = new Paint();

    public LF_BrushImageView(Context context) {
        super(context);
    }

    public LF_BrushImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LF_BrushImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image so the circle lies on top of it; for example, a 200x100 canvas
        // centres it at (100, 50).
        canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, circleRad, paint);
    }

}
