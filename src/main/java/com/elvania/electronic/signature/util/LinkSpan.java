package com.elvania.electronic.signature.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Clicks are forwarded only when a listener is set; with none, tapping the span does nothing.
 */
class LinkSpan extends ClickableSpan {

    View.OnClickListener listener;
    Context context;
    int color;
    boolean underline;

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * A color of -1 selects Color.BLUE. Any other value is a colour resource handed to
     * ContextCompat.getColor, so context must be set before the span is drawn.
     */
    @SuppressLint("ResourceType")
    @Override
    public void updateDrawState(TextPaint ds) {
        int color = this.color;
        if (color == -1) {
            color = Color.BLUE;
        } else {
            color = ContextCompat.getColor(context, color);
        }
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }

}
