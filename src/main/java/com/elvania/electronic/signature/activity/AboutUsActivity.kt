/*
 * Fills the about screen: a titled top bar whose back button returns through onBackPressed, a
 * fixed version label, the service QQ read from ContactConfig and a fixed text on service hours.
 */
package com.elvania.electronic.signature.activity

import android.annotation.SuppressLint
import android.view.View
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.support.ContactConfig
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("关于我们")
        topBar.addLeftBackImageButton().setOnClickListener {
            onBackClick(it)
        }
        // The version is a literal here and is not read from the installed package.
        tv_app_version.text = "V1.9.5"
        tv_customer_service.text = "客服QQ: ${ContactConfig.SERVICE_QQ}"
        tv_service_des.text = "客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！"
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }
}
