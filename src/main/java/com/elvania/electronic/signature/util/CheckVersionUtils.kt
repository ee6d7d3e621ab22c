package com.elvania.electronic.signature.util

import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.entity.AppUpdateModel
import com.elvania.electronic.signature.entity.AppUpdateResp
import h.b
import rxhttp.wrapper.param.r
import update.UpdateAppUtils

/**
 * 版本更新检测
 */
object CheckVersionUtils {

    fun checkAppVersion(event:((Int) -> Unit) = {}) {
        r.q("api/appIsRenew")
            .v("appid", "")
            .v("versionCode", 195)
            .v("channel", App.getContext().getString(R.string.umeng_channel))
            .c(AppUpdateResp::class.java)
            .c(f.a.a.a.b.b.b())
            .f { data->
                event(data.code)
                if (data.code == 200) {
                    showUpdateDialog(data.obj)
                }
            }
    }

    private fun showUpdateDialog(appUpdateModel: AppUpdateModel){
        val updateBean = b()
        updateBean.p(appUpdateModel.isRenew==1)
        updateBean.o(true)
        UpdateAppUtils
            .c()
            .a(appUpdateModel.apkUrl)
            .m("")
            .k(updateBean)
            .l(appUpdateModel.versionName + "\n" + appUpdateModel.renewContent)
            .j()
    }

}
