/*
 * Keeps one object under the fingers. On the first finger down it asks the canvas which object is
 * there, then records that object's state and the fingers' geometry as an anchor. Each move
 * computes the new state from the anchor and the current fingers, and hands it to the canvas.
 * Adding or lifting a finger re-anchors, so a sudden change of midpoint or distance doesn't make
 * the object jump. The canvas owns the objects; only the selected one is held, from down to up.
 */
package lf.multitouch.controller;

import android.view.MotionEvent;

/**
 * Turns touches into moves of one object of a MultiTouchObjectCanvas: one finger drags it, two
 * fingers drag it by their midpoint and, as far as the object's flags allow, scale and turn it.
 */
public class LF_MultiTouchController<T> {

    private final MultiTouchObjectCanvas<T> objectCanvas;
    private T selectedObject;
    /**
     * currPt is refilled from every event before anything reads it.
     */
    private final PointInfo currPt = new PointInfo();
    // The object's state and the fingers' midpoint, distance, spans and angle when the current
    // set of fingers went down; moves are measured from here.
    private final PositionAndScale startPos = new PositionAndScale();
    private float startX, startY, startDist, startSpanX, startSpanY, startAngle;
    private final PositionAndScale newPos = new PositionAndScale();

    public LF_MultiTouchController(MultiTouchObjectCanvas<T> objectCanvas) {
        this.objectCanvas = objectCanvas;
    }

