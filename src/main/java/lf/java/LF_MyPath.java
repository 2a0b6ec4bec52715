package lf.java;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A simple pair of a path and a paint for that path.
 */
public class LF_MyPath {

    public Path path = null;
    public Paint paint = null;

    LF_MyPath() {
        path = new Path();
        paint = new Paint();
    }

    /**
     * Deep copy constructor.
     * @param copyTarget A pair of LF_MyPath whose values you wish to copy.
     */
    LF_MyPath(LF_MyPath copyTarget) {
        // New Path and Paint copies, so later edits to either pair leave the other unchanged.
        path = new Path(copyTarget.path);
        paint = new Paint(copyTarget.paint);
    }

    LF_MyPath(Path path, Paint paint) {
        // The arguments are copied too, not kept.
        this.path = new Path(path);
        this.paint = new Paint(paint);
    }
}
