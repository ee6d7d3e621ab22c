// Stand-in for the unserved Doodle library (cn.hzw.doodle.DoodleBitmap): a picture on the board; size is its width, the height keeps the picture's proportions.
package cn.hzw.doodle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;

public class DoodleBitmap extends DoodleSelectableItemBase {

    private final Bitmap mBitmap;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();

    public DoodleBitmap(IDoodle doodle, Bitmap bitmap, float size, float x, float y) {
        super(doodle, size, x, y);
        mBitmap = DoodleView.softwareBitmap(bitmap);
    }

    @Override
    public void getBounds(RectF bounds) {
        bounds.set(mX, mY, mX + mSize, mY + mSize * mBitmap.getHeight() / mBitmap.getWidth());
    }

    @Override
    public void draw(Canvas canvas) {
        getBounds(mRect);
        canvas.drawBitmap(mBitmap, null, mRect, mPaint);
    }
}
