// Stand-in for the unserved com.doris.media.picker library (result.MediaPickerResult): what the picker returned.
package com.doris.media.picker.result

class MediaPickerResult(val isPicker: Boolean, val pathData: ArrayList<String>) {
    val firstPath: String
        get() = if (pathData.isEmpty()) "" else pathData[0]
}
