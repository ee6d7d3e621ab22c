/*
 * Loads the VIP activity config and coupon list from the server and keeps coupons stored through
 * LitePal in step with it, matching rows by vipType. initViews decides whether coupons are in use,
 * reads the stored rows and then sends the request. A successful reply merges the server coupons
 * with the stored start times, saves them and refreshes the goods view. A coupon's start time
 * holds its state: 0 marks it expired or cleared, and below 1000 counts as never started.
 * Subclasses show the chosen coupon through applyCoupon, which runs after each change.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.text.TextUtils
import com.elvania.electronic.signature.ad.AdConfig
import com.elvania.electronic.signature.loginAndVip.model.ActivityConfigModel
import com.elvania.electronic.signature.loginAndVip.model.CouponModel
import com.elvania.electronic.signature.loginAndVip.model.VipActivityModel
import com.elvania.electronic.signature.support.UserManager
import com.rxjava.rxlife.RxLife
import org.litepal.LitePal
import rxhttp.wrapper.param.RxHttp

/**
 * 优惠券管理类
 **/
abstract class BaseVipActivity : BasePayActivity() {
    private var activityModel: VipActivityModel? = null
    private var couponList: ArrayList<CouponModel>? = null
    private var localCouponList: List<CouponModel>? = null
    private var currentCoupon: CouponModel? = null
    private var appKey = "YOUR_APP_ID"
    /**
     * Starts as an empty config, so getActivityConfig has a value before any reply arrives.
     */
    private var activityConfig = ActivityConfigModel()

    /**
     * Sends the app key, the user id and isNewOld=1, and handles the reply on the main thread,
     * bound to this activity's lifecycle.
     */
    private fun requestActivityConfig() {
        RxHttp.postForm("api/vip/queryActivityConfig").add("key", appKey)
            .add("userId", UserManager.getInstance().getUserId())
            .add("isNewOld", 1)//是否判断新老用户 1 表示要区分
            .asClass(VipActivityModel::class.java).to(RxLife.toMain(this))
            .subscribe({
                if (it.code == 200) {
                    activityModel = it
                    couponList = it.couponList as ArrayList<CouponModel>?
                    activityConfig = if (it.obj != null) {
                        it.obj!!
                    } else {
                        ActivityConfigModel()

                    }
                    // The coupon steps run only when the server sent at least one coupon. On the
                    // Huawei channel, coupons are turned on and given start times before the
                    // merge.
                    if (couponList?.size ?: 0 > 0) {
                        if (AdConfig.isHuaweiChannel()) {
                            activateCoupons()
                        }
                        syncLocalCoupons()
                        refreshGoodsView()
                    }
                    // The start time is saved only once, when none is stored yet and the config
                    // asks for it.
                    if (getActivityStartTime() <= 0 && activityConfig.isNeedSaveStartTime()) {
                        saveActivityStartTime("key_activity_start_time")
                    }
                    // Every 200 reply opens the pay page, even when it has no coupons.
                    showVipPayPage(10001)
                }
            }, {
                onVipRequestFailed(10001)
            })
    }

    /**
     * Runs only while coupons are in use. Example: the server sends A and B, and storage holds A
     * (start 500) and C. A is saved with 500, B keeps the server's start time, and C is deleted.
     */
    private fun syncLocalCoupons() {
        if (getUseCoupon()) {
            if (couponList != null) {
                couponList?.forEach { lc ->
                    if (localCouponList != null) {
                        // If several stored rows share a vipType, the last one's start time wins.
                        localCouponList?.forEach { lc2 ->
                            if (TextUtils.equals(lc2.vipType, lc.vipType)) {
                                lc.couponStartTime = lc2.couponStartTime
                            }
                        }
                    }
                    // The row is upserted by vipType, so each type keeps a single stored row.
                    lc.saveOrUpdate("viptype=?", lc.vipType)
                }
            }
            if (localCouponList != null) {
                localCouponList?.forEach { lc2 ->
                    val has = couponList?.any {
                        TextUtils.equals(lc2.vipType, it.vipType)
                    } ?: false
                    if (has == false) {
                        lc2.delete()
                    }
                }
            }
            // The list is reloaded so it matches the table after the upserts and deletes.
            localCouponList = LitePal.findAll(CouponModel::class.java)
        }
    }

