// Stand-in for the unserved XXPermissions library (com.hjq.permissions.OnPermissionCallback): the result of a request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
