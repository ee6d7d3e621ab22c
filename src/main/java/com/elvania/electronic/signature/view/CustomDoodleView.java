package com.elvania.electronic.signature.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.d_2;
import cn.hzw.doodle.i_2;
import cn.hzw.doodle.j;
import cn.hzw.doodle.k;
import cn.hzw.doodle.l.a;
import cn.hzw.doodle.l.e_2;
import cn.hzw.doodle.l.f_2;

/**
 * Reports item creation, selection and undo/redo availability to a single Listener. It is built
 * only from code, with a bitmap and a model.
 */
@SuppressLint("ViewConstructor")
public class CustomDoodleView extends DoodleView {

    private Listener mListener;
    private d_2 mTouchGestureListener;

    /**
     * Until setListener is called, mListener is null and every callback is silently dropped.
     */
    public CustomDoodleView(Context context, Bitmap bitmap, k model) {
        super(context, bitmap, model);
        init(context);
    }

    private void init(Context context) {
        mTouchGestureListener = new d_2(this, new d_2.c() {
            @Override
            public void onCreateSelectableItem(a doodle, float x, float y) {
                System.out.println("onCreateSelectableItem");
                if (mListener != null) {
                    mListener.createItem(x, y);
                }
            }

            @Override
            public void onSelectedItem(a doodle, f_2 selectableItem, boolean selected) {
                System.out.println("onSelectedItem");
                if (mListener != null) {
                    mListener.selectItem(selectableItem, selected);
                }
            }
        });
        setDefaultTouchDetector(new j(context, mTouchGestureListener));
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void createItem(float x, float y);
        void selectItem(f_2 selectableItem, boolean selected);
        void undo(boolean undoEnable);
        void redo(boolean redoEnable);
    }

    /**
     * Redo is enabled when any redo steps remain, undo when any item exists. Each override calls
     * super first, so these counts already reflect the change.
     */
    private void refreshUndoAnRedo() {
        if (mListener != null) {
            mListener.redo(getRedoItemCount() > 0);
            mListener.undo(getItemCount() > 0);
        }
    }

    @Override
    public void addItem(cn.hzw.doodle.l.c item) {
        System.out.println("addItem");
        super.addItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void bottomItem(cn.hzw.doodle.l.c item) {
        System.out.println("bottomItem");
        super.bottomItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void clear() {
        System.out.println("clear");
        super.clear();
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
    }

    /**
     * Glide loads the image asynchronously, tied to this view, and the item is added only when it
     * is ready. The try covers only starting the request, so load failures are never reported.
     */
    public void createDoodleBitmap(String uri, float bitmapX, float bitmapY) {
        try {
            Glide.with(CustomDoodleView.this)
                    .asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // With a view 1080 wide, a 500-wide image gives 500, while a 1200-wide
                            // image gives 540, half the view width.
                            float density = getWidth() > resource.getWidth() ? resource.getWidth() : getWidth() / 2.f;
                            cn.hzw.doodle.b bitmap = new cn.hzw.doodle.b(CustomDoodleView.this, resource, density, bitmapX, bitmapY);
                            CustomDoodleView.this.addItem(bitmap);
                            mTouchGestureListener.r(bitmap);
                            CustomDoodleView.this.refresh();
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable drawable) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while building the text item is printed and swallowed, so nothing is added and
     * the caller is not told.
     */
    public void createDoodleText(String text, float textSize, int color, float textX, float textY) {
        try {
            i_2 doodleText = new i_2(
                    CustomDoodleView.this,
                    text,
                    textSize,
                    new DoodleColor(color),
                    textX,
                    textY
            );
            CustomDoodleView.this.addItem(doodleText);
            mTouchGestureListener.r(doodleText);
            CustomDoodleView.this.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean redo(int stepCount) {
        System.out.println("redo");
        boolean redo = super.redo(stepCount);
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
        return redo;
    }

    @Override
    public void removeItem(cn.hzw.doodle.l.c item) {
        System.out.println("removeItem");
        super.removeItem(item);
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
    }

    @Override
    public void setPen(e_2 pen) {
        super.setPen(pen);
        mTouchGestureListener.r(null);
    }

    /**
     * When o() returns an object, it is kept at the view's new size.
     */
    @Override
    public void setSize(float size) {
        super.setSize(size);
        if (mTouchGestureListener.o() != null) {
            mTouchGestureListener.o().setSize(getSize());
        }
    }

    @Override
    public void topItem(cn.hzw.doodle.l.c item) {
        System.out.println("topItem");
        super.topItem(item);
        refreshUndoAnRedo();
    }

    /**
     * Returns super's result unchanged. The listener is refreshed whether or not anything was
     * undone.
     */
    @Override
    public boolean undo() {
        System.out.println("undo");
        boolean undo = super.undo();
        mTouchGestureListener.r(null);
        refreshUndoAnRedo();
        return undo;
    }

}
