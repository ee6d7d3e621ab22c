/*
 * Extends the doodle library's view with a custom gesture listener and a host-set Listener for
 * item creation, selection and undo/redo availability. init installs a
 * DoodleOnTouchGestureListener whose selection callbacks are forwarded to the Listener. The add,
 * remove, reorder, clear, undo and redo overrides call the superclass first, then
 * refreshUndoAnRedo. Most of them also reset the selection so that it never points at a stale
 * item. createDoodleBitmap and createDoodleText each add a new item, select it and redraw.
 */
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
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleText;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodlePen;
import cn.hzw.doodle.core.IDoodleSelectableItem;

@SuppressLint("ViewConstructor")
public class CustomDoodleView extends DoodleView {

    /**
     * Null until setListener is called, and every forward checks for null, so events before then
     * are dropped.
     */
    private Listener mListener;
    /**
     * Shared by the touch detector and the overrides below, which read and reset the selected item
     * through it.
     */
    private DoodleOnTouchGestureListener mTouchGestureListener;

    public CustomDoodleView(Context context, Bitmap bitmap, IDoodleListener model) {
        super(context, bitmap, model);
        init(context);
    }

    private void init(Context context) {
        // These callbacks only forward to mListener and never change items themselves.
        mTouchGestureListener = new DoodleOnTouchGestureListener(this, new DoodleOnTouchGestureListener.ISelectionListener() {
            @Override
            public void onCreateSelectableItem(IDoodle doodle, float x, float y) {
                System.out.println("onCreateSelectableItem");
                if (mListener != null) {
                    mListener.createItem(x, y);
                }
            }

            @Override
            public void onSelectedItem(IDoodle doodle, IDoodleSelectableItem selectableItem, boolean selected) {
                System.out.println("onSelectedItem");
                if (mListener != null) {
                    mListener.selectItem(selectableItem, selected);
                }
            }
        });
        // Replaces the default touch detector so that all gestures go through
        // mTouchGestureListener.
        setDefaultTouchDetector(new DoodleTouchDetector(context, mTouchGestureListener));
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    public interface Listener {
        void createItem(float x, float y);
        void selectItem(IDoodleSelectableItem selectableItem, boolean selected);
        void undo(boolean undoEnable);
        void redo(boolean redoEnable);
    }

    /**
     * Redo is reported available when the redo stack is non-empty, and undo when at least one item
     * exists; redo is reported first.
     */
    private void refreshUndoAnRedo() {
        if (mListener != null) {
            mListener.redo(getRedoItemCount() > 0);
            mListener.undo(getItemCount() > 0);
        }
    }

    @Override
    public void addItem(cn.hzw.doodle.core.IDoodleItem item) {
        System.out.println("addItem");
        super.addItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void bottomItem(cn.hzw.doodle.core.IDoodleItem item) {
        System.out.println("bottomItem");
        super.bottomItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public void clear() {
        System.out.println("clear");
        super.clear();
        // clear removes every item, so the selection is reset to avoid keeping a removed item
        // selected.
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    public void createDoodleBitmap(String uri, float bitmapX, float bitmapY) {
        try {
            // Glide loads asynchronously and is tied to this view's lifecycle, so the item appears
            // later in onResourceReady. The try block only covers errors thrown while starting the
            // load.
            Glide.with(CustomDoodleView.this)
                    .asBitmap()
                    .load(uri)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // If the view is wider than the image, the item keeps the image width;
                            // otherwise it gets half the view width. For example, a 1080-wide view
                            // and a 400-wide image give 400, while a 2000-wide image gives 540.
                            float size = getWidth() > resource.getWidth() ? resource.getWidth() : getWidth() / 2.f;
                            cn.hzw.doodle.DoodleBitmap bitmap = new cn.hzw.doodle.DoodleBitmap(CustomDoodleView.this, resource, size, bitmapX, bitmapY);
                            CustomDoodleView.this.addItem(bitmap);
                            // Selecting the new item means a later setSize call resizes it.
                            mTouchGestureListener.setSelectedItem(bitmap);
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

    public void createDoodleText(String text, float textSize, int color, float textX, float textY) {
        try {
            // textSize and the text position are passed through unchanged, and the int colour is
            // wrapped in a DoodleColor.
            DoodleText doodleText = new DoodleText(
                    CustomDoodleView.this,
                    text,
                    textSize,
                    new DoodleColor(color),
                    textX,
                    textY
            );
            CustomDoodleView.this.addItem(doodleText);
            mTouchGestureListener.setSelectedItem(doodleText);
            CustomDoodleView.this.refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean redo(int stepCount) {
        System.out.println("redo");
        boolean redo = super.redo(stepCount);
        // The selection is cleared after redo, because the selected item may no longer be on the
        // canvas.
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return redo;
    }

    @Override
    public void removeItem(cn.hzw.doodle.core.IDoodleItem item) {
        System.out.println("removeItem");
        super.removeItem(item);
        // Resets the selection so it cannot refer to the removed item.
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
    }

    @Override
    public void setPen(IDoodlePen pen) {
        super.setPen(pen);
        // Changing pens drops the selection but leaves the items unchanged, so there is no
        // undo/redo refresh.
        mTouchGestureListener.setSelectedItem(null);
    }

    /**
     * When getSelectedItem() returns an object, it is kept at the view's new size.
     */
    @Override
    public void setSize(float size) {
        super.setSize(size);
        if (mTouchGestureListener.getSelectedItem() != null) {
            mTouchGestureListener.getSelectedItem().setSize(getSize());
        }
    }

    @Override
    public void topItem(cn.hzw.doodle.core.IDoodleItem item) {
        System.out.println("topItem");
        super.topItem(item);
        refreshUndoAnRedo();
    }

    @Override
    public boolean undo() {
        System.out.println("undo");
        boolean undo = super.undo();
        // Returns the superclass result unchanged. The selection and the undo/redo flags are reset
        // whether or not anything was undone.
        mTouchGestureListener.setSelectedItem(null);
        refreshUndoAnRedo();
        return undo;
    }

}
