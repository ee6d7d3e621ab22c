/*
 * Hosts the app's three main pages behind a bottom tab bar and, on start, shows an optional VIP
 * promotion. init builds the tabs first and then attaches the pager, so tabs and fragments pair up
 * by index. It then asks the server for a VIP card config. For non-VIP users, a reply with code
 * 200 and an image URL makes Glide load that image and show it in ImageDialog, and the dialog's
 * confirm button opens VipActivity. The user refresh, switch fetch and version check are called in
 * turn after that.
 */
package com.elvania.electronic.signature.activity

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdActivity
import com.elvania.electronic.signature.adapter.FragmentAdapter
import com.elvania.electronic.signature.base.BaseFragment
import com.elvania.electronic.signature.fragment.Main1Fragment
import com.elvania.electronic.signature.fragment.Main2Fragment
import com.elvania.electronic.signature.fragment.MineFragment
import com.elvania.electronic.signature.loginAndVip.model.VipCardConfigModel
import com.elvania.electronic.signature.loginAndVip.ui.ImageDialog
import com.elvania.electronic.signature.loginAndVip.ui.VipActivity
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.util.CheckVersionUtils
import com.elvania.electronic.signature.util.FuncSwitchUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // Applies the enter and exit animations given by these raw resource ids to the opening
        // transition.
        overridePendingTransition(2130772038, 2130772039)
        // The tabs must exist before initPager links the pager to the tab bar.
        initTabs()
        initPager()
        requestVipConfig()
        UserManager.getInstance().refresh()
        FuncSwitchUtils.fetchSwitchConfig()
        CheckVersionUtils.checkAppVersion()
    }

    /**
     * The builder is shared across calls: each call replaces its drawables and text, while the
     * style set in initTabs carries over to every tab built from it.
     */
    private fun createTab(builder: QMUITabBuilder, normalDrawableRes: Int, selectedDrawableRes: Int, title: String): QMUITab {
        builder.setNormalDrawable(
            ContextCompat.getDrawable(this, normalDrawableRes)
        )
        builder.setSelectedDrawable(
            ContextCompat.getDrawable(this, selectedDrawableRes)
        )
        builder.setText(title)
        return builder.build(this)
    }

    /**
     * Fragment order must match the tab order in initTabs: index 0 pairs Main1Fragment with the
     * first tab, 1 pairs Main2Fragment with the second, and 2 pairs MineFragment with the third.
     */
    private fun initPager() {
        val fragments: ArrayList<BaseFragment> = ArrayList()
        fragments.add(Main1Fragment())
        fragments.add(Main2Fragment())
        fragments.add(MineFragment())
        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // With the limit set to the page count, here 3, every fragment stays created while
        // switching tabs instead of being rebuilt.
        pager.offscreenPageLimit = fragments.size
        // Passing false keeps the tabs already added rather than taking titles from the adapter.
        tabs.setupWithViewPager(pager, false)
    }

    private fun initTabs() {
        pager.setSwipeable(false)
        val builder = tabs.tabBuilder()
        builder.setSelectedIconScale(1f);
        builder.setTextSize(QMUIDisplayHelper.dp2px(this, 10), QMUIDisplayHelper.dp2px(this, 10))
        // Each pair is normal then selected: grey when idle and blue when chosen, and text size
        // and typeface follow the same pairing.
        builder.setColor(Color.parseColor("#909090"), Color.parseColor("#3F80FF"))
        builder.setTypeface(Typeface.DEFAULT_BOLD, Typeface.DEFAULT_BOLD)
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)
        tabs.addTab(createTab(builder, R.mipmap.tab_art, R.mipmap.tab_art_sel, "艺术签名"))
        tabs.addTab(createTab(builder, R.mipmap.tab_sign, R.mipmap.tab_sign_sel, "签字"))
        tabs.addTab(createTab(builder, R.mipmap.tab_mine, R.mipmap.tab_mine_sel, "我的"))
        // Makes the tab bar show the three tabs added above.
        tabs.notifyDataChanged()
    }

    /**
     * VIP users skip the request entirely, so the promotion dialog appears only for non-VIP users.
     */
    private fun requestVipConfig() {
        if (UserManager.getInstance().isVip()) {
            return
        }
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity's lifecycle. Any code other than 200 ends the handling with no dialog.
        RxHttp
                .postForm("api/vip/queryVipCardConfig")
                .add("key", "YOUR_APP_KEY")
                .asClass(VipCardConfigModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe(Consumer { model ->
                    if (model.code != 200) {
                        return@Consumer
                    }
                    // A missing or empty image URL also ends here, so the dialog needs both a 200
                    // code and an image.
                    if (model.obj.imageUrl.isNullOrEmpty()) {
                        return@Consumer
                    }
                    // Glide loads into a CustomTarget rather than into a view, so the drawable can
                    // be handed to ImageDialog once it is ready.
                    Glide.with(mContext).load(model.obj.imageUrl).into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            ImageDialog.show(
                                    mContext,
                                    resource,
                                    object : ImageDialog.ImageDialogListener {
                                        // Only confirm is handled, and it opens VipActivity with
                                        // the same context.
                                        override fun onConfirm() {
                                            VipActivity.start(mContext)
                                        }
                                    }
                            )
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
                })
    }

}
