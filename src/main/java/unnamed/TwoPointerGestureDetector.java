package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Base gesture detector for two-pointer gestures.
 * It keeps the reference and the latest event, the time between them
 * and the pressure of both.
 */
public abstract class TwoPointerGestureDetector {
    protected final Context context;
    protected boolean inProgress;
    protected MotionEvent currEvent;
    protected MotionEvent prevEvent;
    protected float currPressure;
    protected float prevPressure;
    protected long timeDelta;
    /**
     * The vector from the first finger to the second, in the reference event and in the latest.
     */
    protected float prevFingerDiffX, prevFingerDiffY, currFingerDiffX, currFingerDiffY;

    public TwoPointerGestureDetector(Context context) {
        this.context = context;
    }

    /**
     * Reset the TwoPointerGestureDetector for handling another event.
     */
    protected void resetState() {
        // Both events are copies obtained by this detector, so they are recycled here before the
        // references are dropped.
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        inProgress = false;
    }

    protected abstract void handleStart(int action, MotionEvent event);
    public boolean onTouchEvent(MotionEvent event) {
        // The mask strips the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // match whichever finger changed.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (!inProgress) {
            handleStart(action, event);
        } else {
            handleUpdate(action, event);
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }
    protected abstract void handleUpdate(int action, MotionEvent event);
    /**
     * prevEvent is the reference event, and the field currEvent receives a
     * copy of the new event. prevEvent must be non-null here. timeDelta becomes the new event time
     * minus the reference time.
     */
    protected void updateState(MotionEvent event) {
        if (this.currEvent != null) {
            this.currEvent.recycle();
            this.currEvent = null;
        }
        this.currEvent = MotionEvent.obtain(event);
        timeDelta = event.getEventTime() - prevEvent.getEventTime();
        currPressure = event.getPressure(event.getActionIndex());
        prevPressure = prevEvent.getPressure(prevEvent.getActionIndex());
        prevFingerDiffX = prevEvent.getX(1) - prevEvent.getX(0);
        prevFingerDiffY = prevEvent.getY(1) - prevEvent.getY(0);
        currFingerDiffX = event.getX(1) - event.getX(0);
        currFingerDiffY = event.getY(1) - event.getY(0);
    }

    /**
     * True while a finger lies within the edge slop of the screen, where its position is unsure.
     */
    protected boolean isSloppyGesture(MotionEvent event) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
        float offsetX = event.getRawX() - event.getX();
        float offsetY = event.getRawY() - event.getY();
        for (int i = 0; i < event.getPointerCount(); i++) {
            float x = event.getX(i) + offsetX;
            float y = event.getY(i) + offsetY;
            if (x < edgeSlop || y < edgeSlop || x > metrics.widthPixels - edgeSlop
                    || y > metrics.heightPixels - edgeSlop) {
                return true;
            }
        }
        return false;
    }

    public boolean isInProgress() { return inProgress; }
    /**
     * Reads the latest event copy. It throws after resetState until updateState runs again.
     */
    public long getEventTime() { return currEvent.getEventTime(); }
}
