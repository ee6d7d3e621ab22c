/*
 * Turns a file's byte length into display text, choosing the largest 1024-based unit the size
 * reaches and showing one decimal place.
 */
package com.elvania.electronic.signature.util

import java.io.File
import java.util.Locale

object FileSizeUtils {

    /** The file's length as text, e.g. "512B", "12.3KB", "1.5MB", "2.0GB". */
    @JvmStatic
    fun getFileSize(file: File): String {
        val size = file.length()
        return when {
            size < 1024 -> "${size}B"
            // 1536 bytes gives 1.5 here; Locale.US keeps a dot as the decimal mark whatever the
            // device language.
            size < 1024 * 1024 -> String.format(Locale.US, "%.1fKB", size / 1024.0)
            size < 1024L * 1024 * 1024 -> String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024))
            else -> String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024))
        }
    }
}
