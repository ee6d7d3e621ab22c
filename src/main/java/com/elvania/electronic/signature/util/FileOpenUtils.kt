package com.elvania.electronic.signature.util

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

object FileOpenUtils {

    /**
     * Shares an image file through the system chooser. The content URI comes from the app's
     * FileProvider (authority "<packageName>.fileprovider", paths in res/xml/file_paths.xml).
     */
    @JvmStatic
    fun shareFile(context: Context?, path: String) {
        if (context == null) return
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "image/*"
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(Intent.createChooser(intent, "分享"))
    }
}