    override fun getUsedCoupon(): CouponModel? = currentCoupon

    /**
     * Zeroes the selected product's coupon in memory and in storage. currentCoupon is not looked
     * up again, so if it came from couponList, applyCoupon receives it with a start time of 0.
     */
    override fun onRemainderExpired() {
        super.onRemainderExpired()

        couponList?.forEach {
            if (TextUtils.equals(getSelectedGoods()?.productKey, it.vipType)) {
                it.couponStartTime = 0
            }
        }

        localCouponList?.forEach {
            if (TextUtils.equals(getSelectedGoods()?.productKey, it.vipType)) {
                it.couponStartTime = 0
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        applyCoupon(currentCoupon)
    }

    override fun refreshGoodsView() {
        super.refreshGoodsView()
        currentCoupon = getCurrentCoupon()
        applyCoupon(currentCoupon)
    }

    /**
     * Stamps every server coupon with the current time and saves it, which restarts every
     * countdown.
     */
    private fun resetCouponStartTimes() {
        couponList?.forEach {
            it.couponStartTime = System.currentTimeMillis()
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        localCouponList = LitePal.findAll(CouponModel::class.java)
    }

    /**
     * Fills in only start times below 1000, so running countdowns keep their original start. The
     * stored list is not reloaded here.
     */
    private fun ensureCouponStartTimes() {
        couponList?.forEach {
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
        localCouponList?.forEach {
            if (it.couponStartTime < 1000L) {
                it.couponStartTime = System.currentTimeMillis()
                it.saveOrUpdate("viptype=?", it.vipType)
            }
        }
    }

    protected abstract fun applyCoupon(coupon: CouponModel?)

    /**
     * Server coupons are zeroed in memory only, while stored rows are saved. Turning coupon use
     * off and saving the flag means the next initViews deletes the stored rows.
     */
    protected fun clearCouponStartTimes() {
        couponList?.forEach {
            it.couponStartTime = 0
        }
        localCouponList?.forEach {
            it.couponStartTime = 0
            it.saveOrUpdate("viptype=?", it.vipType)
        }
        setUseCoupon(false)
        spUtils.putBoolean("key_is_has_coupon", false)
        applyCoupon(currentCoupon)
    }

    protected fun getActivityConfig() = activityConfig
    protected fun getAppliedCoupon() = currentCoupon

    /**
     * Returns null when no list is loaded. Otherwise it returns the coupon for the selected
     * product with a start time above 0 (0 marks an expired or cleared coupon), or else the
     * parent's result.
     */
    override fun getCurrentCoupon(): CouponModel? {
        if (couponList == null) return null
        return couponList?.find {
            TextUtils.equals(getSelectedGoods()?.productKey, it.vipType) && it.couponStartTime > 0
        } ?: super.getCurrentCoupon()
    }

    /**
     * Requests the activity config and the price again. The two replies can arrive in either
     * order.
     */
    protected fun refreshActivity() {
        requestActivityConfig()
        requestVipPrice(false)
    }

    /**
     * If coupons were not in use, every start time is reset. Otherwise only unset ones are filled.
     * The view is refreshed only when a product is selected.
     */
    protected fun activateCoupons() {
        spUtils.putBoolean("key_is_has_coupon", true)
        if (!getUseCoupon()) {
            resetCouponStartTimes()
        } else {
            ensureCouponStartTimes()
        }
        setUseCoupon(true)
        if (getSelectedGoods() != null) {
            refreshGoodsView()
        }
    }

    override fun initViews() {
        // Coupons are on if the flag was saved earlier or the app runs on the Huawei channel.
        setUseCoupon(spUtils.getBoolean("key_is_has_coupon", false) || AdConfig.isHuaweiChannel())
        // The stored rows are read before the table may be cleared, so this list can still hold
        // rows that the next line deletes.
        localCouponList = LitePal.findAll(CouponModel::class.java)
        if (!getUseCoupon()) {
            LitePal.deleteAll(CouponModel::class.java)
        }
        requestActivityConfig()
    }
}
