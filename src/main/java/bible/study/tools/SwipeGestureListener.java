/*
 * Classifies flings on a view into four swipe directions. onTouch passes every event to a
 * GestureDetector, whose listener measures the displacement from the first to the last event and
 * calls one of four empty hooks that subclasses override.
 */
package bible.study.tools;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns flings on a view into swipe calls. Callers override the hooks they need. Touches are
 * never consumed, so clicks and scrolling still work.
 */
public class SwipeGestureListener implements View.OnTouchListener {

    /**
     * Distance is in MotionEvent pixels and velocity in pixels per second. A fling must beat both
     * thresholds on its dominant axis to count.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeGestureListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The start event can be missing, and a fling without a start point is ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();

                // The longer axis decides the direction.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Example: a drag of dx 150 and dy 0 passes the 100 px distance check, and at
                    // a normal fling speed diffX is positive, so onSwipeRight runs. When |diffX|
                    // equals |diffY|, the vertical branch is checked instead.
                    if (Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (diffX < 0) {
                            // Finger moved right to left.
                            onSwipeLeft();
                        } else {
                            onSwipeRight();
                        }
                        return true;
                    }
                } else if (Math.abs(diffY) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    // Screen y grows downward, so a negative diffY means the finger moved up.
                    if (diffY < 0) {
                        onSwipeUp();
                    } else {
                        onSwipeDown();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }
}
