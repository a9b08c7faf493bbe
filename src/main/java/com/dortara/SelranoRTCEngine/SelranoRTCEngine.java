package com.dortara.SelranoRTCEngine;

import android.app.Application;

import com.dortara.SelranoRTCEngine.context.VideoContext;
import com.dortara.SelranoRTCEngine.core.EngineManager;
import com.dortara.SelranoRTCEngine.core.StatusObservable;
import com.dortara.SelranoRTCEngine.core.model.SelranoMessage;
import com.dortara.SelranoRTCEngine.util.Status;
import com.dortara.SelranoRTCEngine.util.Type;

/**
 * 入口 功能相对{@link EngineManager} 是门面 只能使用需要调用的api
 *
 */
public class SelranoRTCEngine {

    /**
     * This flag is never read or written by the methods below.
     */
    private static boolean isInit = false;

    /**
     * Call this before call() or passing in any signalling message. The calling screen is started
     * from this application context.
     */
    public static void initialize(Application application) {
        VideoContext.INSTANCE.setAndroidContext(application);
    }

    /**
     * Returns null until the first status change. EngineManager treats null the same as FREE.
     */
    public StatusObservable.CallStatus getStatus() {
        return mEngineManager.getStatus();
    }


    public enum WebRTCTheme {
        Inati, Pajama
    }


    /**
     * 取消呼叫
     */
    public void closeCall() {
    }


    /**
     * 引擎初始化获取 此类的实例
     */
    public EngineManager mEngineManager;

    /**
     * Every instance wraps the same EngineManager singleton, so all instances share one call state
     * and one event handler.
     */
    public SelranoRTCEngine() {
        mEngineManager = EngineManager.INSTANCE;

    }

    /**
     * 设置IRtcEngineEventHandler
     */
    public void setiEventHandler(IRtcEngineEventHandler iEventHandler) {
        // Set the handler before call() or onReceiveSignalingMessage(). EngineManager reports
        // errors and looks up nickname and avatar through it.
        mEngineManager.setEngineHandler(iEventHandler);
    }

    /**
     * 呼叫服务
     *
     * @param myJid    我的jid
     * @param peerJid  对方jid
     * @param callType 类型
     * @param nickName 对方昵称 如果不设置 将是空
     * @param headImg  对方头像 如果不设置将是空
     */
    public void call(String myJid, String peerJid, Type.CallType callType, String nickName, String headImg) {
        // Returns without any callback when a call is already in progress, meaning the status is
        // neither FREE nor null.
        mEngineManager.call(myJid, peerJid, callType, nickName, headImg);
    }



    /**
     * 重要接口 将信令服务器发送的信息 传递给此接口即可
     *
     * @param selranoMessage 信令服务器发送的信息
     */
    public void onReceiveSignalingMessage(SelranoMessage selranoMessage) {
        // Every message is passed on. An audioCall or videoCall message first records the peer,
        // but only while idle.
        mEngineManager.onReceiveSingleMessage(selranoMessage);
    }

    public interface IRtcEngineEventHandler {

        /**
         * 状态改变后的回调
         *
         * @param replyStatus 状态值
         */
        void onReplyStatusChange(Status.ReplyStatus replyStatus);

        /**
         * 服务器时间相对应地址
         *
         * @return 服务器时间地址
         */
        String getServerTimeBaseUrl();

        /**
         * 发送消息到信令服务器的sdk默认发送通道 如果要使用自己的请不要处理此接口
         *
         * @param toUser  对方jid
         * @param message 消息 JOSN字符串
         */
        void onSendSingleMessage(String toUser, String message);

        /**
         * 当对方或者自己挂断将执行此方法
         *
         * @param replyStatusHungup 挂断原因
         */
        void onReplyStausHungup(int replyStatusHungup);

        /**
         * 当出现其他异常情况 比如 socket 断开等
         */
        void onDisconnect(int code);


        /**
         * 得到对方jid 对应的头像 如果不处理 可以返回空
         *
         * @param jid 对方jid
         * @return return headImage
         */
        String getHeadImage(String jid);

        /**
         * 得到用户jid 对应的昵称 如果不处理 可以返回空
         *
         * @param jid 对方jid
         * @return return nickName
         */
        String getNickName(String jid);

        /**
         * 来电铃声
         * @return true表示开启  false表示关闭
         */
        boolean getAnswerRingEnable();

        /**
         * {@link com.dortara.SelranoRTCEngine.util.Error}libRTC相关异常
         * 链接相关异常 创建videoTrack  VideoSource视频源 和UI上的错误
         *
         * @param errorType
         */
        void onError(com.dortara.SelranoRTCEngine.util.Error.ErrorType errorType);
    }


    /**
     * @return 是否支持webRtc 必须是android 4.1以上的系统和兼容的CPU
     */
    public boolean isSupportWebRtc() {
        // Requires API 16 (JELLY_BEAN) or higher and a CPU accepted by Tool.hasCompatibleCPU().
        return mEngineManager.isSupportWebRtc();
    }

    /**
     * 此处可设置对方界面主题
     *
     * @param theme 需要使用的主题
     */

    public void setTheme(WebRTCTheme theme) {
        // The theme is stored on the singleton and stays in effect for later calls. The default is
        // Inati.
        mEngineManager.setTheme(theme);
    }
}
