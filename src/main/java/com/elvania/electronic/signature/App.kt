/*
 * Sets up process-wide state on each launch: onCreate stores the instance behind getContext(),
 * creates the signature and document folders, and then starts LitePal and Utils.
 */
package com.elvania.electronic.signature

import android.app.Application
import com.blankj.utilcode.util.Utils
import org.litepal.LitePal
import java.io.File

class App : Application() {
    /** Folder of the signature library (saved signature images). */
    lateinit var imgPath: String
        private set

    /** Folder of the signed documents. */
    lateinit var savePath: String
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files directory is used as the root instead.
        val root = getExternalFilesDir(null) ?: filesDir
        imgPath = File(root, "signature").apply { mkdirs() }.absolutePath
        savePath = File(root, "document").apply { mkdirs() }.absolutePath
        LitePal.initialize(this)
        Utils.init(this)
    }

    companion object {
        private lateinit var instance: App

        @JvmStatic
        fun getContext(): App = instance
    }
}
