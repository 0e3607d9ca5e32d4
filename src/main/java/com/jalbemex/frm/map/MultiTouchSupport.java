/*
 * Turns raw two-finger MotionEvents into zoom or rotate callbacks on a MultiTouchZoomListener. The
 * constructor looks up MotionEvent's pointer methods by reflection, and onTouchEvent does nothing
 * unless every lookup succeeded. When a second pointer goes down, the start span, midpoint, angle
 * and both finger positions are recorded. Later moves first classify the gesture once as zoom or
 * rotate, from how the second finger moved relative to the first, and then report span, scale and
 * angle. Dropping below two pointers reports the end, and all gesture state lives in fields that
 * must see one ordered event stream.
 */
package com.jalbemex.frm.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;

import java.lang.reflect.Method;

/**
 * 
 * @category multi-touch support
 */
public class MultiTouchSupport {

    protected final Context context;

    private final MultiTouchZoomListener listener;
    /**
     * Radians of the first-minus-second pointer vector, taken at pointer-down and never updated on
     * moves, so rotation is reported as the total turn since the gesture began.
     */
    private float lastAngle = 0f; // 上一次的角度
    private boolean reflectionAvailable = false;
    protected Method getPointerCountMethod; // 获取触摸点个数
    protected Method getPointerIdMethod; // 触摸点ID
    protected Method getXMethod; // 获取触摸点X坐标
    protected Method getYMethod; // 获取触摸点Y坐标
    /**
     * 0 means not yet classified, 1 zoom, 2 rotate; reset to 0 on each pointer-down and kept once
     * chosen.
     */
    private int gestureMode = 0;

    private boolean zooming = false; // 正在进行放大或者缩小
    /**
     * Denominator for scale; keeps its 100 default until the first pointer-down replaces it with
     * the real finger distance.
     */
    private float startSpan = 100f; // 开始缩放的距离
    private float scale = 1f;
    private PointF center = new PointF();

    /**
     * Finger positions at pointer-down, the fixed reference for classifying the gesture.
     */
    PointF firstPointer = new PointF();
    PointF secondPointer = new PointF();

    public MultiTouchSupport(Context applicationContext,
            MultiTouchZoomListener listener) {

        this.context = applicationContext;
        this.listener = listener;

        initReflection();
    }

