/*
 * Gates startup behind the privacy dialog. On agreement, or when showPrivacy returns false, it
 * reports consent to UMeng, opens LauncherActivity and finishes. Declining only finishes.
 */
package com.elvania.electronic.signature.activity

import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.view.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import org.jetbrains.anko.startActivity

class StartActivity : BaseActivity() {

  override fun init() {
    if (!PrivacyDialog.showPrivacy(this, object :PrivacyDialog.OnClickBottomListener {
        override fun onPositiveClick() {
          onAgreed()
        }

        override fun onNegtiveClick() {
          finish()
        }
      })) {
      onAgreed()
    }
  }

  private fun onAgreed() {
    /* 用户已同意隐私政策 */
    UMConfigure.submitPolicyGrantResult(App.getContext(), true)
    goToLauncher()
  }

  private fun goToLauncher() {
    startActivity<LauncherActivity>()
    finish()
  }

  override fun getLayoutId(): Int
    = R.layout.activity_start
}
