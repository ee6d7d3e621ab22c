package com.elvania.electronic.signature.util

import android.content.Context
import android.graphics.Bitmap
import com.elvania.electronic.signature.App
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes bitmaps as PNG files named by the current time. Throws on failure; callers catch.
 */
object BitmapSaver {

    /** Saves into the signature library folder (App.imgPath). */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap?) {
        saveBitmap(context, bitmap!!, App.getContext().imgPath)
    }

    /** Saves into dir and returns the new file's path. */
    @JvmStatic
    fun saveBitmap(context: Context, bitmap: Bitmap, dir: String): String {
        val folder = File(dir)
        if (!folder.exists() && !folder.mkdirs()) {
            throw IOException("cannot create $dir")
        }
        val file = File(folder, "${System.currentTimeMillis()}.png")
        FileOutputStream(file).use {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)) {
                throw IOException("cannot write ${file.path}")
            }
        }
        return file.absolutePath
    }
}
