package com.raltarel.civetphone.util;

/** The signed-in account under the name LoginConfigHelper; see AccountUtil. */
public class LoginConfigHelper extends AccountUtil {
}
