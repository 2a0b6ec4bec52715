package lf.java;

// SKELETON: to be replaced by the real view.
import android.content.Context;
import android.graphics.*;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;

public class LF_CropImageView extends ImageView {
    public ImageView prView, fakePointer;
    public RelativeLayout previewTray;
    public DisplayMetrics metrics;
    public Paint circlePaint = new Paint();
    public Bitmap fakeCircle, source, cropped, undoBitmap;
    public Path path = new Path(), realPath = new Path();
    public PointF startCrop;
    public float xMin, xMax, yMin, yMax;
    public Canvas realCanvas;
    public boolean crop, edit, draw, enableZoom;
    public ArrayList<LF_MyPath> vector = new ArrayList<>(), allPath = new ArrayList<>();
    public LF_MyPath myPath = new LF_MyPath();
    public int featherValue, brushSize;

    public LF_CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        metrics = context.getResources().getDisplayMetrics();
    }

    public void init(Context context) {}
    public void initUndo() {}
    public void undo() {}
    public void fitScreen() {}
    public void changeShader() {}
    public void updateBrush() {}
}
