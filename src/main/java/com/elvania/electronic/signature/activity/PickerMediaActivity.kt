/*
 * Lets the user pick images, videos or audio from local storage and hands the chosen MediaModel
 * list back to the caller. Callers go through startForResult or startSingle, which put type, min
 * and max into the intent and register a LaunchResultCallback. initView reads those extras, builds
 * the adapter and grid, then asks for storage permission before loading media of the chosen type.
 * The loader callbacks fill the adapter and switch the empty view. confirmSelection checks the
 * count against minCount and returns the selection under "pickerMedia", which LaunchResultCallback
 * unpacks for the caller's ResultCallback.
 */
package com.elvania.electronic.signature.activity

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.elvania.electronic.signature.R
import com.elvania.electronic.signature.adapter.PickerMediaAdapter
import com.elvania.electronic.signature.base.BaseToolbarActivity
import com.elvania.electronic.signature.entity.MediaModel
import com.elvania.electronic.signature.util.MediaLoader
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * 公共选择器 支持图片、音频 视频
 */
class PickerMediaActivity : BaseToolbarActivity() {
    companion object Launcher {
        /**
         * Picks exactly one item by passing 1 as both min and max.
         */
        fun startSingle(activity: ComponentActivity?, type: Int, callback: ResultCallback?) {
            startForResult(activity, type, 1, 1, callback)
        }

        /**
         * Registers a result launcher under the key "pickerMedia" and launches it at once. When
         * the picker returns, the outcome reaches callback through LaunchResultCallback.
         */
        fun startForResult(
            activity: ComponentActivity?,
            type: Int,
            min: Int,
            max: Int,
            callback: ResultCallback?
        ) {
            // With no host activity there is nothing to register on, so the call quietly does
            // nothing and callback is never invoked.
            if (activity == null) {
                return
            }
            val intent = Intent(activity, PickerMediaActivity::class.java)
            // These extra keys must match the ones initView reads back with getIntExtra.
            intent.putExtra("type", type)
                .putExtra("max", max)
                .putExtra("min", min)
            activity.activityResultRegistry.register(
                "pickerMedia", ActivityResultContracts.StartActivityForResult(), LaunchResultCallback(callback)
            ).launch(intent)
        }
    }

    /**
     * Called only with a non-empty selection; see LaunchResultCallback.
     */
    interface ResultCallback {
        fun onMediaSelected(mediaModels: ArrayList<MediaModel>)
    }

    // 1 图片, 2 视频, 其他 音频
    private var mediaType = 1
    /**
     * Defaults used when the launching intent has no "max" or "min" extra.
     */
    private var maxCount = 1
    private var minCount = 1
    /**
     * Set in initView from mediaType, so it must not be read before initView runs; it is reused in
     * every user-facing message.
     */
    private lateinit var title: String
    private lateinit var adapter: PickerMediaAdapter

    /**
     * Shows "暂无" plus the title when the adapter is empty, otherwise hides the empty view so the
     * grid is visible.
     */
    private fun refreshEmptyView() {
        if (adapter.itemCount > 0) {
            findViewById<QMUIEmptyView>(R.id.emptyView).hide()
        } else {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(false, "暂无$title", null, null, null)
        }
    }

