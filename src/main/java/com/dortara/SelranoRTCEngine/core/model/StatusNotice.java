/*
 * Pairs a call status with an optional payload of type T; the one-argument constructor leaves the
 * payload null, so readers of getT must allow for that.
 */
package com.dortara.SelranoRTCEngine.core.model;

import com.dortara.SelranoRTCEngine.core.StatusObservable.CallStatus;

public class StatusNotice<T> {
    /**
     * 状态
     */
    private CallStatus callStatus;
    /**
     * 数据
     */
    private T t;

    public StatusNotice(CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public StatusNotice(CallStatus callStatus, T t) {
        this.callStatus = callStatus;
        this.t = t;
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(CallStatus callStatus) {
        this.callStatus = callStatus;
    }

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }
}
