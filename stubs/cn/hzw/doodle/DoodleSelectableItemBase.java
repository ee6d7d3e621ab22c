// Stand-in for the unserved Doodle library (cn.hzw.doodle): shared part of DoodleBitmap and DoodleText: position (top-left), size and selection.
package cn.hzw.doodle;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * Items here keep no rotation; the library's selectable items can also be rotated.
 */
public abstract class DoodleSelectableItemBase implements IDoodleSelectableItem {

    protected final IDoodle mDoodle;
    protected float mX;
    protected float mY;
    protected float mSize;
    private boolean mSelected;

    protected DoodleSelectableItemBase(IDoodle doodle, float size, float x, float y) {
        mDoodle = doodle;
        mSize = size;
        mX = x;
        mY = y;
    }

    @Override
    public void setSize(float size) {
        mSize = size;
        mDoodle.refresh();
    }

    @Override
    public float getSize() {
        return mSize;
    }

    @Override
    public void setSelected(boolean selected) {
        mSelected = selected;
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void translate(float dx, float dy) {
        mX += dx;
        mY += dy;
    }
}
