/*
 * Shows one of three legal pages in a web view, chosen by the "type" extra that open passes in.
 * Type 0 asks the server for the privacy page URL and falls back to a bundled page when the reply
 * is not 200 or the request fails. Type 2 loads the bundled purchase agreement, and any other
 * value loads the bundled user agreement. When a page finishes loading, onPageFinished uses
 * pageType and pageLoadFailed to decide whether loadPageContent runs script calls that fill app
 * details into the bundled pages.
 */
package com.elvania.electronic.signature.activity

import android.content.Context
import android.view.View
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdSdkHelper
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.entity.ChannelIdConfig
import com.elvania.electronic.signature.entity.PolicyInfoModel
import com.elvania.electronic.signature.support.ApiConfig
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {

    /**
     * Set once from the intent in init: 0 is the privacy policy, 2 the purchase agreement, and
     * anything else the user agreement.
     */
    private var pageType = 0
    /**
     * Only read when pageType is 0; it becomes true once the bundled privacy page has replaced the
     * remote one.
     */
    private var pageLoadFailed: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackClick(it)
        }
        // A missing extra yields 0, so the privacy policy is the default.
        pageType = intent.getIntExtra("type", 0)
        webView.settings.defaultTextEncodingName = "UTF-8"
        // Registered before any load, so the finish of the first page is also seen.
        webView.setOnPageFinishedListener {
            onPageFinished()
        }
        when(pageType) {
            2 -> {
                topBar.setTitle("购买协议")
                webView.loadUrl("file:///android_asset/vip.html")
            } 0 -> {
                topBar.setTitle("隐私政策")
                requestPolicyInfo()
            } else -> {
                topBar.setTitle("用户协议")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    private fun requestPolicyInfo() {
        // Both the success branch and the error branch hide this loading view before they load a
        // page.
        showLoading("加载中...")
        RxHttp
                .postForm("api/getPolicyInfo")
                .add("AppId", "com.elvania.electronic.signature")
                .add("channelId", ChannelIdConfig.getValue())
                .asParser(object : SimpleParser<PolicyInfoModel>(){})
                .to(RxLife.toMain(this))
                .subscribe({ model ->
                    hideLoading()
                    println("onNext: $model")
                    if (model.code == 200) {
                        // The server returns a path, which is appended to ApiConfig.BASE_URL.
                        webView.loadUrl(ApiConfig.BASE_URL + model.obj.pageUrl)
                    } else {
                        // Set before loadUrl, so it is already true when onPageFinished runs for
                        // the bundled page.
                        pageLoadFailed = true
                        webView.loadUrl("file:///android_asset/privacy_policy.html")
                    }
                }, {
                    hideLoading()
                    pageLoadFailed = true
                    println("onError: ${it.printStackTrace()}")
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                })
    }

    private fun onBackClick(view: View) {
        finish()
    }

    // the remote privacy page is used as is; local pages get the app details injected
    private fun onPageFinished() {
        if(pageType == 0) {
            if(pageLoadFailed) {
                loadPageContent()
            }
        } else {
            loadPageContent()
        }

    }

    /**
     * Calls JavaScript functions that the bundled pages must define, and ignores their results
     * through empty callbacks. The string resources are placed inside single-quoted script
     * arguments.
     */
    private fun loadPageContent() {
        webView.evaluateJavascript("setCompany('${getString(R.string.company_name)}')"
        ) {
        }
        webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')"
        ) {
        }
        webView.evaluateJavascript("setVipContent('艺术签名，手写笔迹，电子签名，无广告打扰')"
        ) {
        }
        // The ad notice is added only when AdSdkHelper.opNoticeState() returns true.
        if(AdSdkHelper.opNoticeState()) {
            webView.evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')"
            ) {
            }
        }
        // The contact line is added only when the app_channel resource is "xiaomi".
        if (getString(R.string.app_channel) == "xiaomi") {
            webView.evaluateJavascript("setQQ('或者添加QQ：123456789与我们取得联系。')"
            ) {
            }
        }

    }

    companion object {
        /**
         * JvmStatic lets Java call PrivacyActivity.open directly, and a null context does nothing
         * because of the safe call.
         */
        @JvmStatic
        fun open(context: Context?, type: Int) {
            context?.startActivity<PrivacyActivity>("type" to type)
        }
    }

}
