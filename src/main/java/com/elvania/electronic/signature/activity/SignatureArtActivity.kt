/*
 * Lets the user type a name, pick a signature style and fetch an artistic rendering of that name
 * as an image from a remote form endpoint. The style list comes from SignatureDefaults and is
 * indexed by the "paramsPosition" extra; a bottom dialog can change it through an adapter that
 * starts on the same selectedPosition. requestSign posts the name and style key, and
 * onSignResponse takes the first image URL from the reply and loads it with Glide into signBitmap
 * and the preview. Saving runs from onAdClosed, which records the feature use and then writes
 * signBitmap on a worker thread once permission is granted.
 */
package com.elvania.electronic.signature.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.utils.permission.PermissionUtils
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.ad.AdActivity
import com.elvania.electronic.signature.adapter.SignArtAdapter
import com.elvania.electronic.signature.entity.Main1Model
import com.elvania.electronic.signature.entity.SignResp
import com.elvania.electronic.signature.support.ApiConfig
import com.elvania.electronic.signature.util.BitmapSaver
import com.elvania.electronic.signature.util.FuncSwitchUtils
import com.elvania.electronic.signature.util.SignatureDefaults
import com.rxjava.rxlife.RxLife

import kotlinx.android.synthetic.main.activity_art_signature.*
import kotlinx.android.synthetic.main.sign_type_dialog.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

import kotlin.concurrent.thread

class SignatureArtActivity : AdActivity() {


    /**
     * Current style, set in init from the intent position and replaced when the dialog picks an
     * item, so a request sends the key of the style named in qtv_art_sign.
     */
    private lateinit var artSignModel: Main1Model
    /**
     * Index into the style list: 0 when the intent has no extra, and the dialog adapter's initial
     * selection.
     */
    private var selectedPosition = 0

    @SuppressLint("SetTextI18n")
    override fun init() {
        topBar.setTitle("艺术签名").setTextColor(Color.WHITE)
        topBar.addLeftBackImageButton().run {
            setColorFilter(Color.WHITE)
            setOnClickListener {
                finish()

            }
        }
        topBar.addRightTextButton("保存", R.drawable.ic_save).run {
            setTextColor(Color.WHITE)
            setOnClickListener {

                // The save button does not save directly; saving happens in onAdClosed.
                showAd("SignatureArtActivity")


            }
        }
        qib_art_sign.setOnClickListener {
            val name = et_art_sign.text.toString()
            // Empty input shows the field's hint as the error; only the lower bound of 2
            // characters is checked here, so "A" fails and "AB" is sent.
            if (name.isNotEmpty()) {


                if (name.length < 2) {
                    showErrorTip(topBar, "姓名需要输入2-20个字！")
                } else {
                    requestSign(name)
                }
            } else showErrorTip(topBar, (et_art_sign.hint.toString()))
        }
        // An index outside the style list fails the direct lookup below.
        selectedPosition =
            intent.getIntExtra("paramsPosition", selectedPosition)
        artSignModel =
            SignatureDefaults.getStyleModels()[selectedPosition]

        qtv_art_sign.text = "【${artSignModel.title}】"
        qtv_art_sign.setOnClickListener {
            showSignTypeDialog()

        }
        // The web view loads the base URL but stays hidden.
        webView.loadUrl(ApiConfig.BASE_URL)
        webView.visibility = View.GONE
    }

    /**
     * Built on first use and kept, so the adapter and listeners are wired once and later calls
     * only show it again.
     */
    private var signDialog: Dialog? = null

    @SuppressLint("SetTextI18n")
    private fun showSignTypeDialog() {
        if (signDialog == null) {
            signDialog = Dialog(this, R.style.BottomDialog)
            signDialog?.setContentView(R.layout.sign_type_dialog)

            signDialog!!.qib_close.setOnClickListener {
                signDialog?.dismiss()
            }
            var signArtAdapter = SignArtAdapter(selectedPosition)

            // The item is applied only when selectPosition returns true; then the label updates,
            // the dialog closes, and a non-empty name is requested again with the new style,
            // without the length check.
            signArtAdapter.setOnItemClickListener { _, _, position ->
                if (signArtAdapter.selectPosition(position)) {
                    selectedPosition = position
                    artSignModel =
                        signArtAdapter.getItem(position)

                    qtv_art_sign.text = "【${artSignModel.title}】"

                    signDialog?.dismiss()
                    val name = et_art_sign.text.toString()
                    if (name.isNotEmpty()) {
                        requestSign(name)
                    }
                }
            }


            signDialog!!.recycler_art_sign.run {
                layoutManager = LinearLayoutManager(this@SignatureArtActivity)
                adapter = signArtAdapter
            }


        }

        // Avoids calling show on a dialog that is already on screen.
        if (!signDialog!!.isShowing) {
            signDialog?.show()
        }

    }


