// Stand-in for the unserved com.doris.media.picker library (utils.permission.PermissionUtils): asks for permissions
// through XXPermissions; when they are held the callback runs at once, otherwise the reason is shown as a toast, the
// system request opens and the callback runs once the user has answered it.
package com.doris.media.picker.utils.permission

import android.app.Activity
import android.widget.Toast
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionUtils {

    interface PermissionListener {
        fun havePermission()
    }

    interface Callback {
        fun onGranted()
        fun onDenied()
    }

    @JvmStatic
    fun requestPermissions(activity: Activity, reason: String, listener: PermissionListener, vararg permissions: String) {
        request(activity, reason, permissions, { listener.havePermission() }, {})
    }

    @JvmStatic
    fun requestPermission(activity: Activity, reason: String, callback: Callback, vararg permissions: String) {
        request(activity, reason, permissions, { callback.onGranted() }, { callback.onDenied() })
    }

    private fun request(
        activity: Activity,
        reason: String,
        permissions: Array<out String>,
        granted: () -> Unit,
        denied: () -> Unit
    ) {
        if (!XXPermissions.isGranted(activity, *permissions)) {
            Toast.makeText(activity, reason, Toast.LENGTH_SHORT).show()
        }
        XXPermissions.with(activity).permission(*permissions).request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                if (all) granted() else denied()
            }

            override fun onDenied(permissions: List<String>, never: Boolean) {
                denied()
            }
        })
    }
}
