package com.raltarel.civetphone.dao.remote;

import com.raltarel.civetphone.model.bean.EmailBindResult;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.CallbackSource;
import app.api.ObjectFactory;

/** The mail address bound to an account (account/getAccountInfo/: results.email, results.status). */
public class EmailService {

    /** The answer's code (200 ok), error code (the results' status) and mail; null when nothing came back. */
    public EmailBindResult queryEmail(CallbackSource.ResultListener listener, String account) {
        String content = ObjectFactory.accountService(listener).getAccountInfo(account);
        if (content == null || content.length() == 0) {
            return null;
        }
        EmailBindResult result = new EmailBindResult();
        try {
            JSONObject json = new JSONObject(content);
            result.setCode(json.optInt("resultCode", 200));
            JSONObject results = json.optJSONObject("results");
            if (results != null) {
                result.setEmail(results.optString("email", ""));
                result.setErrorCode(results.optInt("status", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }
}