    /** Returns whether an object is being handled by this event. */
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        currPt.set(event, action);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selectedObject = objectCanvas.getDraggableObjectAtPoint(currPt);
                objectCanvas.selectObject(selectedObject, currPt);
                if (selectedObject != null) {
                    anchor();
                }
                // If a View's onTouchEvent returns this, false on ACTION_DOWN means the view
                // receives no more of that gesture.
                return selectedObject != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean held = selectedObject != null;
                selectedObject = null;
                // This runs even when nothing was selected, so the canvas hears the end of every
                // gesture.
                objectCanvas.selectObject(null, currPt);
                return held;
        }
        if (selectedObject == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            move();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // Say one finger is at (100,100) and a second lands at (200,100): the midpoint jumps
            // to (150,100). Re-anchoring makes that the new start, so the offset doesn't jump by
            // 50.
            anchor();
        }
        return true;
    }

    private void anchor() {
        objectCanvas.getPositionAndScale(selectedObject, startPos);
        startX = currPt.getX();
        startY = currPt.getY();
        startDist = currPt.distance();
        startSpanX = currPt.spanX();
        startSpanY = currPt.spanY();
        startAngle = currPt.angle();
    }

    private void move() {
        PositionAndScale s = startPos;
        // With one finger these stay at the anchor's values, and only the offset changes.
        float scale = s.scale, scaleX = s.scaleX, scaleY = s.scaleY, angle = s.angle;
        if (currPt.numPoints >= 2) {
            // startDist is 0 when the two fingers touched the same point at the anchor; the guard
            // keeps the start scale then. A start scale of 1.5 at 100 apart becomes 2.25 at 150
            // apart.
            if (s.updateScale && startDist > 0) {
                scale = s.scale * currPt.distance() / startDist;
            }
            if (s.updateScaleXY) {
                if (startSpanX > 0) scaleX = s.scaleX * currPt.spanX() / startSpanX;
                if (startSpanY > 0) scaleY = s.scaleY * currPt.spanY() / startSpanY;
            }
            if (s.updateAngle) {
                // If the anchor angle is 0.3 and the fingers turn from 0 to 0.5, the new angle is
                // 0.8.
                angle = s.angle + currPt.angle() - startAngle;
            }
        }
        // Say the anchor midpoint is (100,100), the current one (130,90), and the offsets were 50
        // and 40. The new offsets are then 80 and 30.
        newPos.set(s.xOff + currPt.getX() - startX, s.yOff + currPt.getY() - startY,
                s.updateScale, scale, s.updateScaleXY, scaleX, scaleY, s.updateAngle, angle);
        // The return value isn't used. Every move is measured from the anchor, so a refused move
        // doesn't build up.
        objectCanvas.setPositionAndScale(selectedObject, newPos, currPt);
    }

    public interface MultiTouchObjectCanvas<T> {
        /** The object under the touch point, or null. */
        T getDraggableObjectAtPoint(PointInfo touchPoint);

        /** Fills objPosAndScaleOut with the object's state and which parts of it may change. */
        void getPositionAndScale(T obj, PositionAndScale objPosAndScaleOut);

        /** Applies a new state; false if the object refuses it. */
        boolean setPositionAndScale(T obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

        /** Called on the first finger down (null where nothing is under it) and on the last up. */
        void selectObject(T obj, PointInfo touchPoint);
    }

    /** The fingers on the screen: all of them, without one being lifted. */
    public static class PointInfo {
        private int numPoints;
        private float[] xs = new float[0], ys = new float[0], pressures = new float[0];
        private boolean isDown;

        public PointInfo() {
        }

        /**
         * The arrays are cloned, so the copy stays independent of other.
         */
        public void set(PointInfo other) {
            numPoints = other.numPoints;
            xs = other.xs.clone();
            ys = other.ys.clone();
            pressures = other.pressures.clone();
            isDown = other.isDown;
        }

        private void set(MotionEvent event, int action) {
            // A POINTER_UP event still contains the lifted finger at getActionIndex, and the loop
            // skips it. With three fingers and index 1 lifted, fingers 0 and 2 are kept.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            isDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
            numPoints = isDown ? event.getPointerCount() - (lifted >= 0 ? 1 : 0) : 0;
            // New arrays are allocated on every event, so arrays returned earlier by getXs and the
            // like are never overwritten.
            xs = new float[numPoints];
            ys = new float[numPoints];
            pressures = new float[numPoints];
            for (int i = 0, j = 0; i < event.getPointerCount() && j < numPoints; i++) {
                if (i != lifted) {
                    xs[j] = event.getX(i);
                    ys[j] = event.getY(i);
                    pressures[j++] = event.getPressure(i);
                }
            }
        }

        /** The one finger, or the midpoint of the first two. */
        public float getX() {
            // Fingers at (100,200) and (300,400) give a midpoint x of 200.
            return numPoints == 0 ? 0 : numPoints == 1 ? xs[0] : (xs[0] + xs[1]) / 2;
        }

        public float getY() {
            return numPoints == 0 ? 0 : numPoints == 1 ? ys[0] : (ys[0] + ys[1]) / 2;
        }

        private float spanX() {
            // The absolute value means swapping the two fingers doesn't change the sign.
            return numPoints < 2 ? 0 : Math.abs(xs[1] - xs[0]);
        }

        private float spanY() {
            return numPoints < 2 ? 0 : Math.abs(ys[1] - ys[0]);
        }

        private float distance() {
            return (float) Math.hypot(spanX(), spanY());
        }

        /** Angle in radians of the line from the first finger to the second. */
        private float angle() {
            // atan2 returns a value in -π..π. With the second finger straight below the first (y
            // grows downward), the angle is π/2.
            return numPoints < 2 ? 0 : (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }

        public boolean isDown() {
            return isDown;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getNumTouchPoints() {
            return numPoints;
        }
    }

    /** An object's centre, scale and angle (radians), with the parts that may change. */
    public static class PositionAndScale {
        /**
         * The defaults are scale 1 and angle 0, and the flags stay false until set fills them.
         */
        private float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
        private boolean updateScale, updateScaleXY, updateAngle;

        public void set(float xOff, float yOff, boolean updateScale, float scale, boolean updateScaleXY,
                float scaleX, float scaleY, boolean updateAngle, float angle) {
            this.xOff = xOff;
            this.yOff = yOff;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }

        public float getXOff() {
            return xOff;
        }

        public float getYOff() {
            return yOff;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
