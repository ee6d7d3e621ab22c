/*
 * Lets the logged-in user change their password. The three input fields are checked in order, then
 * the old and new passwords are encoded and posted with the username. On code 200 the returned
 * user is saved locally with the encoded new password and the screen closes.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.loginAndVip.model.ApiModel
import com.elvania.electronic.signature.support.PasswordEncoder
import com.elvania.electronic.signature.support.UserManager
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int
        = R.layout.activity_change_password

    override val isUseLeftSlide: Boolean
        get() = false


    // Acts only on the updatePassword view. Each check shows a tip on the top bar and stops at the
    // first failure.
    fun onItemBtnClick(v: View) {
        when (v) {
            findViewById<View>(R.id.updatePassword) -> {
                val oldPassword = findViewById<EditText>(R.id.et_password).text.toString()
                if (oldPassword.isEmpty()) {
                    showNormalTip(topBar, "请输入旧密码")
                    return
                }

                val newPassword = findViewById<EditText>(R.id.et_password1).text.toString()
                if (newPassword.isEmpty()) {
                    showNormalTip(topBar, "请输入新密码")
                    return
                }
                // Length counts UTF-16 characters, so "abc12" (5) is rejected and "abc123" passes.
                if (newPassword.length < 6) {
                    showNormalTip(topBar, "新密码的长度不能少于6个字符")
                    return
                }
                val newPasswordComfirm = findViewById<EditText>(R.id.et_password2).text.toString()
                // Exact comparison with no trimming, so a trailing space in either field counts as
                // a mismatch.
                if (newPasswordComfirm != newPassword) {
                    showNormalTip(topBar, "密码不一致")
                    return
                }

                // Both the success and the error callback hide this loading view.
                showLoading("请稍后...")

                // Encoded once and reused, so the stored password matches the value sent to the
                // server.
                val newPasswordFinal = PasswordEncoder.encode(newPassword)
                rxhttp.wrapper.param.RxHttp.postForm("api/updatePswOnNew")
                    .add("appid", "YOUR_APP_ID")
                    .add("username", UserManager.getInstance().getUser().username) //用户名
                    .add("oldPsw", PasswordEncoder.encode(oldPassword))//    旧密码
                    .add("newPsw", newPasswordFinal)//    新密码
                    .asClass(ApiModel::class.java).to(RxLife.toMain(this))
                    .subscribe({
                        hideLoading()
                        if (it.code == 200) {
                            Toast.makeText(this, "密码修改成功", Toast.LENGTH_LONG).show()
                            // The user object from the reply is saved after its password is
                            // replaced with the encoded new one.
                            UserManager.getInstance().saveUser(it.obj.apply {
                                //更新密码到本地
                                password = newPasswordFinal
                            })
                            finish()
                        } else {
                            // An empty server message falls back to a generic network error tip.
                            if (TextUtils.isEmpty(it.msg)) {
                                showErrorTip(topBar, "网络异常，请重试！")
                            } else {
                                showErrorTip(topBar, it.msg)
                            }
                        }
                    }, {
                        // A request error, such as a network or parse failure, gets its own
                        // failure tip.
                        hideLoading()
                        showErrorTip(topBar, "密码修改失败")
                    })

            }
        }
    }

    // Sets the title, a back button that closes the screen and a transparent top bar border.
    override fun init() {
        topBar.setTitle("修改密码")
        topBar.addLeftImageButton(
            R.mipmap.ic_back_pwd,
            R.id.topBar_left_back
        )
            .setOnClickListener {
                finish()
            }
        topBar.setBorderColor(Color.TRANSPARENT)
    }


}
