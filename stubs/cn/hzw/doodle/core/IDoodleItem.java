// Stand-in for the unserved Doodle library (cn.hzw.doodle.core.IDoodleItem): something drawn on the board, in the document bitmap's coordinates.
package cn.hzw.doodle.core;

import android.graphics.Canvas;

public interface IDoodleItem {

    void draw(Canvas canvas);
}
