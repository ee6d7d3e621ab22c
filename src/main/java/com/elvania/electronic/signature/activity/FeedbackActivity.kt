/*
 * Shows the feedback screen: the back button closes it with finish, and the submit button shows a
 * long thank-you toast and then closes the screen too.
 */
package com.elvania.electronic.signature.activity

import android.view.View
import android.widget.Toast
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.base.BaseActivity
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun init() {
        topBar.setTitle("给点意见")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackClick(it)
        }
        submit.setOnClickListener {
            onSubmitClick(it)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    // Nothing from the form is read here, and the toast is built with this activity as context
    // before finish runs.
    private fun onSubmitClick(view: View) {
        Toast.makeText(this, "谢谢您的宝贵意见~", Toast.LENGTH_LONG).show()
        finish()
    }
}