    override fun isAdEnabled() = false
    /**
     * Records the use and then calls save, which checks for a generated signature itself.
     */
    override fun onAdClosed() {
        super.onAdClosed()
        FuncSwitchUtils.recordFuncUse("SignatureArtActivity")
        save()
    }

    override fun getLayoutId(): Int = R.layout.activity_art_signature

    /**
     * Null until an image has loaded; save refuses to run while it is null.
     */
    private var signBitmap: Bitmap? = null
    private fun requestSign(name: String) {
        showLoading("签名中...")
        // id carries the name, id2 the style key and id4 to id6 colour values in hex; the other
        // fields are sent as fixed constants.
        val formParam = RxHttp.postForm(
            ApiConfig.BASE_URL + "make.php?file=4&page=2309"
        )
        formParam.addHeader("User-Agent", "Switcher for Chrome")
        formParam.add("id", name)//签名
        formParam.add("zhenbi", "20191123")
        formParam.add("id2", artSignModel.key)//签名样式
        formParam.add("id4", "#000000")
        formParam.add("id5", "#000000")
        formParam.add("id6", "#FFFFFE")
        // RxLife.toMain delivers the reply on the main thread and ties the subscription to this
        // activity's lifecycle.
        formParam
            .asClass(SignResp::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                {
                    onSignResponse(it)

                },
                { onSignError(it) })

    }

    private fun onSignResponse(it: SignResp?) {
        // Each failure path hides the loading indicator opened in requestSign before showing the
        // tip.
        if (it == null || it.zhenbi.isNullOrEmpty()) {
            hideLoading()
            showErrorTip(topBar, "签名失败！")
            return
        }
        // Only the first zhenbi entry and the first URL in its info list are used.
        val model = it.zhenbi[0]
        if (model.info.isNullOrEmpty()) {
            hideLoading()
            showErrorTip(topBar, "签名失败！")
            return
        }
        Log.d("zhenbi", "createSign: ${model.info[0]}")


        // The indicator stays up during the download and is hidden in either onLoadFailed or
        // onResourceReady.
        Glide.with(this@SignatureArtActivity).asBitmap()
            .load(model.info[0])
            .into(object :
                CustomTarget<Bitmap>() {
                // The bitmap is kept in signBitmap, not in a view owned by this target, so nothing
                // is released here.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                    showErrorTip(topBar, "签名失败！！！")

                }

                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    hideLoading()
                    signBitmap = resource
                    // Hides the placeholder text and shows the image; save writes this same
                    // bitmap.
                    tv_art_sign.visibility = View.GONE
                    iv_art_sign.setImageBitmap(signBitmap)

                }
            })


    }

    private fun onSignError(throwable: Throwable) {

        throwable.printStackTrace()
        hideLoading()
        showErrorTip(topBar, "签名失败")
    }

    private fun save() {
        if (signBitmap == null) {
            showNormalTip(topBar, "您还没有生成可保存的艺术签名！")
            return
        }

        PermissionUtils.requestPermissions(
            this, "用于保存签名文件至本地。",
            object : PermissionUtils.PermissionListener {
                override fun havePermission() {
                    // saving runs off the main thread, results are shown on the UI thread
                    thread {
                        // Errors from saveBitmap are caught, so the worker thread ends with an
                        // error tip on the UI thread rather than an uncaught exception.
                        try {
                            BitmapSaver
                                .saveBitmap(mContext, signBitmap)
                            runOnUiThread {
                                Toast.makeText(this@SignatureArtActivity, "签名已保存", Toast.LENGTH_SHORT).show()
                                // The result is set and the activity closed only after a
                                // successful write.
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            runOnUiThread {
                                showErrorTip(topBar, "保存失败！")
                            }
                        }
                    }
                }
            },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    companion object {
        /**
         * Does nothing when context is null.
         */
        fun start(context: Context?, paramsPosition: Int) {
            context?.run {
                startActivity<SignatureArtActivity>("paramsPosition" to paramsPosition)
            }
        }

        /**
         * Carries the same extra as start, for callers that launch the activity themselves, for
         * example to receive the RESULT_OK set after saving.
         */
        fun createIntent(context: Context, position: Int): Intent {
            return Intent(context, SignatureArtActivity::class.java).apply {
                putExtra("paramsPosition", position)
            }
        }
    }
}
