package com.raltarel.civetphone.util;

/** Network state under the name NetworkUtils; see NetworkUtil. */
public class NetworkUtils extends NetworkUtil {
}
