/*
 * Shows a centred, short custom toast with an icon and a message. The static helpers build a fresh
 * instance on the application context each time, then call ensureInitialized before setIcon,
 * setMessage and show. That order is required, because the setters use the toast and views that
 * ensureInitialized creates, and on a new instance those fields are still null.
 */
package com.elvania.electronic.signature.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvania.electronic.signature.App;
import com.elvania.electronic.signature.R;

public class ToastHelper {

    private Toast toast = null;
    private ImageView iconView;
    private TextView messageView;

    private Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public static void showSuccessToast(String message) {
        ToastHelper helper = new ToastHelper(App.getContext());
        helper.ensureInitialized();
        helper.setIcon(R.mipmap.toast_success);
        helper.setMessage(message);
        helper.show();
    }

    public static void showErrorToast(String message) {
        ToastHelper helper = new ToastHelper(App.getContext());
        helper.ensureInitialized();
        helper.setIcon(R.mipmap.toast_error);
        helper.setMessage(message);
        helper.show();
    }

    /**
     * Only the first call does any work; later calls find toast non-null and keep the existing
     * view, gravity and duration.
     */
    public void ensureInitialized() {
        if (toast == null) {
            toast = new Toast(context);
            // Inflated with no parent, because the toast hosts this view and no view hierarchy
            // does.
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_toast, null, false);
            messageView = contentView.findViewById(R.id.toast_message);
            iconView = contentView.findViewById(R.id.toast_icon);
            toast.setView(contentView);
            setGravity(Gravity.CENTER);
            setDuration(Toast.LENGTH_SHORT);
        }
    }

    /**
     * The x and y offsets are fixed at zero, so only the gravity itself can move the toast.
     */
    public void setGravity(int gravity) {
        toast.setGravity(gravity, 0, 0);
    }

    public void setIcon(int iconRes) {
        iconView.setImageResource(iconRes);
    }

    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void show() {
        toast.show();
    }

}
