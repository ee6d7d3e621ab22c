/*
 * Shows the signed-in user's account and membership details, and handles password change,
 * membership purchase, logout and account deletion. init sets up the top bar and registers a
 * result launcher for the membership screen. It then fills the account and membership rows from
 * the user held by UserManager. Clicks go through btnClick. Logout and a successful deletion both
 * clear the stored user, post a UserRefreshEvent on the default EventBus and close the screen.
 * Deletion first asks for confirmation, then posts the user's credentials to the server.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.loginAndVip.model.AdConfigModel
import com.elvania.electronic.signature.loginAndVip.model.UserRefreshEvent
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.support.VipTypeFormatter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.rxjava.rxlife.RxLife
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp

class UserActivity : BaseActivity() {
    /**
     * Assigned in init. btnClick launches through a safe call, so a click before init launches
     * nothing.
     */
    private var vipCenterLauncher: ActivityResultLauncher<Intent>? = null

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("个人中心")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { 
            finish()
        }
        
        // Only RESULT_OK from the membership screen redraws the membership rows; any other result
        // leaves them unchanged, and the account rows are never redrawn here.
        vipCenterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { 
            if (it.resultCode == Activity.RESULT_OK) {
                updateVipInfo()
            }
        }
        
        updateAccountInfo()
        updateVipInfo()
    }

    private fun deleteAccount() {
        showLoading("")
        // Username, appid and password go as form fields. The reply is parsed as AdConfigModel,
        // and only its code is read; RxLife.toMain delivers the result on the main thread, bound
        // to this activity's lifecycle.
        val deleteAccount = RxHttp.postForm("api/delAccount")
        deleteAccount.add("username", UserManager.getInstance().getUser().username)
        deleteAccount.add("appid", "YOUR_APP_ID")
        deleteAccount.add("password", UserManager.getInstance().getUser().password)
        deleteAccount.asClass(AdConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                // Only code 200 counts as success. Any other code or a request error shows the
                // same failure toast and leaves the stored user in place; both paths hide the
                // loading view first.
                if (it.code == 200) {
                    // The user is cleared before the event is posted, so subscribers that reload
                    // user state see the signed-out state.
                    UserManager.getInstance().clearUser()
                    org.greenrobot.eventbus.EventBus.getDefault().post(UserRefreshEvent())
                    Toast.makeText(this, "注销成功", Toast.LENGTH_SHORT).show()
                    finish()
                } else {
                    Toast.makeText(this, "注销失败，请重试", Toast.LENGTH_SHORT).show()
                }
            }, {
                hideLoading()
                Toast.makeText(this, "注销失败，请重试", Toast.LENGTH_SHORT).show()
            })
    }

    private fun showDeleteAccountDialog() {
        QMUIDialog.MessageDialogBuilder(mActivity)
            .setTitle("1.注销账号不是退出登录，注销后不可恢复。\n" +
                    "2.当您选择注销账号时，您的所有私有数据包括会员权益、将被不可恢复\n" +
                    "3.因您注销账号造成的会员权益损失，由用户个人承担。")
            .addAction("取消") { dialog, _ -> dialog.dismiss() }
            .addAction("注销") { dialog, _ ->
                dialog.dismiss()
                // The dialog is closed before the request starts, so the loading view shown by
                // deleteAccount is not covered by it.
                deleteAccount()
            }
            .show()
    }

    private fun updateAccountInfo() {
        val userInfo = UserManager.getInstance().getUser()
        // Writing the literal first keeps the comparison valid when loginType is null. "1" shows
        // the username in both rows and offers password change; any other value shows nickName and
        // hides that row.
        if ("1" == userInfo.loginType) {
            findViewById<TextView>(R.id.username).text = userInfo.username
            findViewById<TextView>(R.id.nick).text = userInfo.username
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.username).text = userInfo.nickName
            findViewById<TextView>(R.id.nick).text = userInfo.nickName
            findViewById<RelativeLayout>(R.id.changePassword).visibility = View.GONE
        }
    }

    private fun updateVipInfo() {
        val userInfo = UserManager.getInstance().getUser()
        if (UserManager.getInstance().isVip()) {
            findViewById<TextView>(R.id.continueVip).visibility = View.GONE
            findViewById<TextView>(R.id.vipState).text = "已开通会员"
            findViewById<TextView>(R.id.vipType).text = VipTypeFormatter.format(userInfo.vipType)
            
            // A vipType of "0" gets a fixed duration label and does not change limitDayLayout's
            // visibility.
            if ("0" == userInfo.vipType) {
                findViewById<TextView>(R.id.vipAvailableDays).text = "长期"
            } else {
                // A null or empty vipDay hides the whole days row instead of showing a blank
                // value.
                if (TextUtils.isEmpty(userInfo.vipDay)) {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.GONE
                } else {
                    findViewById<RelativeLayout>(R.id.limitDayLayout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.vipAvailableDays).text = userInfo.vipDay
                }
            }
        } else {
            findViewById<TextView>(R.id.continueVip).visibility = View.VISIBLE
            findViewById<TextView>(R.id.vipState).text = "未开通会员"
            findViewById<TextView>(R.id.vipType).text = "普通用户"
            // limitDayLayout's visibility is not reset here, so a row hidden by an earlier call
            // stays hidden.
            findViewById<TextView>(R.id.vipAvailableDays).text = "0"
        }
    }

    /**
     * Each branch looks up a view by id and compares it with the clicked view; a view matching no
     * branch does nothing.
     */
    fun btnClick(view: View) {
        when (view) {
            findViewById<RelativeLayout>(R.id.changePassword) -> {
                AnkoInternals.internalStartActivity(this, ChangePasswordActivity::class.java, arrayOf())
            }
            findViewById<TextView>(R.id.continueVip) -> {
                vipCenterLauncher?.launch(Intent(this, VipActivity::class.java))
            }
            findViewById<TextView>(R.id.loginOut) -> {
                // Logout only clears local state and sends no request, unlike deletion.
                UserManager.getInstance().clearUser()
                org.greenrobot.eventbus.EventBus.getDefault().post(UserRefreshEvent())
                Toast.makeText(this, "退出登录成功", Toast.LENGTH_SHORT).show()
                finish()
            }
            findViewById<TextView>(R.id.delAccount) -> {
                showDeleteAccountDialog()
            }
        }
    }
}
