/*
 * Records touch gestures as Stroke objects holding a path plus the colour, width and eraser flag
 * in force at ACTION_DOWN, so later setter calls change only new strokes. onDraw and getBitmap
 * both replay the stroke list through drawStrokes in order, so an eraser stroke clears only what
 * was drawn before it. undo moves the last stroke to the undone list and redo moves it back, while
 * starting a new stroke empties the undone list. The step callback fires on undo, redo and stroke
 * start, not on move or lift.
 */
package com.elvania.electronic.signature.view.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Hand-writing pad: each touch gesture is one stroke, kept in a list so it can be undone and
 * redone. Pen type 1 is the eraser, which clears pixels (PorterDuff CLEAR). Written in Java so
 * Kotlin callers may use both paintColor and setPaintColor(...).
 */
public class PaintView extends View {

    /** Called whenever the undo/redo state changes. */
    public interface StepCallback {
        void onStep();
    }

    private static class Stroke {
        final Path path = new Path();
        int color;
        float width;
        boolean eraser;
    }

    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Strokes taken off by undo, the most recently undone at the end, which is where redo takes
     * from.
     */
    private final List<Stroke> undone = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The stroke being drawn, null between gestures; move and up events without a preceding down
     * are ignored.
     */
    private Stroke current;
    private float lastX;
    private float lastY;
    private int paintColor = Color.BLACK;
    private float paintWidth = 10f;
    private int penType = 0;
    private StepCallback stepCallback;

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    public int getPaintColor() {
        return paintColor;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintWidth(int width) {
        paintWidth = width;
    }

    public void setPenType(int type) {
        penType = type;
    }

    public void setStepCallback(StepCallback callback) {
        stepCallback = callback;
    }

    /** True when no pen stroke has been drawn. */
    public boolean isEmpty() {
        // An eraser stroke alone does not count as content, so a pad holding only eraser strokes
        // still reads as empty.
        for (Stroke s : strokes) {
            if (!s.eraser) {
                return false;
            }
        }
        return true;
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !undone.isEmpty();
    }

    public void undo() {
        if (strokes.isEmpty()) {
            return;
        }
        undone.add(strokes.remove(strokes.size() - 1));
        invalidate();
        notifyStep();
    }

    public void redo() {
        if (undone.isEmpty()) {
            return;
        }
        strokes.add(undone.remove(undone.size() - 1));
        invalidate();
        notifyStep();
    }

    /** The strokes on a transparent background, at the view's size. */
    public Bitmap getBitmap() {
        // Before layout the view's size is 0, so each side is clamped to 1 pixel, since
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A layer of its own, so the eraser clears only the strokes and not the background.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        drawStrokes(canvas);
        canvas.restoreToCount(count);
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke s : strokes) {
            paint.setStrokeWidth(s.width);
            if (s.eraser) {
                paint.setColor(Color.TRANSPARENT);
                // CLEAR sets the covered pixels to transparent whatever the paint colour, so
                // earlier strokes under the eraser path vanish.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setColor(s.color);
                paint.setXfermode(null);
            }
            canvas.drawPath(s.path, paint);
        }
        // Resetting the xfermode leaves the shared paint in normal mode for the next call.
        paint.setXfermode(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke();
                current.color = paintColor;
                current.width = paintWidth;
                current.eraser = penType == 1;
                current.path.moveTo(x, y);
                // A dot for a plain tap.
                current.path.lineTo(x, y);
                strokes.add(current);
                // A new stroke drops the redo history, so canRedo turns false.
                undone.clear();
                lastX = x;
                lastY = y;
                invalidate();
                notifyStep();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // Each move adds a quadratic curve with the previous point as control and the
                    // midpoint as end, which smooths the line; e.g. from (0,0) to a touch at
                    // (10,4) the curve ends at (5,2).
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // Ending at the lift point covers the last half segment that the midpoint
                    // curves leave out.
                    current.path.lineTo(x, y);
                    current = null;
                    invalidate();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyStep() {
        if (stepCallback != null) {
            stepCallback.onStep();
        }
    }
}
