/*
 * Collects a feedback text, a contact string and up to three screenshots, then posts them as one
 * form request. Picker and delete taps arrive in feedBtnClick, change imagePaths and redraw the
 * three preview slots through refreshImagePreviews. The top-bar submit button runs onSubmitClick,
 * which checks login and both fields before startSubmit. startSubmit shows a loading tip, uploads
 * any images through OssUploader and passes the returned list to uploadFeedback, which joins the
 * list and posts it with the text fields. Every result path hides the loading tip, and only a
 * server code of 200 closes the screen.
 */
package com.elvania.electronic.signature.loginAndVip.ui

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher

import com.bumptech.glide.Glide
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.elvania.electronic.signature.App
import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.support.UserManager
import com.elvania.electronic.signature.base.BaseActivity
import com.elvania.electronic.signature.loginAndVip.model.VipConfigModel
import com.elvania.electronic.signature.util.oss.OssUploader
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife

import rxhttp.wrapper.param.RxHttp

class VipFeedbackActivity : BaseActivity() {

    /**
     * Assigned in init, so it must run before feedBtnClick launches the picker, or the lateinit
     * access throws.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>
    /**
     * Local paths of the chosen screenshots in pick order; index 0, 1 and 2 map to preview slots
     * img1, img2 and img3.
     */
    private val imagePaths = ArrayList<String>()

    override fun getLayoutId(): Int = R.layout.activity_vip_feedback

    override fun useTopBar(): Boolean = true

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .setTitle("会员开通失败反馈")
            .setTextColor(Color.BLACK)
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addLeftImageButton(R.mipmap.ic_back_feedback, R.id.topBar_left_back)
            .setOnClickListener { onBackClick(it) }
        findViewById<QMUITopBarLayout>(R.id.topBar)
            .addRightImageButton(R.mipmap.ic_submit, R.id.topBar_right_button)
            .setOnClickListener { onSubmitClick(it) }

