package network;

import java.io.IOException;

import logging.Logger;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import trace.ClickTracer;

/** Runs OkHttp calls and traces them and their callbacks (see trace.ClickTracer). */
public class CallExecutor extends ClickTracer {
	public static void enqueue(Call call, Callback callback) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + call.request().url());
		call.enqueue(callback);
	}

	public static Response execute(Call call) throws IOException {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + call.request().url());
		return call.execute();
	}

	public static Response executeCall(Call call) throws IOException {
		return execute(call);
	}

	public static void onFailureEnter(Call call, IOException e) {
		push("failure " + call.request().url() + ": " + e);
	}

	public static void beginFailure(Call call, IOException e) {
		onFailureEnter(call, e);
	}

	public static void onResponseEnter(Call call, Response response) {
		push("response " + response.code() + " " + call.request().url());
	}

	public static void beginResponse(Call call, Response response) {
		onResponseEnter(call, response);
	}

	public static void onFailureExit() {
		pop();
	}

	public static void endFailure() {
		pop();
	}

	public static void onResponseExit() {
		pop();
	}

	public static void endResponse() {
		pop();
	}
}
