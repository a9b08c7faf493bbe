package com.raltarel.civetphone.util;

/** The signed-in account under the name UserUtil; see AccountUtil. */
public class UserUtil extends AccountUtil {
}
