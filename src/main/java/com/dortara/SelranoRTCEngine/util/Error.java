package com.dortara.SelranoRTCEngine.util;

public class Error {
    public enum ErrorType {
        NetworkError, //网络错误
        Failed, //非网络错误指令  数据的错误
        //当前设备SDK不支持
        SDKNoSupport,
        /**
         * These names match the XMPP_REMOTE_* message values in Const.
         */
        RemoteSDKNoSupport,
        //JNI调用  当前设备只支持armeabi-v7a arm64-v8a 的CPU
        CPUNoSupport,
        RemoteCPUNoSupport
    }
}
