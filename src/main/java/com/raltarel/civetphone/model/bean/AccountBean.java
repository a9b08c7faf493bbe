package com.raltarel.civetphone.model.bean;

/** The chat list's account state: a trial account, and when the hidden chats show again. */
public class AccountBean {

    public boolean trialUser;

    public long hiddenResetTime;
}
