/*
 * Queries one MediaStore collection for file paths, newest first, on a background thread, then
 * delivers the list on the main looper through the callback. The three public loaders only pick
 * the collection URI and hand it to the shared load, so the callback never runs on the worker
 * thread.
 */
package com.elvania.electronic.signature.util

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import com.elvania.electronic.signature.entity.MediaModel
import kotlin.concurrent.thread

/**
 * Loads images, videos or audio from the MediaStore on a worker thread and hands the list to the
 * callback on the main thread (only for PickerMediaActivity).
 */
object MediaLoader {

    interface MediaLoadCallback {
        fun onLoaded(mediaList: ArrayList<MediaModel?>?)
    }

    @JvmStatic
    fun loadImages(context: Context, callback: MediaLoadCallback) {
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, callback)
    }

    @JvmStatic
    fun loadVideos(context: Context, callback: MediaLoadCallback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, callback)
    }

    @JvmStatic
    fun loadAudio(context: Context, callback: MediaLoadCallback) {
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, callback)
    }

    @Suppress("DEPRECATION")
    private fun load(context: Context, uri: Uri, callback: MediaLoadCallback) {
        // The resolver is taken from the application context before the thread starts, so the
        // worker uses that resolver rather than the context passed in.
        val resolver = context.applicationContext.contentResolver
        thread {
            val list = ArrayList<MediaModel?>()
            val projection = arrayOf(MediaStore.MediaColumns.DATA)
            resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")?.use { cursor ->
                while (cursor.moveToNext()) {
                    val model = MediaModel()
                    // Rows whose DATA column is null are skipped, so every posted model has a
                    // path; when the query returns null the list is posted empty.
                    model.path = cursor.getString(0) ?: continue
                    list.add(model)
                }
            }
            Handler(Looper.getMainLooper()).post { callback.onLoaded(list) }
        }
    }
}
