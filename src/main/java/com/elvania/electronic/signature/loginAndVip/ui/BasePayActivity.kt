/*
 * Runs the VIP purchase for the dialog-style pay pages. init() builds the views and then loads the
 * goods list. It preselects the plan the server marks unless one was already set, and calls
 * showVipPayPage(10002). doPay charges a plan through WeChat or Alipay. On success,
 * updateVipOnServer records the order, and onVipOpened saves the user, turns ads off and finishes
 * with RESULT_OK.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.view.View
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdConfig
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.loginAndVip.model.ApiModel
import com.elvania.electronic.signature.loginAndVip.model.User
import com.elvania.electronic.signature.loginAndVip.model.VipConfigModel
import com.elvania.electronic.signature.loginAndVip.model.VipGoodsModel
import com.elvania.electronic.signature.loginAndVip.wechatpay.WechatModel
import com.elvania.electronic.signature.loginAndVip.wechatpay.WechatPayTools
import com.elvania.electronic.signature.support.ApiConfig
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.support.VipTypeFormatter
import com.elvania.electronic.signature.support.alipay.AlipayHelper
import com.elvania.electronic.signature.support.alipay.AlipaySigner
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp
import kotlin.math.roundToInt

/**
 * Base of the dialog-style VIP pay pages (VipPayActivity, VipRetentionDialogActivity): loads the VIP
 * goods, keeps the selected goods and pays for it (WeChat or Alipay, then api/updateVip).
 */
abstract class BasePayActivity : BaseActivity() {

    /**
     * type is the value getPageType() returns; doPay compares it with 2, the retention page, to
     * choose zPrice over productPrice.
     */
    enum class PageTypeEnum(val type: Int) {
        PAGE_TYPE_DIALOG_VIP(1),
        PAGE_TYPE_DIALOG_RETENTION_VIP(2)
    }

    /**
     * Filled only by a successful load, and cleared first, so a second load replaces the list
     * instead of appending to it.
     */
    private val vipGoodsList = ArrayList<VipGoodsModel>()
    /**
     * Stays null if neither the page nor the loaded list supplies a plan; doPay then rejects the
     * payment.
     */
    private var selectedGoods: VipGoodsModel? = null

    abstract fun initViews()

    /** 10002: the goods list is loaded (getVipGoodsList()). */
    abstract fun showVipPayPage(payMode: Int)

    abstract fun getContentView(): View

    abstract fun getPageType(): Int

    override fun init() {
        initViews()
        loadVipGoods()
    }

    fun getVipGoodsList(): List<VipGoodsModel> = vipGoodsList

    fun getSelectedGoods(): VipGoodsModel? = selectedGoods

    fun setSelectedGoods(goods: VipGoodsModel?) {
        selectedGoods = goods
    }

    fun getCurrentProductPrice(): String? = selectedGoods?.productPrice