        // Registered during init so the launcher exists before any add tap; each picker result
        // goes to onPickResult.
        pickerMedia = registerForActivityResult(MediaPickerContract()) { result ->
            onPickResult(result)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSubmitClick(view: View) {
        // Checks run in order login, content, contact, and the first failure shows its tip and
        // stops, so one tap shows at most one message; text made only of spaces is not empty here
        // and passes.
        if (!UserManager.getInstance().isLogin) {
            showErrorTip(findViewById(R.id.topBar), "您还未登录哦")
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.content).text.toString())) {
            showErrorTip(findViewById(R.id.topBar), "请输入反馈内容")
            return
        }
        if (TextUtils.isEmpty(findViewById<EditText>(R.id.contact).text.toString())) {
            showErrorTip(findViewById(R.id.topBar), "请输入联系方式")
            return
        }
        startSubmit()
    }

    private fun onPickResult(result: MediaPickerResult) {
        // A cancelled pick leaves the list alone; picked paths are appended after existing ones,
        // e.g. 1 kept plus 2 picked gives 3 slots.
        if (result.isPicker) {
            imagePaths.addAll(result.pathData)
            refreshImagePreviews()
        }
    }

    private fun uploadFeedback(list: List<String>?) {
        // Joins with commas and no trailing separator, e.g. ["a","b","c"] becomes "a,b,c"; a null
        // or empty list sends imgs as "".
        var images = ""
        if (list != null && list.isNotEmpty()) {
            for ((index, image) in list.withIndex()) {
                var item = image
                if (index < list.size - 1) {
                    item += ","
                }
                images += item
            }
        }
        val request = RxHttp.postForm("api/saveContact")
        request.add("appName", getString(R.string.app_name))
        request.add("packageName", App.getContext().packageName)
        request.add("accountName", UserManager.getInstance().user.username)
        // Content and contact are read again at send time, so edits made while images upload are
        // what the server receives.
        request.add("content", findViewById<EditText>(R.id.content).text.toString())
        request.add("contact", findViewById<EditText>(R.id.contact).text.toString())
        request.add("imgs", images)
        request.asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(
                { onFeedbackResponse(it) },
                { onFeedbackError(it) }
            )
    }

    private fun onFeedbackResponse(model: VipConfigModel) {
        // Any code other than 200 keeps the screen and its input open so the user can submit
        // again.
        if (model.code == 200) {
            hideLoading()
            Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            hideLoading()
            showErrorTip(findViewById(R.id.topBar), "提交失败，请稍后再试")
        }
    }

    private fun onFeedbackError(e: Throwable) {
        hideLoading()
        showErrorTip(findViewById(R.id.topBar), "提交失败，请稍后再试")
    }

    private fun refreshImagePreviews() {
        // Each branch sets all three slots, so after deleting from 3 images, size 2 hides slot 3
        // and reloads slots 1 and 2 with the shifted paths; sizes above 3 match no branch.
        when (imagePaths.size) {
            0 -> {
                findViewById<RelativeLayout>(R.id.img1Layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.img2Layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.img3Layout).visibility = View.GONE
            }
            1 -> {
                findViewById<RelativeLayout>(R.id.img1Layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.img2Layout).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.img3Layout).visibility = View.GONE
                Glide.with(this).load(imagePaths[0]).into(findViewById<ImageView>(R.id.img1))
            }
            2 -> {
                findViewById<RelativeLayout>(R.id.img1Layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.img2Layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.img3Layout).visibility = View.GONE
                Glide.with(this).load(imagePaths[0]).into(findViewById<ImageView>(R.id.img1))
                Glide.with(this).load(imagePaths[1]).into(findViewById<ImageView>(R.id.img2))
            }
            3 -> {
                findViewById<RelativeLayout>(R.id.img1Layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.img2Layout).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.img3Layout).visibility = View.VISIBLE
                Glide.with(this).load(imagePaths[0]).into(findViewById<ImageView>(R.id.img1))
                Glide.with(this).load(imagePaths[1]).into(findViewById<ImageView>(R.id.img2))
                Glide.with(this).load(imagePaths[2]).into(findViewById<ImageView>(R.id.img3))
            }
        }
    }

    private fun startSubmit() {
        showLoading("请稍后...")
        // The loading tip stays up until onFeedbackResponse, onFeedbackError or the failure branch
        // of onImagesUploaded hides it.
        if (imagePaths.size > 0) {
            OssUploader.getInstance().uploadFiles(imagePaths) { images ->
                onImagesUploaded(images)
            }
        } else {
            uploadFeedback(null)
        }
    }

    private fun onImagesUploaded(list: List<String>?) {
        // A null list from the uploader stops here, so no form is posted when image upload fails.
        if (list != null) {
            uploadFeedback(list)
        } else {
            hideLoading()
            showErrorTip(findViewById(R.id.topBar), "图片上传失败")
        }
    }

    fun feedBtnClick(v: View) {
        if (v == findViewById<ImageView>(R.id.add)) {
            // The picker limit is 3 minus the current count, e.g. 1 image gives max 2, keeping the
            // total at three or fewer.
            if (imagePaths.size == 3) {
                showNoticeTip(findViewById(R.id.topBar), "最多上传3张截图哦")
                return
            }
            val param = MediaPickerParameter()
                .max(3 - imagePaths.size)
                .requestCode(1)
            pickerMedia.launch(param)
        } else if (v == findViewById<ImageView>(R.id.del1)) {
            // Removing index 0 shifts later paths down, so the next refresh moves the second image
            // into slot 1.
            imagePaths.removeAt(0)
            refreshImagePreviews()
        } else if (v == findViewById<ImageView>(R.id.del2)) {
            imagePaths.removeAt(1)
            refreshImagePreviews()
        } else if (v == findViewById<ImageView>(R.id.del3)) {
            imagePaths.removeAt(2)
            refreshImagePreviews()
        }
    }
}
