package unnamed;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Rotate Gesture Detector that is in charge of calculating the rotation angle.
 * The Listener interface is built to handle specified key moments, e.g. when the user
 * lifts up their finger or pushes down.
 */
public class RotateGestureDetector extends TwoPointerGestureDetector {
    /**
     * Listener interface to handle key moment in Touch Event.
     */
    public interface OnRotateGestureListener {
        /**
         * This is the callback method to handle the start of a rotation.
         * @param detector The returning value of detector
         * @return true to start handling the rotation
         */
        boolean onRotateBegin(RotateGestureDetector detector);

        /**
         * This is the callback method to handle detecting finger move.
         * @param detector The returning value of detector
         * @return true if the event was handled and should become the new reference event
         */
        boolean onRotate(RotateGestureDetector detector);

        /**
         * This is the callback method to handle detecting finger lift up.
         * @param detector The returning value of detector
         */
        void onRotateEnd(RotateGestureDetector detector);
    }

    /**
     * Accepts every begin and returns false from onRotate. The reference event is therefore never
     * replaced, and each angle is measured from the start of the gesture.
     */
    public static class SimpleOnRotateGestureListener implements OnRotateGestureListener {
        @Override
        public boolean onRotateBegin(RotateGestureDetector detector) { return true; }

        @Override
        public boolean onRotate(RotateGestureDetector detector) { return false; }

        @Override
        public void onRotateEnd(RotateGestureDetector detector) { }
    }

    private final OnRotateGestureListener listener;
    /**
     * True while isSloppyGesture held at the last check. A begin is only attempted once it turns
     * false.
     */
    private boolean sloppyGesture;

    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        super(context);

        this.listener = listener;
    }

    @Override
    protected void resetState() {
        super.resetState();
        sloppyGesture = false;
    }

    @Override
    protected void handleStart(int action, MotionEvent event) {
        switch (action) {
            // A second pointer going down starts over: the old state is cleared and this event
            // becomes both the reference and the latest copy.
            case MotionEvent.ACTION_POINTER_DOWN: {
                resetState();
                prevEvent = MotionEvent.obtain(event);
                timeDelta = 0;
                updateState(event);
                // When true, begin is deferred to a later ACTION_MOVE.
                sloppyGesture = isSloppyGesture(event);
                if (sloppyGesture) {
                    /*
                     * Wait until the gesture settles before beginning.
                     */
                    return;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // ACTION_MOVE only matters while a begin is deferred.
                if (!sloppyGesture) {
                    return;
                }

                /* Check if we can begin a rotation */
                sloppyGesture = isSloppyGesture(event);
                if (sloppyGesture) {
                    return;
                }
                break;
            }
            // Lifting a pointer before a begin never starts a rotation.
            case MotionEvent.ACTION_POINTER_UP: {
                if (!sloppyGesture) {
                    return;
                }
                return;
            }
            default:
                return;
        }
        /*
         * Notify the listener that a rotation begins.
         */
        inProgress = listener.onRotateBegin(this);
    }

    @Override
    protected void handleUpdate(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                updateState(event);

                /*
                 * Only report the rotation while the pressure ratio stays above the threshold.
                 * If the listener handled it, the current event becomes the new reference.
                 */
                if (currPressure / prevPressure > 0.67f) {
                    // true makes this event the new reference, so the next angle is measured from
                    // here. false keeps measuring from the older reference.
                    final boolean updatePrevious = listener.onRotate(this);
                    if (updatePrevious) {
                        prevEvent.recycle();
                        prevEvent = MotionEvent.obtain(event);
                    }
                }
                return;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                updateState(event);
                // A begin only succeeds after sloppyGesture is false, so an active rotation
                // reports its end here.
                if (!sloppyGesture) {
                    listener.onRotateEnd(this);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (!sloppyGesture) {
                    listener.onRotateEnd(this);
                }
                break;
            }
            default:
                return;
        }

        /*
         * The user has completed an Rotate and is back to a 'free' stage (not rotating).
         * Reset our internal state for the next rotate.
         */
        resetState();
    }

    /**
     * Get the angle in degrees between the previous and the current finger vectors.
     */
    public float getRotation() {
        // Previous angle minus current angle, in degrees, and not wrapped. A previous vector of
        // (1,0) and a current vector of (0,1) give −90. Previous 170° and current −170° give 340,
        // not −20.
        return (float) ((Math.atan2(prevFingerDiffY, prevFingerDiffX) -
                Math.atan2(currFingerDiffY, currFingerDiffX)) * 180 / Math.PI);
    }
}
