package com.raltarel.civetphone.data.helper;

public class MoodHelper {
}
