package trace;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayDeque;
import java.util.Deque;

import logging.Logger;

/**
 * The app's interaction and connection tracing hooks. A start hook pushes the traced interaction
 * (view, item, page, refresh, menu item) with its start time; the matching end hook pops it and logs
 * how long it took. Connection hooks record the request and do the real call.
 */
public class ClickTracer {
	private static final Deque<Object[]> STACK = new ArrayDeque<>();
	private static String appName = "";

	public static void init(Context context) {
		appName = context.getPackageName();
		Logger.log(android.util.Log.DEBUG, "trace", "tracing started for " + appName);
	}

	protected static void push(String what) {
		synchronized (STACK) {
			STACK.push(new Object[]{what, System.currentTimeMillis()});
		}
	}

	protected static void pop() {
		Object[] top;
		synchronized (STACK) {
			top = STACK.poll();
		}
		if (top != null) {
			Logger.log(android.util.Log.DEBUG, "trace", top[0] + " took " + (System.currentTimeMillis() - (Long) top[1]) + " ms");
		}
	}

	static String name(View view) {
		if (view == null) return "click";
		String id = view.getId() == View.NO_ID ? "" : "#" + Integer.toHexString(view.getId());
		return "click " + view.getClass().getSimpleName() + id;
	}

	public static void begin(View view) {
		push(name(view));
	}

	public static void beginClick(View view) {
		push(name(view));
	}

	public static void beginProcess(View view) {
		push(name(view));
	}

	public static void enter(View view) {
		push(name(view));
	}

	public static void enterClick(View view) {
		push(name(view));
	}

	public static void enterOnClick(View view) {
		push(name(view));
	}

	public static void onClickBegin(View view) {
		push(name(view));
	}

	public static void onClickEnter(View view) {
		push(name(view));
	}

	public static void onClickStart(View view) {
		push(name(view));
	}

	public static void record(View view) {
		push(name(view));
	}

	public static void trace(View view) {
		push(name(view));
	}

	public static void track(View view) {
		push(name(view));
	}

	public static void recordClick(View view) {
		push(name(view));
	}

	public static void start(View view) {
		push(name(view));
	}

	public static void startClick(View view) {
		push(name(view));
	}

	public static void traceClickStart(View view) {
		push(name(view));
	}

	public static void traceStart(View view) {
		push(name(view));
	}

	public static void trackClick(View view) {
		push(name(view));
	}

	public static void trackClickStart(View view) {
		push(name(view));
	}

	public static void trackStart(View view) {
		push(name(view));
	}

	public static void trackViewClickStart(View view) {
		push(name(view));
	}

	public static void startTrack(View view) {
		push(name(view));
	}

	public static void begin(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void beginItem(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void beginItemClick(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void enterItemClick(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void enterItemSelected(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void onItemClickEnter(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void onItemClickStart(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void onItemSelectedEnter(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void onItemSelectedStart(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void recordItemClick(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void traceItemStart(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void trackItemClick(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void trackItemClickStart(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void trackItemSelectedStart(View view, int position) {
		push("item " + position + " " + name(view));
	}

	public static void enterOnPageSelected(int position) {
		push("page " + position);
	}

	public static void enterPage(int position) {
		push("page " + position);
	}

	public static void enterPageSelected(int position) {
		push("page " + position);
	}

	public static void onPageSelectedEnter(int position) {
		push("page " + position);
	}

	public static void onPageSelectedStart(int position) {
		push("page " + position);
	}

	public static void beginRefresh() {
		push("refresh");
	}

	public static void enterRefresh() {
		push("refresh");
	}

	public static void onRefreshStart() {
		push("refresh");
	}

	public static void trackRefreshStart() {
		push("refresh");
	}

	public static void onMenuItemClickStart(MenuItem item) {
		push("menu " + (item == null ? "" : item.getTitle()));
	}

	public static void complete() {
		pop();
	}

	public static void end() {
		pop();
	}

	public static void endClick() {
		pop();
	}

	public static void endItem() {
		pop();
	}

	public static void endItemClick() {
		pop();
	}

	public static void endProcess() {
		pop();
	}

	public static void endRefresh() {
		pop();
	}

	public static void endTrack() {
		pop();
	}

	public static void exit() {
		pop();
	}

	public static void exitClick() {
		pop();
	}

	public static void exitItemClick() {
		pop();
	}

	public static void exitItemSelected() {
		pop();
	}

	public static void exitOnClick() {
		pop();
	}

	public static void exitOnPageSelected() {
		pop();
	}

	public static void exitPage() {
		pop();
	}

	public static void exitPageSelected() {
		pop();
	}

	public static void exitRefresh() {
		pop();
	}

	public static void finish() {
		pop();
	}

	public static void finishTrack() {
		pop();
	}

	public static void onClickEnd() {
		pop();
	}

	public static void onClickExit() {
		pop();
	}

	public static void onItemClickEnd() {
		pop();
	}

	public static void onItemClickExit() {
		pop();
	}

	public static void onItemSelectedEnd() {
		pop();
	}

	public static void onItemSelectedExit() {
		pop();
	}

	public static void onMenuItemClickEnd() {
		pop();
	}

	public static void onPageSelectedEnd() {
		pop();
	}

	public static void onPageSelectedExit() {
		pop();
	}

	public static void onRefreshEnd() {
		pop();
	}

	public static void release() {
		pop();
	}

	public static void traceClickEnd() {
		pop();
	}

	public static void traceEnd() {
		pop();
	}

	public static void traceItemEnd() {
		pop();
	}

	public static void trackClickEnd() {
		pop();
	}

	public static void trackEnd() {
		pop();
	}

	public static void trackItemClickEnd() {
		pop();
	}

	public static void trackItemSelectedEnd() {
		pop();
	}

	public static void trackRefreshEnd() {
		pop();
	}

	public static void trackViewClickEnd() {
		pop();
	}

	public static void instrument(URLConnection connection) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + connection.getURL());
	}

	public static void prepare(URLConnection connection) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + connection.getURL());
	}

	public static void prepareConnection(URLConnection connection) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + connection.getURL());
	}

	public static void setupConnection(URLConnection connection) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + connection.getURL());
	}

	public static void trace(URLConnection connection) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + connection.getURL());
	}

	public static void track(URLConnection connection) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + connection.getURL());
	}

	public static void trackConnection(URLConnection connection) {
		Logger.log(android.util.Log.DEBUG, "trace", "request " + connection.getURL());
	}

	public static int getResponseCode(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		Logger.log(android.util.Log.DEBUG, "trace", "response " + code + " " + connection.getURL());
		return code;
	}

	public static int responseCode(HttpURLConnection connection) throws IOException {
		return getResponseCode(connection);
	}

	public static InputStream getInputStream(URLConnection connection) throws IOException {
		return connection.getInputStream();
	}

	public static InputStream openStream(URLConnection connection) throws IOException {
		return connection.getInputStream();
	}

}
