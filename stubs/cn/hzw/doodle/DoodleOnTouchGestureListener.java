// Stand-in for the unserved Doodle library (cn.hzw.doodle.DoodleOnTouchGestureListener): the board's gestures. With pen BRUSH outside edit mode a
// drag draws a stroke; otherwise a tap selects the topmost item under the finger (or clears the selection, or, with
// nothing selected, asks the listener to create an item there) and a drag moves the selected item.
package cn.hzw.doodle;

import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * This stub handles only taps, one-finger drags and the end of a touch; the library's listener
 * also zooms and moves the board with pinch gestures.
 */
public class DoodleOnTouchGestureListener implements DoodleTouchDetector.IOnTouchGestureListener {

    public interface ISelectionListener {

        void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected);

        /** A tap on an empty place, in the bitmap's coordinates. */
        void onCreateSelectableItem(IDoodle doodle, float x, float y);
    }

    private final DoodleView mDoodle;
    private final ISelectionListener mSelectionListener;
    private final RectF mRect = new RectF();
    private IDoodleSelectableItem mSelectedItem;
    private DoodlePath mPath;
    private boolean mPathMoved;
    private boolean mDragging;

    public DoodleOnTouchGestureListener(DoodleView doodle, ISelectionListener listener) {
        mDoodle = doodle;
        mSelectionListener = listener;
    }

    public void setSelectedItem(IDoodleSelectableItem item) {
        IDoodleSelectableItem old = mSelectedItem;
        mSelectedItem = item;
        if (old != null && old != item) {
            old.setSelected(false);
            mSelectionListener.onSelectedItem(mDoodle, old, false);
        }
        if (item != null && item != old) {
            item.setSelected(true);
            mSelectionListener.onSelectedItem(mDoodle, item, true);
        }
        mDoodle.refresh();
    }

    public IDoodleSelectableItem getSelectedItem() {
        return mSelectedItem;
    }

    private boolean isDrawing() {
        return !mDoodle.isEditMode() && mDoodle.getPen() == DoodlePen.BRUSH;
    }

    private IDoodleSelectableItem findItem(float x, float y) {
        List<IDoodleItem> items = mDoodle.getAllItem();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) instanceof IDoodleSelectableItem) {
                IDoodleSelectableItem item = (IDoodleSelectableItem) items.get(i);
                item.getBounds(mRect);
                if (mRect.contains(x, y)) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        float x = mDoodle.toX(e.getX());
        float y = mDoodle.toY(e.getY());
        if (isDrawing()) {
            mPath = new DoodlePath(mDoodle.getColor().getColor(), mDoodle.getSize());
            mPath.mPath.moveTo(x, y);
            mPathMoved = false;
            mDoodle.setCurrentPath(mPath);
        } else {
            mDragging = mSelectedItem != null && findItem(x, y) == mSelectedItem;
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mPath != null) {
            mPath.mPath.lineTo(mDoodle.toX(e2.getX()), mDoodle.toY(e2.getY()));
            mPathMoved = true;
            mDoodle.refresh();
        } else if (mDragging) {
            mSelectedItem.translate(-distanceX / mDoodle.getDoodleScale(), -distanceY / mDoodle.getDoodleScale());
            mDoodle.refresh();
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (isDrawing()) {
            return false;
        }
        float x = mDoodle.toX(e.getX());
        float y = mDoodle.toY(e.getY());
        IDoodleSelectableItem item = findItem(x, y);
        if (item != null) {
            setSelectedItem(item);
        } else if (mSelectedItem != null) {
            setSelectedItem(null);
        } else {
            mSelectionListener.onCreateSelectableItem(mDoodle, x, y);
        }
        return true;
    }

    @Override
    public void onUpOrCancel(MotionEvent e) {
        if (mPath != null) {
            DoodlePath path = mPath;
            mPath = null;
            mDoodle.setCurrentPath(null);
            if (mPathMoved) {
                mDoodle.addItem(path);
            }
        }
        mDragging = false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
