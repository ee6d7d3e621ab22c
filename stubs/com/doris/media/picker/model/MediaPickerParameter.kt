// Stand-in for the unserved com.doris.media.picker library (model.MediaPickerParameter): what MediaPickerContract asks
// the picker for; chainable setters.
package com.doris.media.picker.model

class MediaPickerParameter {
    internal var maxCount = 1

    fun max(max: Int): MediaPickerParameter {
        maxCount = max
        return this
    }

    fun requestCode(requestCode: Int): MediaPickerParameter = this
}
