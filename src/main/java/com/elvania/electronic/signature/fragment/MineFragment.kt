/*
 * Fills the "我的" tab with one click listener per row. Most rows open their screen with
 * startActivity, while the VIP, privacy and agreement rows use helpers on the target activity.
 */
package com.elvania.electronic.signature.fragment

import android.content.Intent
import android.widget.TextView
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.activity.AboutUsActivity
import com.elvania.electronic.signature.activity.FeedbackActivity
import com.elvania.electronic.signature.activity.PrivacyActivity
import com.elvania.electronic.signature.activity.SignatureLibraryActivity
import com.elvania.electronic.signature.base.BaseFragment
import com.elvania.electronic.signature.loginAndVip.ui.UserActivity
import com.elvania.electronic.signature.loginAndVip.ui.VipActivity

/** The "我的" tab: entries to the screens nothing else opens. */
class MineFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }

    override fun initView() {
        // initView runs from onViewCreated, so requireView() returns the inflated layout instead
        // of throwing.
        val view = requireView()
        view.findViewById<TextView>(R.id.tv_mine_lib).setOnClickListener {
            startActivity(Intent(mContext, SignatureLibraryActivity::class.java))
        }
        view.findViewById<TextView>(R.id.tv_mine_user).setOnClickListener {
            startActivity(Intent(mContext, UserActivity::class.java))
        }
        view.findViewById<TextView>(R.id.tv_mine_vip).setOnClickListener {
            VipActivity.start(mContext)
        }
        view.findViewById<TextView>(R.id.tv_mine_feedback).setOnClickListener {
            startActivity(Intent(mContext, FeedbackActivity::class.java))
        }
        view.findViewById<TextView>(R.id.tv_mine_about).setOnClickListener {
            startActivity(Intent(mContext, AboutUsActivity::class.java))
        }
        view.findViewById<TextView>(R.id.tv_mine_privacy).setOnClickListener {
            // PrivacyActivity serves both this row and the next one; only the integer argument
            // differs, 0 here and 1 for the agreement row.
            PrivacyActivity.open(mContext, 0)
        }
        view.findViewById<TextView>(R.id.tv_mine_agreement).setOnClickListener {
            PrivacyActivity.open(mContext, 1)
        }
    }
}
