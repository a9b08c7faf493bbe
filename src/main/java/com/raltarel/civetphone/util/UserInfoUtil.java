package com.raltarel.civetphone.util;

/** The signed-in account under the name UserInfoUtil; see AccountUtil. */
public class UserInfoUtil extends AccountUtil {
}
