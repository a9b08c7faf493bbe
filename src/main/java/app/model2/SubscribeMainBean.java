/*
 * Carries a subscription's full information. This covers its identity (code, name, title, user
 * jid), its display content (image name, content, summary, dialog url), paging and counting values
 * (page index, page size, total, count, number, sort id), a status string and a list of menus. The
 * class is serializable and prints a subset of these fields in toString. Further getters expose
 * some of the fields under other names, and resultCode adds an int result.
 */
package app.model2;

import menu.PublicSrvMenu;

import java.io.Serializable;
import java.util.List;

/**
 * 订阅完整信息实体类
 */
public class SubscribeMainBean implements Serializable {
    /**
     * Fixed stream id; stored instances read back only while this value matches.
     */
    private static final long serialVersionUID = 5047333547250876356L;
    /**
     * The ints start at 0, while every string and the menu list start null.
     */
    public int number;

    public String userJid;

    public String imageName;

    public String subContent;

    public String subSummary;

    public int pageIndex;

    public int pageSize;

    public int sortId;

    public String subscribeName;

    public String subscribeCode;

    public String dialogUrl;

    public String subscribeTitle;

    public String status;

    public int total;

    public int count;

    /**
     * menuList has no getter or setter here, so it is reached only through this public field.
     * toString prints it through the list's own toString.
     */
    public List<PublicSrvMenu> menuList;


    public void setSubSummary(String subSummary) {
        this.subSummary = subSummary;
    }


    public void setTotal(int total) {
        this.total = total;
    }


    public void setSubscribeCode(String subscribeCode) {
        this.subscribeCode = subscribeCode;
    }


    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }


    public String getSubscribeTitle() {
        return this.subscribeTitle;
    }

    public String getSubscribeName() {
        return this.subscribeName;
    }

    public int getCount() {
        return this.count;
    }

    public String getDialogUrl() {
        return this.dialogUrl;
    }

    public String getImageName() {
        return this.imageName;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public String getStatus() {
        return this.status;
    }

    public int getSortId() {
        return this.sortId;
    }

    public String getSubContent() {
        return this.subContent;
    }

    public int getNumber() {
        return this.number;
    }

    public String getSubSummary()
    {
        return this.subSummary;
    }


    public int getTotal()
    {
        return this.total;
    }


    public String getSubscribeCode()
    {
        return this.subscribeCode;
    }


    public String getUserJid()
    {
        return this.userJid;
    }


    public void setSubscribeTitle(String title)
    {
        this.subscribeTitle = title;
    }


    public void setSubscribeName(String subscribeName)
    {
        this.subscribeName = subscribeName;
    }


    public void setCount(int count)
    {
        this.count = count;
    }


    public void setDialogUrl(String diaologUrl)
    {
        this.dialogUrl = diaologUrl;
    }


    public void setImageName(String imageName)
    {
        this.imageName = imageName;
    }


    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }


    public void setPageIndex(int pageIndex)
    {
        this.pageIndex = pageIndex;
    }


    public void setStatus(String status)
    {
        this.status = status;
    }


    public void setSortId(int sortId)
    {
        this.sortId = sortId;
    }


    public void setSubContent(String subContent)
    {
        this.subContent = subContent;
    }


    public void setNumber(int number)
    {
        this.number = number;
    }


    @Override
    public String toString()
    {
        // Leaves out number, the paging and count values, status, subscribeName, subscribeCode,
        // subscribeTitle and resultCode. A null field prints as "null".
        return "SubscribeMainBean[ userJID : " + this.userJid + " , sub_content : " + this.subContent + " , sub_summary : " + this.subSummary + " , listMenuBean : " + this.menuList + " , sort_id : " + this.sortId + " ," + " imageName : " + this.imageName + ",  diaologUrl : " + this.dialogUrl + "]";
    }

    /*
     * The public account's names: the id (channel) is subscribeCode, the name subscribeName, the
     * icon imageName and the description subSummary.
     */
    public int resultCode;

    /**
     * resultCode is an int and starts at 0.
     */
    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getChannelId() {
        // getChannelId and getSubscribeCode return the same field. So do getName and
        // getSubscribeName, getIcon and getImageName, and getDescription and getSubSummary.
        return subscribeCode;
    }

    public String getName() {
        return subscribeName;
    }

    public String getIcon() {
        return imageName;
    }

    public String getDescription() {
        return subSummary;
    }
}
