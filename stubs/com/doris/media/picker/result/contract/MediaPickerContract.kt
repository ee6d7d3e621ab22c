// Stand-in for the unserved com.doris.media.picker library (result.contract.MediaPickerContract): opens the app's own
// PickerMediaActivity for images (at least 1, at most the parameter's max) and turns its "pickerMedia" list into a
// MediaPickerResult.
package com.doris.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.elvania.electronic.signature.activity.PickerMediaActivity
import com.elvania.electronic.signature.entity.MediaModel

class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent =
        Intent(context, PickerMediaActivity::class.java)
            .putExtra("type", 1)
            .putExtra("min", 1)
            .putExtra("max", input.maxCount)

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        val picked = if (resultCode == Activity.RESULT_OK) {
            intent?.getParcelableArrayListExtra<MediaModel>("pickerMedia")
        } else {
            null
        }
        val paths = ArrayList(picked.orEmpty().map { it.path })
        return MediaPickerResult(paths.isNotEmpty(), paths)
    }
}
