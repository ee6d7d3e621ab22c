/*
 * Shows a full-window membership purchase page with a horizontal list of goods, a two-way
 * pay-method toggle and an agreement line whose ticked state is the selected flag of the buyNow
 * view. showVipPayPage fills the list, and item taps store the chosen goods through
 * setSelectedGoods. A tap on openVip runs startPurchase, which checks membership, pay method and
 * price, then calls doPay at once if the agreement is ticked or after BuyTipDialog confirms.
 * handleBack, also used by the close button, sends non-members to a retention screen once a
 * purchase was tried, or to BuyDialog otherwise.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.os.Bundle
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.activity.PrivacyActivity
import com.elvania.electronic.signature.adapter.VipConfigAdapter
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.loginAndVip.model.VipGoodsModel
import com.elvania.electronic.signature.util.ClickGuard
import com.blankj.utilcode.util.SpanUtils
import com.elvania.electronic.signature.view.BuyTipDialog

class VipPayActivity : BasePayActivity() {

    /**
     * Set by startPurchase once its checks pass and never cleared here; handleBack reads it to
     * choose the retention screen over BuyDialog.
     */
    private var isBuyTriggered: Boolean = false
    private lateinit var mVipConfigAdapter: VipConfigAdapter

    override fun getLayoutId(): Int = R.layout.activity_vip_pay

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        overridePendingTransition(2130772018, 2130772020)
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so leaving this page uses this pair of transitions, matching
        // the pair set in onCreate.
        overridePendingTransition(2130772020, 2130772019)
    }

    override fun initViews() {
        // Stretches the window to fill the screen in both directions before the views are wired.
        val layoutParams = window.attributes.apply {
            width = ConstraintLayout.LayoutParams.MATCH_PARENT
            height = ConstraintLayout.LayoutParams.MATCH_PARENT
        }
        window.attributes = layoutParams

        findViewById<ImageView>(R.id.ivClose).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.tvVipDesc).setText(
            "开通" + resources.getString(R.string.app_name) + "会员享如下4大权益"
        )
        // WeChat starts selected, and vipBtnClick always leaves exactly one method selected, so
        // one is always chosen for startPurchase.
        findViewById<ImageView>(R.id.ivWechat).isSelected = true
        setupAgreementText()
        setupVipConfigList()
    }

    private fun setupVipConfigList() {
        mVipConfigAdapter = VipConfigAdapter()
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvVipConfig).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvVipConfig).adapter = mVipConfigAdapter
        mVipConfigAdapter.setOnItemClickListener { adapter, view, position ->
            onVipConfigItemClick(adapter, view, position)
        }
    }

    private fun onVipConfigItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        mVipConfigAdapter.selectPosition(position)
        setSelectedGoods(mVipConfigAdapter.getItem(position))
        // Rebuilding the text keeps the agreement tick, since only the text and movement method of
        // buyNow are replaced, not its selected flag.
        setupAgreementText()
    }

    private fun onCloseClick(view: View) {
        handleBack()
    }

    private fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        // Tapping the lead text toggles buyNow's selected flag, which startPurchase reads as the
        // agreement tick; the second span opens the agreement page with type 2.
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val buyNow = findViewById<TextView>(R.id.buyNow)
                buyNow.isSelected = !buyNow.isSelected
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.colorPrimary)
            }
        })

        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(mContext, R.color.white))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.open(mContext, 2)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(mContext, R.color.white)
                ds.isUnderlineText = false
            }
        })
        findViewById<TextView>(R.id.buyNow).text = spanUtils.create()
        // LinkMovementMethod lets the ClickableSpans receive taps, and a highlight colour of 0
        // stops a tapped span from flashing a background.
        findViewById<TextView>(R.id.buyNow).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.buyNow).highlightColor = 0
    }

    override fun showVipPayPage(payMode: Int) {
        // Only payMode 10002 fills the list; any other value leaves the adapter as it was.
        if (payMode == 10002) {
            mVipConfigAdapter.setList(getVipGoodsList())

            // Preselect the goods the server marks as selected
            getVipGoodsList().forEachIndexed { index, model ->
                if (model.isSelect == 1) {
                    // If several goods have isSelect 1, the last one wins, since each call moves
                    // the highlight.
                    mVipConfigAdapter.selectPosition(index)
                }
            }
        }
    }

    /**
     * goods defaults to getSelectedGoods at call time, so it is the item last stored by a list
     * tap.
     */
    private fun startPurchase(currentProductPrice: String?, goods: VipGoodsModel? = getSelectedGoods()) {
        // Rapid repeat taps are dropped whole, so no toast or dialog repeats.
        if (!ClickGuard.isFastClick()) {
            if (UserManager.getInstance().isVip) {
                showToast("您已经是会员了")
                return
            }
            if (!findViewById<ImageView>(R.id.ivAlipay).isSelected && !findViewById<ImageView>(R.id.ivWechat).isSelected) {
                showToast("请选择支付方式")
                return
            }
            if (currentProductPrice == null || currentProductPrice.isEmpty()) {
                showErrorToast("会员数据加载失败")
                return
            }
            // Set before the agreement check, so opening the tip dialog counts as a try even if it
            // is dismissed.
            isBuyTriggered = true
            if (findViewById<TextView>(R.id.buyNow).isSelected) {
                doPay(findViewById<ImageView>(R.id.ivWechat).isSelected, goods)
            } else {
                // Confirming ticks the agreement, so the next purchase skips this dialog and pays
                // directly.
                BuyTipDialog.showDialog(mContext, object : BuyTipDialog.TipListener {
                    override fun doBuy() {
                        findViewById<TextView>(R.id.buyNow).isSelected = true
                        doPay(findViewById<ImageView>(R.id.ivWechat).isSelected, goods)
                    }
                })
            }
        }
    }

    override fun getContentView(): View = findViewById<ConstraintLayout>(R.id.topBar)

    override fun getPageType(): Int = BasePayActivity.PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type

    override fun handleBack() {
        if (!UserManager.getInstance().isVip) {
            // The retention screen needs a try, selected goods and a non-empty zPrice; otherwise
            // BuyDialog is shown, and members go straight to the base back handling.
            if (isBuyTriggered && getSelectedGoods() != null && !TextUtils.isEmpty(getSelectedGoods()?.zPrice)) {
                VipRetentionDialogActivity.start(mContext, getSelectedGoods())
                return
            }
            BuyDialog.show(mContext, object : BuyDialog.BuyDialogListener {
                override fun onCancel() {
                    // super@VipPayActivity calls the base implementation, so cancelling does not
                    // re-enter this override and show the dialog again.
                    super@VipPayActivity.handleBack()
                }
            })
        } else {
            super.handleBack()
        }
    }

    fun vipBtnClick(view: View) {
        if (view == findViewById<LinearLayout>(R.id.viewWechat)) {
            findViewById<ImageView>(R.id.ivWechat).isSelected = true
            findViewById<ImageView>(R.id.ivAlipay).isSelected = false
        } else if (view == findViewById<LinearLayout>(R.id.viewAlipay)) {
            findViewById<ImageView>(R.id.ivWechat).isSelected = false
            findViewById<ImageView>(R.id.ivAlipay).isSelected = true
        } else if (view == findViewById<TextView>(R.id.openVip)) {
            startPurchase(getCurrentProductPrice())
        } else if (view == findViewById<TextView>(R.id.tvGoVip)) {
            VipActivity.start(mContext)
            finish()
        }
    }
}
