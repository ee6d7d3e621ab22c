/*
 * Text view that counts down from the duration given to setDownTime once startDownTimer is called,
 * updating every second; the listener fires at the end, and cancelDownTimer stops it without
 * calling the listener. The duration must be set before starting, as it is read when the timer is
 * built.
 */
package com.elvania.electronic.signature.view

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Count-down text of the retention page: shows the remaining seconds and calls the listener when it reaches 0.
 */
class DownTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var downTime = 0L
    private var listener: (() -> Unit)? = null
    private var timer: CountDownTimer? = null

    fun setDownTime(ms: Long) {
        downTime = ms
    }

    fun setDownTimerListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun startDownTimer() {
        // Cancels any earlier timer so a restart never leaves two timers writing the text.
        timer?.cancel()
        timer = object : CountDownTimer(downTime, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up, so 2500 ms left shows 3s rather than 2s.
                text = "${(millisUntilFinished + 999) / 1000}s"
            }

            override fun onFinish() {
                text = "0s"
                listener?.invoke()
            }
        }.start()
    }

    fun cancelDownTimer() {
        timer?.cancel()
    }
}
