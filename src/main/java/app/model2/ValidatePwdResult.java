/*
 * Carries the result of a password check. It holds a result code and error message, account
 * details (org id, password, phone, email, selrano number), sip connection settings (address,
 * number, password, port), an attempt count, and flags such as whether agreement is needed. phone,
 * email, reason and active have no getter or setter and are reachable only through their public
 * fields. toString prints every field except attempts and sipEnabled.
 */
package app.model2;

import java.io.Serializable;

public class ValidatePwdResult implements Serializable {
    /**
     * All ints start at 0 and all booleans start false. fqqLink is the one string that starts
     * empty; the rest start null.
     */
    public int resultCode = 0;

    public String errorMsg;

    public String orgId;

    public String passWord;

    public String phone;

    public String email;

    public int reason = 0;

    public String selranoNo;

    public boolean needAgree;

    public boolean active;

    public String sipIp;

    public String sipNum;

    public String sipPwd;

    /**
     * sipPort is an int, so an unset port reads as 0.
     */
    public int sipPort;

    public int attempts = 0;

    public boolean bgLocation = false;

    public boolean sipEnabled = false;

    public boolean inRushHour = false;

    public String fqqLink = "";

    public void setSipIp(String sipIp) {
        this.sipIp = sipIp;
    }

    public String getSelranoNo() {
        return selranoNo;
    }

    public String getErrorMsg() {

        return errorMsg;
    }


    public String getFqqLink() {
        return fqqLink;
    }



    public int getAttempts() {
        return attempts;
    }


    public String getOrgId() {
        return orgId;
    }


    public String getPassWord() {
        return passWord;
    }


    public int getResultCode() {
        return resultCode;
    }


    public String getSipIp() {
        return sipIp;
    }


    public String getSipNum() {
        return sipNum;
    }


    public int getSipPort() {
        return sipPort;
    }


    public String getSipPwd() {
        return sipPwd;
    }


    public boolean isBgLocation() {
        return bgLocation;
    }


    public boolean isSipEnabled() {
        return sipEnabled;
    }


    public boolean isInRushHour() {
        return inRushHour;
    }


    public boolean isNeedAgree() {
        return needAgree;
    }

    public void setSipNum(String sipNum) {
        this.sipNum = sipNum;
    }

    public void setSipPort(int sipPort) {
        this.sipPort = sipPort;
    }

    public void setSipPwd(String sipPwd) {
        this.sipPwd = sipPwd;
    }

    public void setBgLocation(boolean bgLocation) {
        this.bgLocation = bgLocation;
    }


    public void setSelranoNo(String commNo) {
        // The commNo argument is stored as selranoNo.
        this.selranoNo = commNo;
    }

    public void setSipEnabled(boolean sipEnabled) {
        this.sipEnabled = sipEnabled;
    }


    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFqqLink(String url) {
        this.fqqLink = url;
    }

    public void setInRushHour(boolean inRushHour) {
        this.inRushHour = inRushHour;
    }

    public void setNeedAgree(boolean needAgree) {
        this.needAgree = needAgree;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }


    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }


    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    @Override
    public String toString() {
        // selranoNo, errorMsg, orgId, passWord, phone and email are wrapped in single quotes. The
        // sip strings and fqqLink print bare, and a null value prints as null.
        return "ValidatePwdResult{" +
                "resultCode=" + resultCode +
                ", isActive=" + active +
                ", selranoNo='" + selranoNo + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", orgId='" + orgId + '\'' +
                ", passWord='" + passWord + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", reason=" + reason +
                ", needAgree=" + needAgree +
                ", sipIp=" + sipIp +
                ", sipNum=" + sipNum +
                ", sipPwd=" + sipPwd +
                ", sipPort=" + sipPort +
                ", bgLocation=" + bgLocation +
                ", isInRushHour=" + inRushHour +
                ", fqqLink=" + fqqLink +
                '}';
    }
}
