package com.raltarel.civetphone.util;

/** The signed-in account under the name UserInfoUtils; see AccountUtil. */
public class UserInfoUtils extends AccountUtil {
}