    private float computeDistance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 计算旋转角度
     */
    private float computeAngle(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 gives radians in (-π, π]; pointers 0 and 1 must both exist.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) radians;
    }

    /**
     * 初始化反射方法
     */
    private void initReflection() {
        try {
            getPointerCountMethod = MotionEvent.class
                    .getMethod("getPointerCount");
            getPointerIdMethod = MotionEvent.class.getMethod("getPointerId",
                    Integer.TYPE);
            getXMethod = MotionEvent.class.getMethod("getX", Integer.TYPE);
            getYMethod = MotionEvent.class.getMethod("getY", Integer.TYPE);

            // Set only if all four lookups succeed; any missing method leaves multi-touch handling
            // off.
            reflectionAvailable = true;
        }
        catch (Exception nsme) {
            reflectionAvailable = false;
        }
    }

    public boolean isSupported() {
        return reflectionAvailable;
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isSupported()) {
            return false;
        }

        final int action = motionEvent.getAction();
        try {
            // Masking drops the pointer-index bits so ACTION_POINTER_DOWN matches whichever
            // pointer went down.
            final int pureaction = action & MotionEvent.ACTION_MASK;
            final Integer cnt = (Integer) getPointerCountMethod
                    .invoke(motionEvent);
            if (pureaction == MotionEvent.ACTION_DOWN) { // 按下时
                // A fresh first touch clears a zoom left over from the previous gesture.
                zooming = false;
            }
            if (cnt < 2) { // 触摸点数<2，表示单点触摸，不执行多点触摸相关的操作
                if (zooming) {
                    // startSpan * scale equals the span of the last two-finger event, e.g.
                    // startSpan 200 and last span 300 give scale 1.5 and onZoomEnded(300, 1.5);
                    // zooming stays true until the next ACTION_DOWN.
                    listener.onZoomEnded(startSpan * scale, scale);
                    return true;
                }
                return false;
            }

            final Float X1 = (Float) getXMethod.invoke(motionEvent, 0);
            final Float X2 = (Float) getXMethod.invoke(motionEvent, 1);
            final Float Y1 = (Float) getYMethod.invoke(motionEvent, 0);
            final Float Y2 = (Float) getYMethod.invoke(motionEvent, 1);
            // 计算两触点之间的距离
            float span = FloatMath
                    .sqrt((X2 - X1) * (X2 - X1) + (Y2 - Y1) * (Y2 - Y1));
            // Computed before startSpan is updated, so on the pointer-down event itself scale is
            // measured against the previous start span and is not reported.
            scale = span / startSpan;
            if (pureaction == MotionEvent.ACTION_POINTER_DOWN) { // 多点按下事件动作处理
                
                firstPointer.set(motionEvent.getX(0), motionEvent.getY(0)); //第一个触摸点
                secondPointer.set(motionEvent.getX(1), motionEvent.getY(1));//第二个触摸点
                
                center = new PointF((X1 + X2) / 2.0f, (Y1 + Y2) / 2.0f); // 两触点的中点
                listener.onGestureInit(X1, Y1, X2, Y2); // 第一触点位置 第二触点位置
                listener.onZoomStarted(span, center); // 开始放大或缩小 两触点之间的距离 两触点的中点
                // Stored after the callbacks, so later moves measure scale from this distance.
                startSpan = span;
                lastAngle = computeAngle(motionEvent);
                zooming = true;
                gestureMode = 0;
                return true;
            }
            else if (zooming && pureaction == MotionEvent.ACTION_MOVE) { // 多点移动事件动作处理
                
                float curAngle = computeAngle(motionEvent);
                float deltaAngle = curAngle - lastAngle;

                // 如果只是旋转则一个手指不动
                if (gestureMode == 0) {

                    // 第二个手指相对第一个手指起点平移后的坐标点
                    PointF secondLast = new PointF(motionEvent.getX(1)
                            - motionEvent.getX(0) + firstPointer.x,
                            motionEvent.getY(1) - motionEvent.getY(0)
                                    + firstPointer.y);
                    
                    // 两点之间距离
                    double c = computeDistance(secondPointer.x,
                            secondPointer.y, secondLast.x, secondLast.y);
                    // secondLast removes the first finger's own movement; c is how far the second
                    // finger moved relative to the first, b the starting distance between the
                    // fingers, a the distance from the first finger's start to secondLast.
                    double a = computeDistance(firstPointer.x, firstPointer.y,
                            secondLast.x, secondLast.y);
                    double b = computeDistance(firstPointer.x, firstPointer.y,
                            secondPointer.x, secondPointer.y);

                    // Classification waits for at least 10 pixels of relative motion, so small
                    // jitter decides nothing.
                    boolean hasChange = c >= 10;
                    if (hasChange) {
                        // By the law of cosines this is the angle, at the second finger's start,
                        // between its relative motion and the line to the first finger. Example:
                        // fingers start at (0,0) and (100,0) and the second moves relatively to
                        // (100,20); c=20, b=100, a≈101.98, the cosine is 0, so the angle is 90°
                        // and the gesture is rotation.
                        double angle = Math.acos((c * c + b * b - a * a) / (2 * c * b));
                        if (angle > Math.PI / 4 && angle < Math.PI / 4 * 3) {
                            // 角度在45度到135度之间，视为旋转
                            gestureMode = 2;
                        }
                        else {
                            // Motion roughly along the line between fingers, under 45° or over
                            // 135°, counts as zoom.
                            gestureMode = 1;
                        }
                    }
                }

                if (gestureMode == 1) {
                    listener.onZooming(span, scale, 0.0);
                }
                else if (gestureMode == 2) {
                    // Rotation reports scale fixed at 1 and the turn since pointer-down in
                    // radians.
                    listener.onZooming(span, 1.0f, deltaAngle);
                }
                // Moves are consumed even while the gesture is still unclassified and nothing is
                // reported.
                return true;
            }
        }
        catch (final Exception x) {
        }
        // Reached for other two-finger actions, moves with no started zoom, and any reflection or
        // cast failure swallowed by the empty catch.
        return false;
    }

    /**
     * Called synchronously from onTouchEvent: onGestureInit and onZoomStarted at pointer-down,
     * onZooming on classified moves, onZoomEnded once fewer than two pointers remain.
     */
    public interface MultiTouchZoomListener {

        public void onZoomStarted(float span, PointF mPoint);//双指触碰开始

        public void onZoomEnded(float span, float scale);	 //双指离开 缩放结束

        public void onGestureInit(float curX1, float curY1, float curX2, float curY2);

        public void onZooming(float span, float scale, double angle); //双指滑动放大缩小或旋转
    }
}