    // 加载图片
    private fun loadImages() {
        MediaLoader.loadImages(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(mediaList: ArrayList<MediaModel?>?) {
                // The list may be null or hold null entries as typed; it is passed straight to the
                // adapter.
                adapter.setList(mediaList)
                refreshEmptyView()
            }
        })
    }

    // 加载视频
    private fun loadVideos() {
        MediaLoader.loadVideos(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(mediaList: ArrayList<MediaModel?>?) {
                adapter.setList(mediaList)
                refreshEmptyView()
            }
        })
    }

    // 加载音频
    private fun loadAudio() {
        MediaLoader.loadAudio(this, object : MediaLoader.MediaLoadCallback {
            override fun onLoaded(mediaList: ArrayList<MediaModel?>?) {
                adapter.setList(mediaList)
                refreshEmptyView()
            }
        })
    }

    // 确定
    private fun confirmSelection() {
        if (adapter.selectedItems().isEmpty()) {
            showNormalTip(findViewById(R.id.topBar), "请选择$title")
            return
        }
        // Example: with minCount 3, two images selected gives "最少3张图片"; video and audio use "个" as
        // the unit.
        if (adapter.selectedItems().size < minCount) {
            val unit = if (mediaType == 1) "张" else "个"
            showNormalTip(findViewById(R.id.topBar), "最少" + minCount + unit + title)
            return
        }
        val intent = Intent()
        // The key must equal the one LaunchResultCallback reads with getParcelableArrayListExtra.
        intent.putExtra("pickerMedia", adapter.selectedItems())
        setResult(RESULT_OK, intent)
        finish()
    }

    // 显示权限提示
    private fun showPermissionPrompt() {
        // The button opens the permission settings page for both storage permissions; on return
        // refreshPermissionState can reload.
        findViewById<QMUIEmptyView>(R.id.emptyView).show(
            false, "未授予访问存储权限，无法访问本地$title！", "", "去授权"
        ) { v: View? ->
            XXPermissions.startPermissionActivity(
                this@PickerMediaActivity,
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_picker_media
    }

    override fun initView() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { v: View? ->
            finish()
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("确定", R.id.top_bar_right_text).setOnClickListener { v: View? ->
            confirmSelection()
        }
        // Reads the type before anything that depends on it: the title, the unit in messages and
        // which loader runs.
        mediaType = intent.getIntExtra("type", mediaType)
        title = when (mediaType) {
            1 -> "图片"
            2 -> "视频"
            else -> "音频"
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle(title)
        maxCount = intent.getIntExtra("max", maxCount)
        minCount = intent.getIntExtra("min", minCount)
        // The adapter receives maxCount, so the upper limit is left to it, while only the lower
        // limit is checked here in confirmSelection.
        adapter = PickerMediaAdapter(ArrayList(), maxCount)
        findViewById<RecyclerView>(R.id.recycler_picker_media).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.recycler_picker_media).adapter = adapter
        (findViewById<RecyclerView>(R.id.recycler_picker_media).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        val permission = XXPermissions.with(this)
        permission.permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
        permission.request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>?, all: Boolean) {
                // Media loads only when every requested permission is granted; a partial grant
                // shows the same prompt as a denial.
                if (all) {
                    when (mediaType) {
                        1 -> loadImages()
                        2 -> loadVideos()
                        else -> loadAudio()
                    }
                } else {
                    showPermissionPrompt()
                }
            }

            override fun onDenied(permissions: List<String>?, never: Boolean) {
                showPermissionPrompt()
            }
        })
    }

    /**
     * Reloads only when both storage permissions are now granted, first showing a loading state in
     * the empty view; otherwise the current view is left as it is.
     */
    override fun refreshPermissionState() {
        super.refreshPermissionState()
        if (XXPermissions.isGranted(
                this, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"
            )
        ) {
            findViewById<QMUIEmptyView>(R.id.emptyView).show(true, "正在加载...", null, null, null)
            when (mediaType) {
                1 -> loadImages()
                2 -> loadVideos()
                else -> loadAudio()
            }
        }
    }

    private class LaunchResultCallback(private val callback: ResultCallback?) :
        ActivityResultCallback<ActivityResult> {
        override fun onActivityResult(result: ActivityResult) {
            // A cancelled pick, a missing intent or an empty list ends here without calling
            // callback, so the caller only ever hears of a real selection.
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                val intent = result.data
                val mediaModels =
                    intent!!.getParcelableArrayListExtra<MediaModel>("pickerMedia")
                if (mediaModels != null && mediaModels.isNotEmpty()) {
                    callback?.onMediaSelected(mediaModels)
                }
            }
        }
    }
}
