// Stand-in for the unserved UpdateAppUtils library (update.UpdateAppUtils): update() shows a dialog with the title
// and content on the top activity; its update button opens the apk URL in a viewer (no download in the app).
package update

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.ActivityUtils
import model.UpdateConfig

class UpdateAppUtils private constructor() {

    private var apkUrl = ""
    private var title = ""
    private var content = ""
    private var config = UpdateConfig()

    fun apkUrl(url: String): UpdateAppUtils {
        apkUrl = url
        return this
    }

    fun updateTitle(title: String): UpdateAppUtils {
        this.title = title
        return this
    }

    fun updateContent(content: String): UpdateAppUtils {
        this.content = content
        return this
    }

    fun updateConfig(config: UpdateConfig): UpdateAppUtils {
        this.config = config
        return this
    }

    fun update() {
        val activity = ActivityUtils.getTopActivity() ?: return
        if (!config.alwaysShow && !shownUrls.add(apkUrl)) {
            return
        }
        val url = apkUrl
        val builder = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(content)
            .setCancelable(!config.force)
            .setPositiveButton("立即更新") { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        if (!config.force) {
            builder.setNegativeButton("暂不更新", null)
        }
        builder.show()
    }

    companion object {
        private val shownUrls = HashSet<String>()

        @JvmStatic
        fun getInstance(): UpdateAppUtils = UpdateAppUtils()
    }
}
