/*
 * Holds the ReplyStatus values reported through EngineManager.onReplyStatusChange, as
 * SignallingManager does with Caller, and a separate CallStatus enum.
 */
package com.dortara.SelranoRTCEngine.util;

public class Status {
    public enum ReplyStatus {
        //回复操作的状态
        Caller,
        Called,
        Cancel,
        Canceled,
        Reject,
        Rejected,
        TimeOut,
        RemoteTimeOut,
        InvalidCall
    }

    //呼叫状态
    public enum CallStatus {
        Idel,
        Caller,
        Called,
        Connecting,
        Busy
    }
}
