/*
 * Builds the consent text with two tappable agreement links, each opening PrivacyActivity with its
 * own type number, and records agreement under KEY_AGREED in a PrefsStore named "privacy".
 * showPrivacy is the entry point: it reads the stored flag first and creates the dialog only while
 * the flag is unset. Agreeing writes the flag before the dialog closes and onPositiveClick runs;
 * disagreeing writes nothing, so the dialog appears again on the next call.
 */
package com.elvania.electronic.signature.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.activity.PrivacyActivity
import com.elvania.electronic.signature.util.PrefsStore

/**
 * First-run consent dialog. Not cancelable: only agree or disagree closes it. Agreement is kept
 * in SharedPreferences, so later runs skip the dialog.
 */
class PrivacyDialog(private val activity: Activity, private val listener: OnClickBottomListener) :
    Dialog(activity, R.style.DialogTheme) {

    interface OnClickBottomListener {
        fun onPositiveClick()
        fun onNegtiveClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_privacy)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val content = findViewById<TextView>(R.id.tv_content)
        content.text = buildContent()
        // LinkMovementMethod is what routes taps on the ClickableSpans to their onClick; without
        // it the links are coloured but do nothing.
        content.movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            store(activity).putBoolean(KEY_AGREED, true)
            dismiss()
            listener.onPositiveClick()
        }
        findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
            dismiss()
            listener.onNegtiveClick()
        }
    }

    private fun buildContent(): CharSequence {
        val text = SpannableStringBuilder("欢迎使用本应用！请您仔细阅读")
        // The first link passes type 1 and the second type 0; that number is all
        // PrivacyActivity.open receives to tell them apart.
        appendLink(text, "《用户协议》", 1)
        text.append("和")
        appendLink(text, "《隐私政策》", 0)
        text.append("，了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述协议。")
        return text
    }

    private fun appendLink(text: SpannableStringBuilder, label: String, type: Int) {
        // The span runs from the length before the append to the length after it, so it covers
        // exactly the label and leaves the surrounding text plain.
        val start = text.length
        text.append(label)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.open(activity, type)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#3F80FF")
                // The link colour is set here and the default underline is turned off.
                ds.isUnderlineText = false
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    companion object {
        private const val KEY_AGREED = "privacy_agreed"

        private fun store(activity: Activity) = PrefsStore(activity, "privacy")

        /** Returns false when consent was already given; otherwise shows the dialog and returns true. */
        @JvmStatic
        fun showPrivacy(activity: Activity, listener: OnClickBottomListener): Boolean {
            if (store(activity).getBoolean(KEY_AGREED, false)) return false
            PrivacyDialog(activity, listener).show()
            return true
        }
    }
}
