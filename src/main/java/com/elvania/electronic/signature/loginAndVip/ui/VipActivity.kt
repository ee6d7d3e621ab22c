/*
 * Shows three VIP plans with prices fetched from the server, lets the user pick a plan and a
 * payment method, then pays through WeChat or Alipay and records the membership on the server.
 * init selects the permanent plan and starts loadVipPrices. The response fills vipList, which
 * renderVipPrices and getSelectedPrice read by matching productName against curVipType. A
 * successful payment in either channel leads to updateVipOnServer, which retries through
 * retryCount and finally calls onVipOpened to save the user and close the screen. curVipType and
 * useWechatPay are the selection state that every later step reads.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.activity.PrivacyActivity
import com.elvania.electronic.signature.ad.AdConfig
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.loginAndVip.model.ApiModel
import com.elvania.electronic.signature.loginAndVip.model.User
import com.elvania.electronic.signature.loginAndVip.model.VipConfigModel
import com.elvania.electronic.signature.loginAndVip.model.VipGoodsModel
import com.elvania.electronic.signature.loginAndVip.wechatpay.WechatModel
import com.elvania.electronic.signature.loginAndVip.wechatpay.WechatPayTools
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.support.VipTypeFormatter
import com.elvania.electronic.signature.support.alipay.AlipayHelper
import com.elvania.electronic.signature.support.alipay.AlipaySigner
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.layout_vip_dialog.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

class VipActivity : BaseActivity() {

    /**
     * Filled only by onVipPricesLoaded; plans are looked up by productName, never by position.
     */
    private val vipList = ArrayList<VipGoodsModel>()
    /**
     * Holds one of the three plan names and must equal the server's productName exactly, because
     * price lookup, labels, order descriptions and the vip type code all key on it.
     */
    private lateinit var curVipType: String
    /**
     * Remaining retries for the membership update, shared by the result path and the error path;
     * it is set back to 3 only when a WeChat payment starts.
     */
    private var retryCount = 3
    /**
     * true selects WeChat Pay and false selects Alipay; it is read when the pay button or the
     * confirm dialog fires.
     */
    private var useWechatPay = true

    override fun getLayoutId(): Int = R.layout.layout_vip_dialog

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setBorderColor(0)
        topBar.addLeftImageButton(R.mipmap.back, R.mipmap.icon_topbar_backimage)
            .setOnClickListener { onBackClick(it) }

        // 默认选中永久会员
        curVipType = "永久会员"
        vipLayout1.isSelected = true

        // 设置划线效果
        originalPrice1.paintFlags = originalPrice1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        originalPrice2.paintFlags = originalPrice2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        originalPrice3.paintFlags = originalPrice3.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // These initial icons match useWechatPay = true, so the WeChat option shows as selected
        // from the start.
        payWechat.setImageResource(R.mipmap.icon_pay_select)
        payAli.setImageResource(R.mipmap.icon_zhifubao)
        payWechat.visibility = View.VISIBLE
        payAli.visibility = View.VISIBLE
        useWechatPay = true
        payWechat.isEnabled = true
        payAli.isEnabled = true

        // Prices are loaded after the default plan is set, so renderVipPrices can put that plan's
        // price on the pay button.
        loadVipPrices()
    }

    @SuppressLint("SetTextI18n")
    fun viewClick(view: View) {
        when (view) {
            payWechat -> {
                useWechatPay = true
                payWechat.setImageResource(R.mipmap.icon_pay_select)
                payAli.setImageResource(R.mipmap.icon_zhifubao)
            }

            payAli -> {
                useWechatPay = false
                payWechat.setImageResource(R.mipmap.icon_pay_noselect)
                payAli.setImageResource(R.mipmap.icon_ali_select)
            }

            vipLayout1 -> {
                curVipType = "永久会员"
                // The button reuses the already formatted price label, so "¥68" gives "¥68
                // 开通VIP"; before prices load, it shows whatever text the label holds.
                openVip.text = "${price1.text}  开通VIP"
                vipLayout1.isSelected = true
                vipLayout2.isSelected = false
                vipLayout3.isSelected = false
                // The first slot has its own "first" background variants, used in both its
                // selected and unselected states.
                vipLayout1.setBackgroundResource(R.mipmap.icon_vip_select_first)
                vipLayout2.setBackgroundResource(R.mipmap.icon_vip_noselect)
                vipLayout3.setBackgroundResource(R.mipmap.icon_vip_noselect)
            }

            vipLayout2 -> {
                curVipType = "年度会员"
                openVip.text = "${price2.text}  开通VIP"
                vipLayout1.isSelected = false
                vipLayout2.isSelected = true
                vipLayout3.isSelected = false
                vipLayout1.setBackgroundResource(R.mipmap.icon_vip_noselect_first)
                vipLayout2.setBackgroundResource(R.mipmap.icon_vip_select)
                vipLayout3.setBackgroundResource(R.mipmap.icon_vip_noselect)
            }

            vipLayout3 -> {
                curVipType = "月度会员"
                openVip.text = "${price3.text}  开通VIP"
                vipLayout1.isSelected = false
                vipLayout2.isSelected = false
                vipLayout3.isSelected = true
                vipLayout1.setBackgroundResource(R.mipmap.icon_vip_noselect_first)
                vipLayout2.setBackgroundResource(R.mipmap.icon_vip_noselect)
                vipLayout3.setBackgroundResource(R.mipmap.icon_vip_select)
            }

            openVip -> {
                // Users already marked VIP are stopped here, before any order number is created.
                if (UserManager.getInstance().isVip()) {
                    showNoticeTip(topBar, "您已经是会员了")
                    return
                }

                // This is null until prices have loaded, or when no loaded plan carries the
                // selected name.
                val price = getSelectedPrice()
                if (price.isNullOrEmpty()) {
                    showErrorTip(topBar, "会员数据加载失败")
                    return
                }

                val channel = getString(R.string.a_app_channel)
                // On the huawei channel, the user must first confirm the amount and plan in a
                // non-cancelable dialog; other channels pay at once.
                if ("huawei" == channel) {
                    QMUIDialog.MessageDialogBuilder(mActivity)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMessage("支付${price}元开通$curVipType")
                        .addAction("取消支付") { dialog, index -> dismissDialog(dialog, index) }
                        .addAction("确认支付") { dialog, index -> confirmPayment(price, dialog, index) }
                        .show()
                } else {
                    if (useWechatPay) {
                        // The price must be an integer string: "68" sends 6800 to WeChat and 68 to
                        // Alipay, while text such as "68.5" makes toInt throw.
                        payWithWechat(price.toInt() * 100)
                    } else {
                        payWithAlipay(price.toInt())
                    }
                }

            }

            buyNow -> {
                PrivacyActivity.open(this, 2)
            }

            feedback -> {
                startActivity<VipFeedbackActivity>()
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun renderVipPrices() {
        vipList.forEach { vip ->
            when (vip.productName) {
                "永久会员" -> {
                    name1.text = vip.productName
                    price1.text = "¥${vip.productPrice}"
                    originalPrice1.text = "¥${vip.productOriginalPrice}"
                }

                "年度会员" -> {
                    name2.text = vip.productName
                    price2.text = "¥${vip.productPrice}"
                    originalPrice2.text = "¥${vip.productOriginalPrice}"
                }

                "月度会员" -> {
                    name3.text = vip.productName
                    price3.text = "¥${vip.productPrice}"
                    originalPrice3.text = "¥${vip.productOriginalPrice}"
                }
            }
        }

        // 更新开通按钮文本
        when (curVipType) {
            "永久会员" -> openVip.text = "${price1.text}  开通VIP"
            "年度会员" -> openVip.text = "${price2.text}  开通VIP"
            "月度会员" -> openVip.text = "${price3.text}  开通VIP"
        }
    }

    private fun dismissDialog(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }

    /**
     * Called from the huawei confirmation dialog; it closes the dialog and then runs the same
     * payment branch as the direct path.
     */
    private fun confirmPayment(price: String, dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        if (useWechatPay) {
            payWithWechat(price.toInt() * 100)
        } else {
            payWithAlipay(price.toInt())
        }
    }

    /**
     * Builds "millis_rand_channel", where rand = ((r * 9 + 1) * 1000).toInt() for r in [0, 1),
     * which gives 1000..9999. For r = 0.5 the middle part is 5500.
     */
    private fun generateOrderNo(): String {
        val random = Math.random()
        val randomNum = ((random * 9 + 1) * 1000).toInt()
        return "${System.currentTimeMillis()}_${randomNum}_${getString(R.string.a_app_channel)}"
    }

    /**
     * Reads the package name back from PackageManager for the app context. If the lookup throws,
     * it returns null, and that null is passed into the WeChat order.
     */
    private fun getAppPackage(): String? {
        return try {
            val packageInfo = App.getContext().packageManager.getPackageInfo(App.getContext().packageName, 0)
            packageInfo.packageName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Linear search of vipList for curVipType; it returns the raw productPrice string, which has
     * no ¥ sign.
     */
    private fun getSelectedPrice(): String? {
        for (i in vipList.indices) {
            val vip = vipList[i]
            if (curVipType == vip.productName) {
                return vip.productPrice
            }
        }
        return null
    }

    private fun loadVipPrices() {
        // The loading indicator stays up until a callback hides it.
        showLoading("请稍后...")
        // RxLife.toMain delivers the result on the main thread, bound to this activity's
        // lifecycle.
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("key", "YOUR_WECHAT_APP_ID")
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ model -> onVipPricesLoaded(model) }, { throwable ->
                onVipPricesError(throwable)
            })
    }

    /**
     * The list is accepted only when it holds exactly three plans; an empty list or any other
     * count shows the retry dialog.
     */
    private fun onVipPricesLoaded(model: VipConfigModel) {
        if (model.code == 200) {
            val tmpList = model.obj
            if (tmpList.isNotEmpty()) {
                this.vipList.addAll(tmpList)
                if (this.vipList.size == 3) {
                    renderVipPrices()
                } else {
                    showLoadFailedDialog()
                }

            } else {
                showLoadFailedDialog()
            }

            hideLoading()
        }
    }

    /**
     * Covers network or parsing failures: it hides the loader and offers retry or exit.
     */
    private fun onVipPricesError(throwable: Throwable) {
        hideLoading()
        showLoadFailedDialog()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Reports the paid order to the server with the stored username and password and the type code
     * for curVipType; both outcomes are handled on the main thread.
     */
    private fun updateVipOnServer(outTradeNo: String) {
        RxHttp.postForm("api/updateVip")
            .add("appid", "YOUR_APP_ID")
            .add("username", UserManager.getInstance().getUser().username)
            .add("psw", UserManager.getInstance().getUser().password)
            .add("vipType", VipTypeFormatter.toVipTypeCode(curVipType))
            .add("orderNo", outTradeNo)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ apiModel ->
                onUpdateVipResult(outTradeNo, apiModel)
            }, { throwable ->
                onUpdateVipError(outTradeNo, throwable)
            })
    }

    /**
     * On code 200 the server returns the updated user, which is given the locally stored password
     * before it is saved.
     */
    private fun onUpdateVipResult(outTradeNo: String, apiModel: ApiModel) {
        hideLoading()

        if (apiModel.code == 200) {
            val user = apiModel.obj
            user.password = UserManager.getInstance().getUser().password
            onVipOpened(user)
        } else {
            // Any other code retries after 1000 ms while retryCount lasts; from the starting value
            // of 3, that means up to three more requests.
            if (retryCount > 0) {
                retryCount--
                topBar.postDelayed({ retryUpdateVip(outTradeNo) }, 1000)
            } else {
                // Once the retries are used up, the local user is still marked VIP with this plan
                // and order number, and openVipFaild is set to record that the server did not
                // confirm the update.
                hideLoading()
                val user = UserManager.getInstance().getUser()
                user.isVip = 1
                user.vipType = VipTypeFormatter.toVipTypeCode(curVipType)
                user.orderNo = outTradeNo
                user.openVipFaild = true
                onVipOpened(user)
            }
        }
    }

    private fun retryUpdateVip(outTradeNo: String) {
        updateVipOnServer(outTradeNo)
    }

    /**
     * Uses the same retry budget and fallback as onUpdateVipResult, for requests that end without
     * a response; both paths decrement the one shared counter.
     */
    private fun onUpdateVipError(outTradeNo: String, throwable: Throwable) {
        hideLoading()

        if (retryCount > 0) {
            retryCount--
            topBar.postDelayed({ retryUpdateVipOnError(outTradeNo) }, 1000)
        } else {
            hideLoading()
            val user = UserManager.getInstance().getUser()
            user.isVip = 1
            user.vipType = VipTypeFormatter.toVipTypeCode(curVipType)
            user.orderNo = outTradeNo
            user.openVipFaild = true
            onVipOpened(user)
        }
    }

    private fun retryUpdateVipOnError(outTradeNo: String) {
        updateVipOnServer(outTradeNo)
    }


    /**
     * Touching outside the dialog does not close it; Exit finishes the activity and Retry calls
     * loadVipPrices again.
     */
    private fun showLoadFailedDialog() {
        QMUIDialog.MessageDialogBuilder(this)
            .setTitle("提示")
            .setMessage("会员数据加载失败")
            .setCanceledOnTouchOutside(false)
            .addAction("退出") { dialog, index -> onExitClick(dialog, index) }
            .addAction(0, "重试", 0) { dialog, index -> onRetryClick(dialog, index) }
            .create(R.style.VipDialogTheme)
            .show()
    }

    private fun onExitClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        finish()
    }

    private fun onRetryClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
        loadVipPrices()
    }

    /**
     * Signs the order on the device with AlipaySigner and hands "orderParam&sign" to AlipayHelper;
     * the amount is the plain plan price as a string.
     */
    private fun payWithAlipay(amount: Int) {
        val outTradeNo = generateOrderNo()
        if (TextUtils.isEmpty(outTradeNo)) {
            finish()
            Toast.makeText(this@VipActivity, "请重新登录", Toast.LENGTH_SHORT).show()
            return
        }

        // The description is the app name plus the displayed plan name, for example "<app>-永久会员".
        var productDescription = getString(R.string.app_name)
        when (curVipType) {
            "永久会员" -> productDescription += "-" + name1.text
            "年度会员" -> productDescription += "-" + name2.text
            "月度会员" -> productDescription += "-" + name3.text
        }

        val params = AlipaySigner.buildOrderParamMap(
            "YOUR_ALIPAY_APP_ID",
            true,
            App.getContext().packageName,
            amount.toString(),
            productDescription,
            outTradeNo
        )

        val orderParam = AlipaySigner.buildOrderParam(params)
        val sign = AlipaySigner.getSign(params, "YOUR_ALIPAY_RSA2_PRIVATE_KEY", true)

        val payInfo = "$orderParam&$sign"

        showLoading("正在支付，请稍后...")

        AlipayHelper.AlipayPayBuilder(this@VipActivity)
            .setOrderInfo(payInfo)
            .setPayCallback { resultStatus, memo, result ->
                onAlipayResult(
                    outTradeNo,
                    resultStatus,
                    memo,
                    result
                )
            }.setShowLoading(true)
            .pay()
    }

    /**
     * Status "9000" counts as paid and moves on to the server update with the loader still shown;
     * "6001" is reported as cancelled, and every other status as failed.
     */
    private fun onAlipayResult(
        outTradeNo: String,
        resultStatus: String,
        memo: String,
        result: String
    ) {
        when (resultStatus) {
            "9000" -> {
                updateVipOnServer(outTradeNo)
            }

            "6001" -> {
                hideLoading()
                showErrorTip(topBar, "支付取消")
            }

            else -> {
                hideLoading()
                showErrorTip(topBar, "支付失败")
            }
        }
    }

    /**
     * Builds a WechatModel for the selected plan with the order number, the amount, a
     * "<plan>-<app>" body and the package name, then places the unified order through
     * WechatPayTools.
     */
    private fun payWithWechat(amount: Int) {
        val outTradeNo = generateOrderNo()
        if (TextUtils.isEmpty(outTradeNo)) {
            finish()
            Toast.makeText(this@VipActivity, "请重新登录", Toast.LENGTH_SHORT).show()
            return
        }

        val wechatModel: WechatModel? = when (curVipType) {
            "永久会员" -> WechatModel(
                outTradeNo, amount.toString(),
                "${name1.text}-${getString(R.string.app_name)}",
                getAppPackage(), "https://www.baidu.com/"
            )

            "年度会员" -> WechatModel(
                outTradeNo, amount.toString(),
                "${name2.text}-${getString(R.string.app_name)}",
                getAppPackage(), "https://www.baidu.com/"
            )

            "月度会员" -> WechatModel(
                outTradeNo, amount.toString(),
                "${name3.text}-${getString(R.string.app_name)}",
                getAppPackage(), "https://www.baidu.com/"
            )

            else -> null
        }

        // This is reached only if curVipType matches none of the three plan names.
        if (wechatModel == null) {
            finish()
            Toast.makeText(this@VipActivity, "会员信息获取失败", Toast.LENGTH_SHORT).show()
            return
        }

        showLoading("正在支付，请稍后...")
        // Each WeChat payment gives the membership update a full retry budget.
        retryCount = 3
        WechatPayTools.wechatPayUnifyOrder(
            this@VipActivity,
            "YOUR_WECHAT_APP_ID",
            "YOUR_WECHAT_MCH_ID",
            "YOUR_WECHAT_API_KEY",
            wechatModel
        ) { errorCode, wechatResult ->
            onWechatPayResult(outTradeNo, errorCode, wechatResult)
        }
    }

    private fun onWechatPayResult(outTradeNo: String, errorCode: Int, errorMessage: String) {
        // Handling is posted to the UI thread because it updates views and may start the server
        // request.
        runOnUiThread {
            if (errorCode == 0) {
                updateVipOnServer(outTradeNo)
            } else {
                hideLoading()
                showErrorTip(topBar, errorMessage)
            }
        }
    }

    /**
     * Final step for both the confirmed path and the fallback path: it saves the user, turns off
     * ads through AdConfig, and returns RESULT_OK before closing.
     */
    private fun onVipOpened(user: User) {
        Toast.makeText(this@VipActivity, "会员开通成功", Toast.LENGTH_SHORT).show()
        UserManager.getInstance().saveUser(user)
        AdConfig.adEnabled = false
        setResult(RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Launches the screen with a plain startActivity, so the RESULT_OK set in onVipOpened
         * reaches only callers that started it for a result some other way.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, VipActivity::class.java))
        }
    }
}
