package com.dortara.SelranoRTCEngine.util;

public class Type {
    //呼叫类型
    public enum CallType {
        Audio,
        Video
    }
}
