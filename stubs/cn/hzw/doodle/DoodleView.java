// Stand-in for the unserved Doodle library (cn.hzw.doodle.DoodleView): the document bitmap drawn scaled to fit, with picture, text and brush items on it
// (kept in the bitmap's coordinates), undo/redo, and save() rendering the composite at the bitmap's size.
package cn.hzw.doodle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleColor;
import cn.hzw.doodle.core.IDoodleItem;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;
import cn.hzw.doodle.core.IDoodleShape;
import cn.hzw.doodle.core.IDoodleTouchDetector;

@SuppressLint("ViewConstructor")
public class DoodleView extends View implements IDoodle {

    private final Bitmap mBitmap;
    private final IDoodleListener mListener;
    private final List<IDoodleItem> mItems = new ArrayList<>();
    private final List<IDoodleItem> mRedoItems = new ArrayList<>();
    private final Paint mSelectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private IDoodlePen mPen = DoodlePen.BRUSH;
    private IDoodleShape mShape = DoodleShape.HAND_WRITE;
    private IDoodleColor mColor = new DoodleColor(Color.BLACK);
    private float mSize = 10f;
    private boolean mEditMode;
    private IDoodleTouchDetector mTouchDetector;
    private DoodlePath mCurrentPath;
    private boolean mReady;
    private float mScale = 1f;
    private float mTransX;
    private float mTransY;

    public DoodleView(Context context, Bitmap bitmap, IDoodleListener listener) {
        super(context);
        mBitmap = softwareBitmap(bitmap);
        mListener = listener;
        mSelectionPaint.setStyle(Paint.Style.STROKE);
        mSelectionPaint.setColor(0xFF4A90E2);
        mSelectionPaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0f));
    }

    /** Hardware bitmaps cannot be drawn into the software canvas that save() uses. */
    static Bitmap softwareBitmap(Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && bitmap.getConfig() == Bitmap.Config.HARDWARE) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
        return bitmap;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The scale and offset are only the fit-to-view values set here; the library's board can
        // also be zoomed and moved by the user, which this stub does not allow.
        mScale = Math.min(w / (float) mBitmap.getWidth(), h / (float) mBitmap.getHeight());
        mTransX = (w - mBitmap.getWidth() * mScale) / 2f;
        mTransY = (h - mBitmap.getHeight() * mScale) / 2f;
        if (!mReady && w > 0 && h > 0) {
            mReady = true;
            mListener.onReady(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(mTransX, mTransY);
        canvas.scale(mScale, mScale);
        drawDoodle(canvas);
        if (mCurrentPath != null) {
            mCurrentPath.draw(canvas);
        }
        mSelectionPaint.setStrokeWidth(2f / mScale);
        for (IDoodleItem item : mItems) {
            if (item instanceof IDoodleSelectableItem && ((IDoodleSelectableItem) item).isSelected()) {
                ((IDoodleSelectableItem) item).getBounds(mRect);
                canvas.drawRect(mRect, mSelectionPaint);
            }
        }
        canvas.restore();
    }

    private void drawDoodle(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0f, 0f, null);
        for (IDoodleItem item : mItems) {
            item.draw(canvas);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTouchDetector != null) {
            return mTouchDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    /** Renders the bitmap and the items at the bitmap's size and hands the result to the listener. */
    public void save() {
        Bitmap result = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawDoodle(new Canvas(result));
        mListener.onSaved(this, result, this::refresh);
    }

    @Override
    public void refresh() {
        invalidate();
    }

    public void addItem(IDoodleItem item) {
        if (!mItems.contains(item)) {
            mItems.add(item);
        }
        mRedoItems.clear();
        refresh();
    }

    public void removeItem(IDoodleItem item) {
        mItems.remove(item);
        refresh();
    }

    public void topItem(IDoodleItem item) {
        if (mItems.remove(item)) {
            mItems.add(item);
        }
        refresh();
    }

    public void bottomItem(IDoodleItem item) {
        if (mItems.remove(item)) {
            mItems.add(0, item);
        }
        refresh();
    }

    public void clear() {
        mItems.clear();
        mRedoItems.clear();
        refresh();
    }

    /** Takes back the last item; it can be redone. */
    public boolean undo() {
        if (mItems.isEmpty()) {
            return false;
        }
        mRedoItems.add(mItems.remove(mItems.size() - 1));
        refresh();
        return true;
    }

    public boolean redo(int step) {
        int done = 0;
        while (done < step && !mRedoItems.isEmpty()) {
            mItems.add(mRedoItems.remove(mRedoItems.size() - 1));
            done++;
        }
        refresh();
        return done > 0;
    }

    public int getItemCount() {
        return mItems.size();
    }

    public int getRedoItemCount() {
        return mRedoItems.size();
    }

    public void setPen(IDoodlePen pen) {
        mPen = pen;
    }

    public IDoodlePen getPen() {
        return mPen;
    }

    public void setShape(IDoodleShape shape) {
        mShape = shape;
    }

    public void setColor(IDoodleColor color) {
        mColor = color;
    }

    public IDoodleColor getColor() {
        return mColor;
    }

    public void setSize(float size) {
        mSize = size;
    }

    public float getSize() {
        return mSize;
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setDefaultTouchDetector(IDoodleTouchDetector touchDetector) {
        mTouchDetector = touchDetector;
    }

    List<IDoodleItem> getAllItem() {
        return mItems;
    }

    void setCurrentPath(DoodlePath path) {
        mCurrentPath = path;
        refresh();
    }

    float getDoodleScale() {
        return mScale;
    }

    /** View x to bitmap x. */
    float toX(float viewX) {
        return (viewX - mTransX) / mScale;
    }

    float toY(float viewY) {
        return (viewY - mTransY) / mScale;
    }
}
