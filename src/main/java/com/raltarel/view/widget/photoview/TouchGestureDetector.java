/*
 * Turns raw MotionEvents into drag, fling and pinch-scale callbacks on a GestureListener. create
 * picks one of three nested handlers by SDK level and attaches the listener after construction, so
 * lis is null while a handler's constructor runs. Each handler builds on its parent: the scale
 * handler feeds every event to a ScaleGestureDetector and then to the pointer handler. The pointer
 * handler tracks which finger is active and then defers to the base handler for slop, drag and
 * fling logic. The base handler keeps the last touch point and a VelocityTracker that lives from
 * ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
 */
package com.raltarel.view.widget.photoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * 触摸事件的检测器，单点、多点触摸判断，以及多点触摸放大检测
 */
public abstract class TouchGestureDetector {

    public GestureListener lis;

    /**
     * SDK below 5 gets the single-touch handler, 5 to 7 the multi-pointer one, and 8 and up the
     * one with pinch scaling.
     */
    public static TouchGestureDetector create(Context context, GestureListener listener) {
        TouchGestureDetector gestureDetector;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.ECLAIR) { // Android 2.0以下
            gestureDetector = new BaseGestureHandler(context);
        } else if (sdk < Build.VERSION_CODES.FROYO) {
            gestureDetector = new PointerGestureHandler(context);
        } else { // sdk >= Build.VERSION_CODES.FROYO
            gestureDetector = new ScaleGestureHandler(context);
        }
        gestureDetector.lis = listener;
        return gestureDetector;
    }

    /**
     * True only while the scale handler's ScaleGestureDetector reports a gesture in progress; the
     * other two handlers always return false.
     */
    public abstract boolean isScaling();

    /**
     * Every implementation returns true, consuming the whole event stream.
     */
    public abstract boolean onTouchEvent(MotionEvent ev);

    public static class BaseGestureHandler extends TouchGestureDetector {

        public final float minFlingVelocity;
        public final float touchSlop;
        /**
         * Set once the finger has moved touchSlop away from the down point; cleared on each
         * ACTION_DOWN.
         */
        public boolean isDragging;
        public float lastTouchX;
        public float lastTouchY;
        /**
         * Obtained on ACTION_DOWN, then recycled and nulled on UP or CANCEL, hence the null checks
         * before each use.
         */
        public VelocityTracker velocityTracker;//用来计算fling时的瞬时速度

        public BaseGestureHandler(Context c) {
            ViewConfiguration vc = ViewConfiguration.get(c);
            minFlingVelocity = vc.getScaledMinimumFlingVelocity();//当用户触发fling运动时检测的最小速度
            touchSlop = vc.getScaledTouchSlop();//触发TouchSlop，一般判断滑动的处理
        }

        @Override
        public boolean isScaling() {
            return false;
        }

        /**
         * The pointer handler overrides these to read the active finger instead of the first one.
         */
        public float getTouchX(MotionEvent ev) {
            return ev.getX();
        }

        public float getTouchY(MotionEvent ev) {
            return ev.getY();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Compares the raw action, so pointer-indexed actions such as a second finger going
            // down match no case and only return true.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    velocityTracker = VelocityTracker.obtain();
                    velocityTracker.addMovement(ev);
                    lastTouchX = getTouchX(ev);
                    lastTouchY = getTouchY(ev);
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE: {
                    final float currentX = getTouchX(ev);
                    final float currentY = getTouchY(ev);
                    final float dx = currentX - lastTouchX;
                    final float dy = currentY - lastTouchY;
                    // Until dragging starts, lastTouch stays at the down point, so the slop is
                    // measured from there. For example, dx 3 and dy 4 is a distance of 5, which
                    // does not start a drag when touchSlop is 8. The first onDrag then carries the
                    // whole accumulated offset.
                    if (!isDragging) {
                        isDragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                    }
                    if (isDragging) {
                        lis.onDrag(dx, dy);
                        lastTouchX = currentX;
                        lastTouchY = currentY;
                        // Moves are added only once dragging, so the velocity reflects the drag
                        // itself.
                        if (velocityTracker != null) {
                            velocityTracker.addMovement(ev);
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    // A tap that never passed the slop produces no fling.
                    if (isDragging) {
                        if (velocityTracker != null) {
                            lastTouchX = getTouchX(ev);
                            lastTouchY = getTouchY(ev);
                            // Compute velocity within the last 1000ms
                            velocityTracker.addMovement(ev);
                            // Gives pixels per second; for example, a 30 px move to the right over
                            // the last 100 ms yields roughly vX = 300.
                            velocityTracker.computeCurrentVelocity(1000);//计算在1000ms内滑动的像素
                            final float vX = velocityTracker.getXVelocity();
                            final float vY = velocityTracker.getYVelocity();
                            // If the velocity is greater than minVelocity, perform a fling
                            if ((Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity)) {
                                // Velocities are passed negated, so 300 px/s to the right arrives
                                // as -300.
                                lis.onFling(lastTouchX, lastTouchY, -vX, -vY);
                            }
                        }
                    }
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }
                    break;
            }
            return true;
        }
    }

    @TargetApi(5)
    public static class PointerGestureHandler extends BaseGestureHandler {

        private static final int INVALID_POINTER_ID = -1;
        /**
         * Id of the finger whose coordinates drive dragging; -1 between gestures.
         */
        public int activePointerId = INVALID_POINTER_ID;
        /**
         * Recomputed from activePointerId before each event is handed to the base handler.
         */
        public int activePointerIndex = 0;

        public PointerGestureHandler(Context c) {
            super(c);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = ev.getPointerId(0);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    activePointerId = INVALID_POINTER_ID;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = ev.getPointerId(pointerIndex);
                    // When the active finger lifts, the other of the first two pointers takes
                    // over. lastTouch jumps to that finger so the next move is measured from its
                    // position.
                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        activePointerId = ev.getPointerId(newPointerIndex);
                        lastTouchX = ev.getX(newPointerIndex);
                        lastTouchY = ev.getY(newPointerIndex);
                    }
                    break;
            }
            // After UP or CANCEL the id is -1 and the lookup falls back to id 0; findPointerIndex
            // returns -1 when the id is not in the event.
            activePointerIndex = ev.findPointerIndex(
                    activePointerId != INVALID_POINTER_ID ? activePointerId : 0);
            return super.onTouchEvent(ev);
        }

        @Override
        public float getTouchX(MotionEvent ev) {
            // If reading the active index throws, for example with an index of -1, the first
            // pointer's X is used instead.
            try {
                return ev.getX(activePointerIndex);
            } catch (Exception e) {
                return ev.getX();
            }
        }

        @Override
        public float getTouchY(MotionEvent ev) {
            try {
                return ev.getY(activePointerIndex);
            } catch (Exception e) {
                return ev.getY();
            }
        }
    }

    @TargetApi(8)
    public static class ScaleGestureHandler extends PointerGestureHandler {

        /**
         * Sees every event before the drag logic, so drags still fire during a pinch.
         */
        public final ScaleGestureDetector scaleDetector;
        /**
         * Initialised before the constructor body runs, so it exists when scaleDetector is built
         * from it.
         */
        public final ScaleGestureDetector.OnScaleGestureListener scaleListener = new ScaleGestureDetector.OnScaleGestureListener() {

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                lis.onScale2(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                // Returning true makes the detector measure the next factor from this event. Each
                // onScale2 factor is therefore relative to the previous call: 1.05 followed by
                // 1.05 compounds to about 1.10.
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Accepting the gesture here is what lets onScale be called for it.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };

        public ScaleGestureHandler(Context context) {
            super(context);
            scaleDetector = new ScaleGestureDetector(context, scaleListener);
        }

        @Override
        public boolean isScaling() {
            return scaleDetector.isInProgress();
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            scaleDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        }
    }

    /**
     * 手势回调
     */
    public interface GestureListener {

        //拖动距离
        void onDrag(float dx, float dy);

        /**
         * @param velocityX : 单位px/s，one second
         * @param velocityY : 单位px/s，one second
         */
        void onFling(float startX, float startY, float velocityX, float velocityY);

        /**
         * 多点触摸放大
         *
         * @param scaleFactor : 缩放比例
         * @param focusX : 焦点X轴位置
         * @param focusY : 焦点Y轴位置
         */
        void onScale2(float scaleFactor, float focusX, float focusY);
    }
}
