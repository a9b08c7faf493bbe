package app.util;

import android.util.Log;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.IOException;
import java.util.List;

import app.download.RestClient;
import logging.Logger;
import selrano.config.AppConstant;

/**
 * Posts name/value pairs form-encoded and returns the answer's text: to a given address, or to
 * the app's web service (AppConstant.webServiceUrl). Null when the request fails. Call it off the
 * main thread.
 */
public class HttpPoster {

    public String post(List<NameValuePair> params) {
        return postForm(params, AppConstant.webServiceUrl);
    }

    public String postForm(List<NameValuePair> params, String url) {
        try {
            return RestClient.postHttpEntity(url, new UrlEncodedFormEntity(params, "UTF-8"), false, false);
        } catch (IOException e) {
            Logger.log(Log.ERROR, "HttpPoster.postForm " + url + ": " + e);
            return null;
        }
    }
}
