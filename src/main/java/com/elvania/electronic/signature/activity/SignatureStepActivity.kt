package com.elvania.electronic.signature.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdActivity
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class SignatureStepActivity : AdActivity() {

    /**
     * Steps 1 to 4 show tutorial images. Step 5 ends the activity with RESULT_OK. Both buttons
     * change the step before matching it.
     */
    private var currentStep: Int = 1

    override fun getLayoutId() = R.layout.activity_signature_step

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftBackImageButton()
            .setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_sign_step_pre).setOnClickListener {
            // Going back from step k slides image k out again. For example, going from 3 to 2
            // hides iv_sign_step3. The previous button is hidden on reaching step 1.
            when (--currentStep) {
                1 -> {
                    findViewById<TextView>(R.id.tv_sign_step_pre).visibility = View.GONE
                    slideOutToRight(findViewById<ImageView>(R.id.iv_sign_step2))
                }
                2 -> {
                    slideOutToRight(findViewById<ImageView>(R.id.iv_sign_step3))
                }
                3 -> {
                    // This undoes the label change that was made on entering step 4.
                    findViewById<TextView>(R.id.tv_sign_step_next).text = "下一步"
                    slideOutToRight(findViewById<ImageView>(R.id.iv_sign_step4))
                }
            }
        }

        findViewById<TextView>(R.id.tv_sign_step_next).setOnClickListener {
            // Entering step k slides image k in from the right, so each step covers the layer
            // beneath it.
            when (++currentStep) {
                2 -> {
                    findViewById<TextView>(R.id.tv_sign_step_pre).visibility = View.VISIBLE
                    slideInFromRight(findViewById<ImageView>(R.id.iv_sign_step2))
                }
                3 -> {
                    slideInFromRight(findViewById<ImageView>(R.id.iv_sign_step3))
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_sign_step_next).text = "知道了"
                    slideInFromRight(findViewById<ImageView>(R.id.iv_sign_step4))
                }

                5 -> {
                    // A tap past step 4 finishes the tutorial with RESULT_OK.
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    /**
     * 从右向左的滑动动画
     */
    private fun slideInFromRight(view: View) {
        // This uses the same 200 as slideOutToRight, so both directions animate alike.
        QMUIViewHelper.slideIn(
            view,
            200,
            null,
            true,
            QMUIDirection.RIGHT_TO_LEFT
        )
    }

    /**
     * 从左向右的滑动动画
     */
    private fun slideOutToRight(view: View) {
        QMUIViewHelper.slideOut(
            view,
            200,
            null,
            true,
            QMUIDirection.LEFT_TO_RIGHT
        )
    }
}
