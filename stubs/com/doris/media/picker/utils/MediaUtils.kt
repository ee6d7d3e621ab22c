// Stand-in for the unserved com.doris.media.picker library (utils.MediaUtils): lists the image files of a folder,
// newest first, off the main thread and hands them over on the main thread; deletes a media file.
package com.doris.media.picker.utils

import android.app.Activity
import android.content.Context
import com.doris.media.picker.model.MediaModel
import java.io.File

object MediaUtils {

    private val imageExtensions = setOf("jpg", "jpeg", "png", "webp", "gif", "bmp")

    /**
     * [type], [minSize], [maxSize] and [extra] are part of the call shape; the callers pass null / 0 and the stand-in
     * does not use them.
     */
    @JvmStatic
    fun loadMedia(
        activity: Activity,
        type: Any?,
        minSize: Int,
        maxSize: Int,
        folderPath: String,
        extra: Any?,
        onLoaded: (ArrayList<MediaModel>) -> Unit
    ) {
        Thread {
            val files = File(folderPath).listFiles().orEmpty()
                .filter { it.isFile && it.extension.lowercase() in imageExtensions }
                .sortedByDescending { it.lastModified() }
            val list = ArrayList(files.map { MediaModel(it.absolutePath) })
            activity.runOnUiThread { onLoaded(list) }
        }.start()
    }

    @JvmStatic
    fun deleteMedia(context: Context, path: String): Boolean = File(path).delete()
}
