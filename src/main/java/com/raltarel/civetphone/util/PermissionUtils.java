package com.raltarel.civetphone.util;

import util.PermissionUtil;

/** Runtime permissions under the name PermissionUtils; see util.PermissionUtil. */
public class PermissionUtils extends PermissionUtil {
}
