// Stand-in for the unserved Doodle library (cn.hzw.doodle.DoodleText): a line of text on the board; size is the text size, (x, y) its top-left corner.
package cn.hzw.doodle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;

public class DoodleText extends DoodleSelectableItemBase {

    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoodleText(IDoodle doodle, String text, float size, IDoodleColor color, float x, float y) {
        super(doodle, size, x, y);
        mText = text;
        mPaint.setColor(color.getColor());
    }

    @Override
    public void getBounds(RectF bounds) {
        mPaint.setTextSize(mSize);
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        bounds.set(mX, mY, mX + mPaint.measureText(mText), mY + metrics.descent - metrics.ascent);
    }

    @Override
    public void draw(Canvas canvas) {
        mPaint.setTextSize(mSize);
        canvas.drawText(mText, mX, mY - mPaint.getFontMetrics().ascent, mPaint);
    }
}
