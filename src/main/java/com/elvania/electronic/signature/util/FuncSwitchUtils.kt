/*
 * Limits switch-controlled features for non-VIP users to one use each, or to none when the loaded
 * switch config requires VIP. fetchSwitchConfig fills switchSetData. canUseFunc and recordFuncUse
 * read it together with per-feature counters kept in the FuncSwitchConfig PrefsStore.
 * checkVipStatus brings the local VIP flag in line with the server and opens one of two dialogs,
 * which share dialogShowing. The pay getters return defaults until the config loads.
 */
package com.elvania.electronic.signature.util

import com.blankj.utilcode.util.ActivityUtils
import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.dialog.ButtonDialog
import com.elvania.electronic.signature.entity.SwitchSetData
import com.elvania.electronic.signature.entity.SwitchSetModel
import com.elvania.electronic.signature.entity.event.EventBusBean
import com.elvania.electronic.signature.loginAndVip.model.ApiModel
import com.elvania.electronic.signature.loginAndVip.ui.VipActivity
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp

/**
 * 保存功能 带开关的功能，未登录和普通用户只能用1次
 */
object FuncSwitchUtils {
    //功能开关设置
    private var switchSetData: SwitchSetData? = null
    /**
     * Set when either VIP dialog opens and cleared only in its button callback. Until then,
     * neither dialog opens again.
     */
    private var dialogShowing = false

    @JvmStatic
    fun recordFuncUse(funName: String) {
        if (UserManager.getInstance().isVip()) return
        val store = getConfigStore()
        // When VIP is required, canUseFunc already returns false, so no count is kept.
        if (!isVipRequired()) {
            // 记录使用状态
            val key = "FuncUseCount" + funName
            // A feature that was never used reads 0. After one use it reads 1, which makes
            // canUseFunc return false.
            val useCount = store.getInt(key,0)
            // 使用次数加1
            store.putInt(key, useCount + 1)
        }
    }

    @JvmStatic
    fun canUseFunc(funName: String): Boolean {
        // The server check finishes later, so the isVip test below still sees the VIP state held
        // before this call.
        checkVipStatus()
        // VIP 不限制使用次数
        if (UserManager.getInstance().isVip()) return true

        val store = getConfigStore()
        val key = "FuncUseCount" + funName
        val useCount = store.getInt(key,0)

        // Example: with no config loaded and a count of 0, this returns true. With a count of 1,
        // it returns false.
        return !isVipRequired() && useCount < 1
    }

    @JvmStatic
    fun fetchSwitchConfig() {
        RxHttp.postForm("api/switch/getSwitchValueByParam")
            .add("appid", "")
            .add("channel", App.getContext().getString(R.string.umeng_channel))
            .add("versionCode", 195)
            .add("userId", UserManager.getInstance().getUserId())
            .add("packageName", "com.elvania.electronic.signature")
            .asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                if (data.code == 200) {
                    // This replaces any earlier config. A non-200 response keeps the previous
                    // value, or null.
                    switchSetData = data.data
                    EventBus.getDefault().post(EventBusBean(99996))
                }
            }
    }

    private fun getConfigStore(): PrefsStore {
        return PrefsStore(App.getContext(), "FuncSwitchConfig")
    }

    private fun isVipRequired(): Boolean {
        return switchSetData?.if_need_vip == true
    }

    @JvmStatic
    fun checkVipStatus() {
        RxHttp.postForm("api/userIsVip")
            .add("appid", "")
            .add("userId", UserManager.getInstance().getUserId())
            .asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data ->
                if (data.code == 200) {
                    val user = data.obj
                    // Only a mismatch acts. If the user is VIP locally but the server says 0, the
                    // user is cleared and the expiry dialog opens. If the user is not VIP locally
                    // but the server says 1, the returned user is saved and the tips dialog opens.
                    if (UserManager.getInstance().isVip() && user.isVip == 0) {
                        UserManager.getInstance().clearUser()
                        showVipExpireDialog()
                    } else if (!UserManager.getInstance().isVip() && user.isVip == 1) {
                        UserManager.getInstance().saveUser(user)
                        showVipResultTipsDialog()
                    }
                } else if (data.code == -1) {
                    UserManager.getInstance().clearUser()
                }
            }
    }

    @JvmStatic
    fun showVipExpireDialog() {
        if (!dialogShowing) {
            dialogShowing = true
            val topActivity = ActivityUtils.getTopActivity()
            ButtonDialog(topActivity, R.drawable.ic_vip, "", "") { _, _ ->
                dialogShowing = false
                VipActivity.start(topActivity)
            }.show()
        }
    }

    @JvmStatic
    fun showVipResultTipsDialog () {
        if (!dialogShowing) {
            dialogShowing = true
            val topActivity = ActivityUtils.getTopActivity()
            val tips = topActivity.getString(R.string.text_vip_result_tips)
            ButtonDialog(topActivity, R.drawable.ic_vip, tips, "") { _, dialog ->
                dialogShowing = false
                dialog.dismiss()
                EventBus.getDefault().post(EventBusBean(99998))
            }.show()
        }
    }

    fun getPayMethod(): Int {
        return switchSetData?.payMethod ?: SwitchSetData.PAY_METHOD_BOTH
    }

    fun getPayReferer(): String {
        return switchSetData?.payReferer ?: ""
    }

    fun getWxPayMethod(): Int {
        return switchSetData?.wxPayMethod ?: 1
    }
}
