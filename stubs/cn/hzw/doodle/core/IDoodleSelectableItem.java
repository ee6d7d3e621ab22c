// Stand-in for the unserved Doodle library (cn.hzw.doodle.core.IDoodleSelectableItem): an item that can be selected by touch, moved and resized.
package cn.hzw.doodle.core;

import android.graphics.RectF;

public interface IDoodleSelectableItem extends IDoodleItem {

    void setSize(float size);

    float getSize();

    void setSelected(boolean selected);

    boolean isSelected();

    /** The item's bounds in the document bitmap's coordinates. */
    void getBounds(RectF bounds);

    void translate(float dx, float dy);
}
