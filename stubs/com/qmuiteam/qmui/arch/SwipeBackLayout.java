// Stand-in for the unserved QMUI arch library (com.qmuiteam.qmui.arch.SwipeBackLayout): a plain FrameLayout that
// keeps the swipe-back switch; no swipe gesture is handled.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    private boolean mEnableSwipeBack = true;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public void setEnableSwipeBack(boolean enable) {
        mEnableSwipeBack = enable;
    }
}
