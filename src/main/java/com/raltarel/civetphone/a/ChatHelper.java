package com.raltarel.civetphone.a;

public class ChatHelper {
}
