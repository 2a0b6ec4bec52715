package lf.multitouch.controller;

// SKELETON: to be replaced by the real controller.
import android.view.MotionEvent;

public class LF_MultiTouchController<T> {
    public LF_MultiTouchController(MultiTouchObjectCanvas<T> canvas) {}
    public boolean onTouchEvent(MotionEvent event) { return false; }

    public interface MultiTouchObjectCanvas<T> {
        T getDraggableObjectAtPoint(PointInfo touchPoint);
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);
        void selectObject(T obj, PointInfo touchPoint);
    }

    public static class PointInfo {
        public void set(PointInfo other) {}
        public float getX() { return 0; }
        public float getY() { return 0; }
        public boolean isDown() { return false; }
        public float[] getXs() { return null; }
        public float[] getYs() { return null; }
        public float[] getPressures() { return null; }
        public int getNumTouchPoints() { return 0; }
    }

    public static class PositionAndScale {
        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                float scaleX, float scaleY, boolean updateAngle, float angle) {}
        public float getXOff() { return 0; }
        public float getYOff() { return 0; }
        public float getScale() { return 1; }
        public float getScaleX() { return 1; }
        public float getScaleY() { return 1; }
        public float getAngle() { return 0; }
    }
}
