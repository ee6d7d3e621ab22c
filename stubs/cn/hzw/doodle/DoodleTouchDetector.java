// Stand-in for the unserved Doodle library (cn.hzw.doodle.DoodleTouchDetector): turns the board's touch events into gestures (GestureDetector) plus the end of a touch.
package cn.hzw.doodle;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import cn.hzw.doodle.core.IDoodleTouchDetector;

public class DoodleTouchDetector implements IDoodleTouchDetector {

    public interface IOnTouchGestureListener extends GestureDetector.OnGestureListener {

        /** The finger left the board (or the touch was cancelled). */
        void onUpOrCancel(MotionEvent e);
    }

    private final GestureDetector mDetector;
    private final IOnTouchGestureListener mListener;

    public DoodleTouchDetector(Context context, IOnTouchGestureListener listener) {
        mListener = listener;
        mDetector = new GestureDetector(context, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mListener.onUpOrCancel(event);
        }
        return true;
    }
}
