package com.raltarel.civetphone.data.service;

import com.raltarel.civetphone.model.bean.AccountCheckResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/** The phone bound to an account (account/getAccountInfo/: results.phoneNum, results.status). */
public class AccountCheckService {

    /** The answer's code (200 ok), error code (the results' status) and phone; null when nothing came back. */
    public AccountCheckResult checkAccount(CallbackSource.ResultListener listener, String account) {
        String content = ObjectFactory.accountService(listener).getAccountInfo(account);
        if (content == null || content.length() == 0) {
            return null;
        }
        AccountCheckResult result = new AccountCheckResult();
        try {
            JSONObject json = new JSONObject(content);
            result.setStatusCode(json.optInt("resultCode", 200));
            JSONObject results = json.optJSONObject("results");
            if (results != null) {
                result.setPhone(results.optString("phoneNum", ""));
                result.setErrorCode(results.optInt("status", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
