// Stand-in for the unserved com.doris.media.picker library (model.MediaModel): one media file found by MediaUtils.
package com.doris.media.picker.model

class MediaModel(var path: String)
