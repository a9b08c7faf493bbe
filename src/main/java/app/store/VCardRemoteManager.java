/*
 * Fetches a user's card over the IMConnection held in NotifyService.remoteService, through a
 * lazily created static singleton. No card is stored or cached here. Each call asks the service
 * and returns null when remoteService is null or the remote call throws.
 */
package app.store;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import app.model2.PreferenceConfig;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import app.util.SelranoUtil;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import logging.Logger;

/**
 * 单件模式
 * 功能：栈层与应用层个人信息操作
 */
public class VCardRemoteManager {

    public static VCardRemoteManager instance;

    public VCardRemoteManager(Context context,PreferenceConfig config) {
        // 数据库名相关的调用，结果未使用
        if (!ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
            ConfigProperty.resolveWsUrl().contains("10.134");
        }
        SelranoUtil.getLoginConfig(context).getDefaultTitle();
    }
    /**
     * Only the first call's arguments are used; later calls return the same instance.
     */
    public static VCardRemoteManager getInstance(Context context,PreferenceConfig config) {
        if (instance == null) {
            instance = new VCardRemoteManager(context,config);
        }
        return instance;
    }

    /**
     * 释放VCardRemoteManager实例
     */
    public void releaseInstance() {
        instance = null;
    }

    /**
     * 功能：根据JID获取这个用户信息
     * @param JID 用户JID
     */
    public VCardInfo getRemoteVCardInfo(String JID) {
        VCardInfo vcard = null;
        Logger.log(Log.DEBUG, "dev --------getVCardInfo   jid = "+JID);
        IMConnection remoteService = NotifyService.remoteService;
        if(remoteService != null){
            try {
                // A RemoteException is printed and swallowed, leaving vcard null.
                vcard = remoteService.getVCard(JID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return vcard;
    }

    public void reset() {

        releaseInstance();

    }

    public static VCardRemoteManager getInstance(Context context) {

        // Uses the login config as the PreferenceConfig for the first construction.
        return getInstance(context, SelranoUtil.getLoginConfig(context));

    }

    /**
     * release, reset and releaseInstance all just clear the instance.
     */
    public void release() {
        releaseInstance();
    }
}
