package com.dortara.SelranoRTCEngine.core;

import com.dortara.SelranoRTCEngine.util.LogUtils;

import java.util.Observable;

/**
 * 状态观察者
 * 被观察者
 */
public final class StatusObservable extends Observable {

    // 当前webRtc 处理的状态
    // FIXME 如果程序在同一时间 很多地方执行此方法 会出混乱状态
    private static CallStatus status;

    StatusObservable(StatusObserver statusObserver) {
        addObserver(statusObserver);
    }

    /**
     * Status is a static field, shared by every instance. It stays null until the first
     * setMeasurements, and callers treat null like FREE.
     */
    public CallStatus getStatus() {
        return status;
    }

    private void measurementsChanged() {
        // Without setChanged, notifyObservers does nothing.
        setChanged();
        notifyObservers(status);
    }

    /**
     * status must be non-null because it is logged via toString. Observers run synchronously on
     * the calling thread.
     */
    public void setMeasurements(CallStatus status) {
        LogUtils.e(status.toString());
        StatusObservable.status = status;
        measurementsChanged();
    }

    /**
     * Values ending in _FREE or _FAILED mark how a call ended. Only FREE, or a null status, lets a
     * new call start.
     */
    public enum CallStatus {
        FREE,

        // 呼叫中
        CALLING, // 点击 呼叫对方
        CALLED, // 接收到 对方发往 信令服务器的 消息

        // 已经在被对方 或者自己呼叫的过程中
        DUPLICATE,

        CANCEL_FREE,
        REJECT_FREE,
        TIMEOUT_FREE,
        // 超时
        TIMEOUT_FAILED,

        BUSY_FAILED,

        REJECT_FAILED,

        // CPU 不支持
        CPU_FAILED,

        SDK_FAILED, // 系统版本不兼容

        VIDEO_CONNECTING,
        AUDIO_CONNECTING,

        ADD_STREAM,

        // ICE 连接成功
        CONNECTED,

        // 通话中
        VOICE_CHAT,
        // 对方通话中
        REMOTE_VOICE_CHAT,

        // 主动挂断
        HANG_UP,
        // 对方挂断
        REMOTE_HANG_UP,

        FAILED,

    }
}
