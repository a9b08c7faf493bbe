package com.raltarel.civetphone.config;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import app.message.BaseMsg;

/**
 * Values the older screens and the call service read under this name: the kinds of a message
 * (Kind, the BaseMsg.MsgType constants), the app's storage paths, server url and domain (as in
 * AppConfig) and the "operation failed" toast text.
 */
public final class MessageType {

    public static final String rootPath = AppConfig.ROOT_PATH;
    public static final String basePath = AppConfig.basePath;
    public static final String baseDir = AppConfig.storagePath;
    public static final String baseUrl = AppConfig.URL_PREFIX;
    public static final String domain = AppConfig.serverDomain;

    public static final String failure = AppContext.getAppContext().getString(R.string.operation_failed);
    public static final String OPERATION_FAILED = failure;

    /** The kinds of a message body. */
    public static final class Kind {
        public static final BaseMsg.MsgType normal = BaseMsg.MsgType.normal;
        public static final BaseMsg.MsgType theme = BaseMsg.MsgType.theme;
        public static final BaseMsg.MsgType webrtc = BaseMsg.MsgType.webrtc;

        private Kind() {
        }
    }

    private MessageType() {
    }
}
