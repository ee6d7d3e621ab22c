/*
 * Shows a full-screen retention offer for the single VIP product passed in the start intent.
 * initViews builds the product list, the agreement text and a 60-second countdown. The countdown
 * closes the page unless a payment method has been touched. Buy taps go through buyVip's checks
 * before doPay. Every close goes through closeAndNotify, which stops the timer and posts an event
 * before finishing.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.activity.PrivacyActivity
import com.elvania.electronic.signature.adapter.VipRetentionVipAdapter
import com.elvania.electronic.signature.entity.event.EventBusBean
import com.elvania.electronic.signature.loginAndVip.model.VipGoodsModel
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.util.ClickGuard
import com.blankj.utilcode.util.SpanUtils
import com.elvania.electronic.signature.view.BuyTipDialog
import kotlinx.android.synthetic.main.activity_vip_retention_dialog.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class VipRetentionDialogActivity : BasePayActivity() {

    companion object Starter {

        /**
         * 启动页面
         * @param context 上下文
         * @param model 默认选中的商品
         */
        fun start(context: Context, model: VipGoodsModel?) {
            // initViews reads this key back with getSerializableExtra and ignores the value unless
            // it is a VipGoodsModel.
            context.startActivity<VipRetentionDialogActivity>("param_vip_model" to model)
        }
    }

    /**
     * Set when a payment radio button changes or a purchase passes validation; while true, the
     * countdown restarts instead of closing the page.
     */
    private var payWayChecked = false

    private val downTimeMillis = 60000L

    /**
     * 关闭当前页面并发通知刷新缓存
     */
    private fun closeAndNotify() {
        downTimeView.cancelDownTimer()
        EventBus.getDefault().post(EventBusBean(10000))
        finish()
    }

    /**
     * 购买vip，开启支付流程
     */
    private fun buyVip(price: String, vipGoodsModel: VipGoodsModel? = getSelectedGoods()) {
        // The checks run in order and the first failure returns: a fast repeat click, an existing
        // VIP, no payment method, then an empty price. With no product loaded, vipBtnClick passes
        // an empty price, and if a method is picked the error toast appears.
        if (ClickGuard.isFastClick()) return
        if (UserManager.getInstance().isVip()) {
            showToast("您已经是会员了")
            return
        }
        // 支付方式未选择
        if (!rbAlipay.isChecked && !rbWechat.isChecked) {
            showToast("请选择支付方式")
            return
        }
        if (price.isEmpty()) {// 价格为空
            showErrorToast("会员数据加载失败")
            return
        }
        payWayChecked = true
        // buyNow's selected state stands for agreement acceptance. Without it the tip dialog asks
        // first, and its doBuy marks the agreement accepted before paying for the same product.
        if (buyNow.isSelected) {
            doPay(rbWechat.isChecked, vipGoodsModel)
        } else {
            BuyTipDialog.showDialog(mContext, object : BuyTipDialog.TipListener{
                override fun doBuy() {
                    buyNow.isSelected = true
                    doPay(rbWechat.isChecked, vipGoodsModel)
                }
            })
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupVipList(vipConfig: List<VipGoodsModel>) {
        rvVipConfig.layoutManager = LinearLayoutManager(mContext)
        val vipAdapter = VipRetentionVipAdapter()
        rvVipConfig.adapter = vipAdapter
        vipAdapter.setList(vipConfig)
        // A tap moves the highlight, updates the selected product and rewrites the buy button with
        // that product's zPrice and accName.
        vipAdapter.setOnItemClickListener { _, _, position ->
            vipAdapter.selectPosition(position)
            setSelectedGoods(vipAdapter.getItem(position))
            openVip.text = "立即${getSelectedGoods()?.zPrice}元购买${getSelectedGoods()?.accName}"
        }
        // 默认选中首个会员
        setSelectedGoods(vipAdapter.getItem(0))
        openVip.text = "立即${getSelectedGoods()?.zPrice}元购买${getSelectedGoods()?.accName}"
    }

    private fun setupAgreementText() {
        val spannable = SpanUtils()
            .append("我已阅读并同意")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    buyNow.isSelected = !buyNow.isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.colorPrimary)
                }

            })
            .append("《购买协议》")
            .setForegroundColor(
                ContextCompat.getColor(mContext, com.bytedance.sdk.openadsdk.R.color.white)
            )
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.open(mContext, 2)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, com.bytedance.sdk.openadsdk.R.color.white)
                    ds.isUnderlineText = false
                }
            })
            .create()

        buyNow.text = spannable
        // 不添加会导致点击无效
        buyNow.movementMethod = LinkMovementMethod.getInstance()
        // A transparent highlight hides the background flash that a tapped span would otherwise
        // show.
        buyNow.highlightColor = Color.TRANSPARENT
    }

    /**
     * 开启倒计时
     */
    private fun startCountDown() {
        // Each round lasts 60000 ms, or 60 seconds. When it ends with payWayChecked true, the
        // method calls itself and sets a fresh listener for another round; otherwise the page
        // closes.
        downTimeView.setDownTime(downTimeMillis)
        downTimeView.setDownTimerListener {
            if (payWayChecked) { // 如果用户选择了支付方式，继续打开倒计时
                startCountDown()
            } else {
                closeAndNotify()
            }
        }
        downTimeView.startDownTimer()
    }

    override fun getPageType() = PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.dialog_scale_in, R.anim.normal_in)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.normal_in, R.anim.dialog_scale_out)
    }

    override fun closeDialog() {
        closeAndNotify()
    }

    override fun getContentView() = topBar

    override fun getLayoutId() = R.layout.activity_vip_retention_dialog

    override fun showVipPayPage(payMode: Int) {
        // do nothing
    }

    fun vipBtnClick(view: View) {
        when (view) {
            openVip -> buyVip(getSelectedGoods()?.zPrice ?: "")
            ivClose -> closeDialog()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        // The window is stretched to match parent in both width and height, overriding its default
        // size.
        val lp = window.attributes
        lp.width = ConstraintLayout.LayoutParams.MATCH_PARENT
        lp.height = ConstraintLayout.LayoutParams.MATCH_PARENT
        window.attributes = lp
        // 装载会员数据
        val vipGoods = intent.getSerializableExtra("param_vip_model")
        // A missing extra or one of any other type leaves the product list unset and the buy
        // button's text as laid out.
        if (vipGoods is VipGoodsModel) {
            setupVipList(mutableListOf(vipGoods))
        }
        // 设置协议文本
        setupAgreementText()
        // 开启倒计时
        startCountDown()

        // Any change in the payment group sets payWayChecked, even before a purchase is tried, so
        // the next countdown round restarts instead of closing.
        rgPayWay.setOnCheckedChangeListener { group, checkedId ->
            payWayChecked = true
        }
    }



}
