package app.net;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;

import java.io.IOException;

import logging.Logger;
import selrano.config.AppConstant;

/** Requests of the Apache HTTP client: the app's User-Agent, and execution with a trace. */
public class HttpHelper {
	public static void prepare(HttpRequestBase request) {
		request.setHeader("User-Agent", AppConstant.rootFolderName);
	}

	public static HttpResponse executeRequest(HttpClient client, HttpRequestBase request) throws IOException {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + request.getURI());
		HttpResponse response = client.execute(request);
		Logger.log(android.util.Log.DEBUG, "trace", "response " + response.getStatusLine().getStatusCode() + " " + request.getURI());
		return response;
	}
}
