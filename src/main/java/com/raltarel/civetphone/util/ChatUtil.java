package com.raltarel.civetphone.util;

public class ChatUtil {
}
