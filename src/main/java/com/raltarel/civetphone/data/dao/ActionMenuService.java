package com.raltarel.civetphone.data.dao;

import com.raltarel.civetphone.db.dao.MenuItemDao;
import com.raltarel.view.widget.input.ChooseItem;

import java.util.List;

import app.account2.PublicSrvApi;
import app.api.CallbackSource;

/** Fetches a public account's menu (GetMenu, see PublicSrvApi.listGroupInvites). */
public class ActionMenuService {

    /**
     * The account's menu when it changed since lastModify; null when the server answers that the
     * stored one is current (or on a transport error, reported to the listener).
     */
    public List<ChooseItem> fetchMenus(CallbackSource.ResultListener listener, String lastModify, String publicSrv, String subscriber) {
        PublicSrvApi api = new PublicSrvApi();
        api.setListener(listener);
        return MenuItemDao.toChooseItems(api.listGroupInvites(lastModify, publicSrv, subscriber));
    }
}
