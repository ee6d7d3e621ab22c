/*
 * Asks the server whether a newer build exists and, on code 200, passes the returned details to
 * UpdateAppUtils to show an update prompt. checkAppVersion handles the response on the main thread
 * and reports every response code to the callback before deciding whether to call
 * showUpdateDialog.
 */
package com.elvania.electronic.signature.util

import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.entity.AppUpdateModel
import com.elvania.electronic.signature.entity.AppUpdateResp
import model.UpdateConfig
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp
import update.UpdateAppUtils

/**
 * 版本更新检测
 */
object CheckVersionUtils {

    fun checkAppVersion(event:((Int) -> Unit) = {}) {
        RxHttp.postForm("api/appIsRenew")
            .add("appid", "")
            .add("versionCode", 195)
            .add("channel", App.getContext().getString(R.string.umeng_channel))
            .asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { data->
                event(data.code)
                if (data.code == 200) {
                    showUpdateDialog(data.obj)
                }
            }
    }

    private fun showUpdateDialog(appUpdateModel: AppUpdateModel){
        val updateBean = UpdateConfig()
        // A renew value of 1 makes the prompt forced. Any other value leaves it optional.
        updateBean.force = appUpdateModel.isRenew==1
        updateBean.alwaysShow = true
        UpdateAppUtils
            .getInstance()
            .apkUrl(appUpdateModel.apkUrl)
            .updateTitle("")
            .updateConfig(updateBean)
            .updateContent(appUpdateModel.versionName + "\n" + appUpdateModel.renewContent)
            .update()
    }

}
