// Stand-in for the unserved Doodle library (cn.hzw.doodle.core.IDoodleTouchDetector): receives the board's touch events.
package cn.hzw.doodle.core;

import android.view.MotionEvent;

public interface IDoodleTouchDetector {

    boolean onTouchEvent(MotionEvent event);
}