    private fun loadVipGoods() {
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("key", "YOUR_WECHAT_APP_ID")
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model ->
                if (model.code == 200) {
                    vipGoodsList.clear()
                    vipGoodsList.addAll(model.obj)
                    // A page that already chose its goods (the retention page) keeps them.
                    if (selectedGoods == null) {
                        // The first plan with isSelect == 1 wins; if no plan is marked, the
                        // selection stays null.
                        selectedGoods = vipGoodsList.firstOrNull { it.isSelect == 1 }
                    }
                    showVipPayPage(10002)
                } else {
                    showErrorToast("会员数据加载失败")
                }
            }, {
                showErrorToast("会员数据加载失败")
            })
    }

    /** Pays for the goods: WeChat when isWechat, else Alipay. The retention page pays the goods' zPrice. */
    fun doPay(isWechat: Boolean, goods: VipGoodsModel?) {
        val price = if (getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type) goods?.zPrice else goods?.productPrice
        val yuan = price?.toDoubleOrNull()
        // A missing plan, a missing price or unparseable price text stops the payment before the
        // loading dialog is shown or an order number is built.
        if (goods == null || price == null || yuan == null) {
            showErrorToast("会员数据加载失败")
            return
        }
        // Order number: epoch milliseconds, a random integer from 1000 to 9999 (random in [0,1)
        // times 9, plus 1, times 1000, truncated), and the channel string, joined by "_".
        val outTradeNo = "${System.currentTimeMillis()}_${((Math.random() * 9 + 1) * 1000).toInt()}_${getString(R.string.a_app_channel)}"
        showLoading("正在支付，请稍后...")
        if (isWechat) {
            // WeChat takes the amount in fen. For "0.29", 0.29 * 100 is 28.999999999999996 as a
            // double, so roundToInt gives "29" where toInt would give "28".
            val wechatModel = WechatModel(
                outTradeNo, (yuan * 100).roundToInt().toString(),
                "${goods.productName}-${getString(R.string.app_name)}",
                packageName, ApiConfig.BASE_URL
            )
            WechatPayTools.wechatPayUnifyOrder(this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_MCH_ID",
                "YOUR_WECHAT_API_KEY", wechatModel) { errorCode, result ->
                runOnUiThread {
                    if (errorCode == 0) {
                        updateVipOnServer(outTradeNo, goods)
                    } else {
                        hideLoading()
                        showErrorToast(result)
                    }
                }
            }
        } else {
            val params = AlipaySigner.buildOrderParamMap("YOUR_ALIPAY_APP_ID", true, packageName, price,
                getString(R.string.app_name) + "-" + goods.productName, outTradeNo)
            val orderParam = AlipaySigner.buildOrderParam(params)
            val sign = AlipaySigner.getSign(params, "YOUR_ALIPAY_RSA2_PRIVATE_KEY", true)
            // The order string is the parameter string and the signature joined by "&".
            // resultStatus "9000" counts as paid and "6001" as cancelled; any other status is
            // reported as a failure.
            AlipayHelper.AlipayPayBuilder(this)
                .setOrderInfo("$orderParam&$sign")
                .setPayCallback { resultStatus, _, _ ->
                    if (resultStatus == "9000") {
                        updateVipOnServer(outTradeNo, goods)
                    } else {
                        hideLoading()
                        showErrorToast(if (resultStatus == "6001") "支付取消" else "支付失败")
                    }
                }
                .setShowLoading(true)
                .pay()
        }
    }

    /** Paid: tell the server; if it does not confirm, the VIP state is kept locally with openVipFaild. */
    private fun updateVipOnServer(outTradeNo: String, goods: VipGoodsModel) {
        // The stored user supplies the username and password for the request; with nobody signed
        // in, getUser() returns a new User, whose fields are empty strings.
        val current = UserManager.getInstance().getUser()
        // A plan name other than the three known names maps to an empty vipType.
        val vipType = VipTypeFormatter.toVipTypeCode(goods.productName ?: "")
        RxHttp.postForm("api/updateVip")
            .add("appid", "YOUR_APP_ID")
            .add("username", current.username)
            .add("psw", current.password)
            .add("vipType", vipType)
            .add("orderNo", outTradeNo)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                if (apiModel.code == 200) {
                    // The server's user replaces the stored one, with the locally stored password
                    // copied in.
                    onVipOpened(apiModel.obj.apply { password = current.password })
                } else {
                    // The payment has already succeeded, so a refusal or a network error still
                    // grants VIP locally, marked with openVipFaild.
                    onVipOpened(unconfirmedVip(current, vipType, outTradeNo))
                }
            }, {
                onVipOpened(unconfirmedVip(current, vipType, outTradeNo))
            })
    }

    /**
     * Edits the passed user in place; callers pass the copy just read from storage, so nothing is
     * persisted until onVipOpened saves it.
     */
    private fun unconfirmedVip(user: User, vipType: String, outTradeNo: String): User {
        user.isVip = 1
        user.vipType = vipType
        user.orderNo = outTradeNo
        user.openVipFaild = true
        return user
    }

    private fun onVipOpened(user: User) {
        hideLoading()
        showToast("会员开通成功")
        UserManager.getInstance().saveUser(user)
        // Makes AdConfig.adHidden true.
        AdConfig.adEnabled = false
        setResult(RESULT_OK)
        finish()
    }

    /**
     * Back goes through handleBack, and subclasses may override it or closeDialog; by default,
     * Back just finishes the page.
     */
    open fun handleBack() {
        closeDialog()
    }

    open fun closeDialog() {
        finish()
    }

    override fun onBackPressed() {
        handleBack()
    }
}
