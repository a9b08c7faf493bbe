/*
 * Sends the app's HTTP requests and hands back response bodies as strings, along three routes. The
 * instance methods build an OkHttp request with newRequestBuilder or buildMultipartRequest, choose
 * the HTTPS or plain client in pickClient, run it synchronously through execute and decode it in
 * readResponse, which throws on a non-success status. The static ...Json helpers build against
 * AppConstant.apiRestUrl and go through executeWithAuth, which makes a new digest-authenticating
 * client for each call and returns "" when I/O fails. postHttpEntity uses the Apache
 * DefaultHttpClient in executeHttpClient, again one client per call, while the two OkHttp clients
 * live in one shared instance created lazily by getInstance.
 */
package app.download;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.util.Log;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import selrano.config.AppConstant;
import app.download.ProgressRequestBody.ProgressListener;
import logging.Logger;
import network.CallExecutor;
import app.net.HttpHelper;
import app.util.SelranoUtil;

/**
 * A simple REST over HTTP client on top of 'OkHttp'.
 */
@SuppressWarnings("Convert2Lambda")
public class RestClient {

	/**
	 * Key/value pair that buildMultipartRequest sends as a plain text form part; its toString is
	 * what sendMultipart prints for params, so values show up in the debug log.
	 */
	public static class FormParam {
		public String key;
		public String value;

		public FormParam() {
		}

		@Override
		public String toString() {
			return "Param [key=" + key + ", value=" + value + "]";
		}

		public FormParam(String key, String value) {
			this.key = key;
			this.value = value;
		}

	}

	/**
	 * File that buildMultipartRequest sends under key; that method reads the file's name and
	 * length, so file must be set before the param is passed there.
	 */
	public static class FileParam {
		public String key;
		public File file;

		public FileParam() {
		}

		@Override
		public String toString() {
			return "FileParam [key=" + key + ", value="
					+ (file != null ? file.getAbsolutePath() : null) + "]";
		}

		public FileParam(String key, File file) {
			this.key = key;
			this.file = file;
		}

	}

	static {
		MediaType.parse("application/json; charset=utf-8");
	}

	/**
	 * Body type used by postRequest for every path but one, and always by putRequest.
	 */
	public static final MediaType TEXT_PLAIN = MediaType
			.parse("text/plain;charset=UTF-8");

	/**
	 * Used by postRequest only for the single path it checks by exact match.
	 */
	public static final MediaType FORM_URLENCODED = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8");

	/**
	 * Shared instance built on the first getInstance call; volatile so the double-checked locking
	 * there publishes a fully constructed object to other threads.
	 */
	public static volatile RestClient instance;
	/**
	 * Client used by pickClient for URLs that start with "https"; its hostname check is restricted
	 * in createSslClient.
	 */
	public OkHttpClient sslClient;
    /**
     * Client for every other URL, with the same 60 second connect, read and write timeouts and
     * OkHttp's default hostname check.
     */
    public OkHttpClient client;

	/**
	 * Both clients are built eagerly; any failure in createSslClient surfaces here as a
	 * RuntimeException, so getInstance would throw too.
	 */
	public RestClient() {
		sslClient = createSslClient();
        client =  new OkHttpClient().newBuilder()
				.addNetworkInterceptor(new StethoInterceptor())
				.connectTimeout(60, TimeUnit.SECONDS)
				.readTimeout(60, TimeUnit.SECONDS)
				.writeTimeout(60, TimeUnit.SECONDS)
				.build();
	}

	/**
	 * Posts the entity's text as JSON to AppConstant.apiRestUrl plus url, with the language added
	 * as a query parameter; authentication and error handling are those of executeWithAuth.
	 */
	public static String postJsonEntity(String url, HttpEntity entity)
			throws IOException {
		Request.Builder request = new Request.Builder();
		String lang = SelranoUtil.getLanguageType();
		// Picks the separator from whether a query is present: "/orders" becomes
		// "/orders?lang=xx", "/orders?id=3" becomes "/orders?id=3&lang=xx".
		if (!url.contains("?")) {
			url += "?lang=" + lang;
		} else {
			url += "&lang=" + lang;
		}
		request.url(AppConstant.apiRestUrl + url)
				.removeHeader("User-Agent")
				.addHeader("User-Agent", AppConstant.rootFolderName);

		request.header("Content-Type", "application/json");
		request.header("Accept", "text/plain");
		request.header("charset", "UTF-8");

		// The entity is read with the platform default charset and its lines are joined without
		// line breaks, so multi-line JSON is sent as one line.
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				entity.getContent()));
		StringBuilder sb = new StringBuilder();
		String line = null;

		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}

		RequestBody body = RequestBody.create(
				MediaType.parse("application/json"), sb.toString());

		request.post(body);
		// executeWithAuth catches I/O failures itself, so a failed call comes back as "" rather
		// than an exception.
		return executeWithAuth(request.build());
	}

	/**
	 * When mallAuth is false the body is labelled form-encoded with a text/plain Accept, and when
	 * true both are JSON; mallAuth is also passed on to executeHttpClient, where it adds
	 * credentials and makes isTimeOut20M have no effect.
	 */
	public static String postHttpEntity(String url, HttpEntity entity,
			boolean mallAuth, boolean isTimeOut20M) throws IOException {
		HttpPost request;
		String deviceType;
		String appVer = "";
		try {
			// The version name comes from the package manager; if the lookup throws
			// NameNotFoundException appVer stays "" and the appver header is sent empty.
			appVer = AppContext
					.getAppContext()
					.getPackageManager()
					.getPackageInfo(
							AppContext.getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		if (!mallAuth) {
			request = new HttpPost(url);
			HttpHelper.prepare(request);
			request.addHeader("Content-Type",
					"application/x-www-form-urlencoded");
			request.addHeader("Accept", "text/plain");
			request.addHeader("charset", "UTF-8");
			deviceType = "Android";

			// 设备客户端
			request.addHeader("device", deviceType);

			// 客户端版本
			request.addHeader("appver", appVer);

			request.addHeader("apiver", "1.3");
			request.setEntity(entity);
		} else {
			request = new HttpPost(url);
			HttpHelper.prepare(request);
			request.addHeader("Content-Type", "application/json");
			request.addHeader("Accept", "application/json");
			request.addHeader("charset", "UTF-8");
			deviceType = "Android";

			// 设备客户端
			request.addHeader("device", deviceType);

			// 客户端版本
			request.addHeader("appver", appVer);

			request.addHeader("apiver", "1.3");

			request.setEntity(entity);
		}
		return executeHttpClient(request, mallAuth, isTimeOut20M);

	}

	/**
	 * PUTs text/plain content to the main web service base URL through the shared instance.
	 */
	public static String putToMain(String apiPath, String content)
			throws IOException {
		return put2(AppConstant.webServiceUrl, apiPath, content);
	}

	/**
	 * Any base URL works here because getInstance returns the same instance whatever URL it gets;
	 * pickClient then chooses the client from the base URL's scheme.
	 */
	public static String put2(String baseUrl, String requestData, String content)
			throws IOException {
		return getInstance(baseUrl).putRequest(baseUrl, requestData, content);
	}

	/**
	 * Same as putToMain, but against the secondary interface base URL.
	 */
	public static String putToSecondary(String apiPath, String content)
			throws IOException {
		return put2(AppConstant.interfaceUrl, apiPath, content);
	}

	/**
	 * PUTs JSON to AppConstant.apiRestUrl through executeWithAuth, with the same lang suffix rule
	 * as postJsonEntity.
	 */
	public static String putJson(String requestData, String content)
			throws IOException {

		Request.Builder request = new Request.Builder();
		String lang = SelranoUtil.getLanguageType();

		if (!requestData.contains("?")) {
			requestData += "?lang=" + lang;
		} else {
			requestData += "&lang=" + lang;
		}
		request.url(AppConstant.apiRestUrl + requestData)
				.removeHeader("User-Agent")
				.addHeader("User-Agent", AppConstant.rootFolderName);

		request.header("Content-Type", "application/json");
		request.header("Accept", "text/plain");
		request.header("charset", "UTF-8");

		// With null content no body is attached, so the built request keeps Request.Builder's
		// default GET method.
		if (content != null) {
			request.put(RequestBody.create(MediaType.parse("application/json"),
					content));
		}

		return executeWithAuth(request.build());
	}

	/**
	 * Lazily creates the one shared instance with double-checked locking; the url argument has no
	 * effect on which instance or client is returned.
	 */
	public static RestClient getInstance(String url) {
		if (instance == null) {
			synchronized (RestClient.class) {
				if (instance == null) {
					instance = new RestClient();
				}
			}
		}
		return instance;
	}

	/**
	 * Builds the client used for https URLs: the same 60 second timeouts as the plain client, plus
	 * a hostname verifier that narrows which servers are accepted.
	 */
	public static OkHttpClient createSslClient() {
		try {
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

			return new OkHttpClient.Builder()
					.addNetworkInterceptor(new StethoInterceptor())
					.connectTimeout(60, TimeUnit.SECONDS)
					.readTimeout(60, TimeUnit.SECONDS)
					.writeTimeout(60, TimeUnit.SECONDS)
					.hostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							// A host passes only if its name contains one of four fixed fragments
							// and the platform's default verifier also accepts the certificate for
							// it; OkHttp fails the handshake for every other https host with
							// SSLPeerUnverifiedException.
							return (hostname.contains("corp-main.example") || hostname.contains("app-site.example") ||
									hostname.contains("partner-site.example") || hostname.contains("portal-site.example"))
									&& defaultVerifier.verify(hostname, session);
						}
					}).build();
		} catch (Exception e) {
			// Builder failures become unchecked, so they propagate out of the RestClient
			// constructor.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns MIME type by file extension.
	 */
	public static String guessMimeType(String path) {
		// Looks the name up in the JDK file name map, which goes by extension; a name whose
		// extension is not in the map falls back to application/octet-stream.
		String contentType = URLConnection.getFileNameMap().getContentTypeFor(path);
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		return contentType;
	}

	/**
	 * The Response comes back unread and open; callers here pass it to readResponse, which
	 * consumes the body or closes it on failure.
	 */
	public static Response execute(OkHttpClient client, Request request)
			throws IOException {
		// Synchronously.
		Response response = CallExecutor.executeCall(client.newCall(request));
		return response;
	}

	/**
	 * Builds a multipart/form-data POST: all form fields first, in list order, then one part per
	 * file; either list may be null and is then skipped.
	 */
	public static Request buildMultipartRequest(String url,
			List<FileParam> fileParams, List<FormParam> params,
			ProgressListener listener) {
		RequestBody requestBody;

		MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		if (params != null) {
			for (FormParam p : params) {
				builder.addFormDataPart(p.key, p.value);
			}

		}
		if (fileParams != null) {
			Logger.log(Log.DEBUG, "yyh fileparams   not null");
			for (int i = 0; i < fileParams.size(); i++) {

				FileParam f = fileParams.get(i);
				File file = f.file;
				String filename = file.getName();
				// Each file part's type comes from guessMimeType on the file name, and the
				// Content-Disposition header is written by hand with the key and file name in
				// quotes.
				RequestBody body = RequestBody.create(
						MediaType.parse(guessMimeType(filename)), file);
				builder.addPart(
						Headers.of("Content-Disposition",
								"form-data; name=\"" + f.key
										+ "\"; filename=\"" + filename + "\""),
						body);
				Logger.log(Log.DEBUG, "do" + "====" + "RestFulClient.requestBody.file.length:"
						+ file.length());

			}
		} else {
			Logger.log(Log.DEBUG, "yyh fileparams   is null");
		}

		requestBody = builder.build();

		Logger.log(Log.DEBUG, "do" + "====" + "RestFulClient.requestBody:"
				+ requestBody.toString());

		// The progress wrapper goes around the whole multipart body, so the listener sees progress
		// for form fields and files together.
		if (listener != null) {
			requestBody = new ProgressRequestBody(requestBody, listener);
		}

		// The User-Agent is replaced with AppConstant.rootFolderName, the same value every request
		// in this class sends.
		return new Request.Builder().url(url)
				.removeHeader("User-Agent")
				.addHeader("User-Agent", AppConstant.rootFolderName)
				.post(requestBody).build();
	}

	/**
	 * Adds lang and source to the path: "/a" becomes baseUrl + "/a?lang=xx&source=selrano", and
	 * "/a?b=1" becomes baseUrl + "/a?b=1&lang=xx&source=selrano".
	 */
	public static Request.Builder newRequestBuilder(String baseUrl,
			String requestData) {
		String lang = SelranoUtil.getLanguageType();
		String url;
		if (!requestData.contains("?")) {
			url = baseUrl + requestData + "?lang=" + lang + "&source=selrano";
		} else {
			url = baseUrl + requestData + "&lang=" + lang + "&source=selrano";
		}

		// The URL is built before the headers, so the lang and source parameters are always last
		// in the query.
		Request.Builder builder = new Request.Builder().url(url)
				.removeHeader("User-Agent").addHeader("User-Agent", AppConstant.rootFolderName);

		String appVer = "";
		try {
			appVer = AppContext
					.getAppContext()
					.getPackageManager()
					.getPackageInfo(
							AppContext.getAppContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// addHeader keeps each value, so three separate Accept lines are sent rather than one
		// replacing the others.
		builder.addHeader("Accept", "text/plain;charset=UTF-8");
		builder.addHeader("Accept", "application/json");
		builder.addHeader("Accept", "application/xml");

		// Because this header is set explicitly, OkHttp leaves compressed bodies as they are,
		// which is why readResponse checks for gzip and decodes it itself.
		builder.addHeader("Accept-Encoding", "gzip,deflate,sdch,identity");

		// Header-level Content-Type and charset are added for every method, GET included.
		builder.addHeader("Content-Type", "application/json");
		builder.addHeader("charset", "UTF-8");
		builder.addHeader("device", "Android");
		// 客户端版本
		builder.addHeader("appver", appVer);
		builder.addHeader("apiver", "1.3");
		 
		return builder;
	}

	
	/**
	 * 用来解析Gzip数据
	 */
	public static String readGzip(final InputStream stream) throws IOException {
		// Decodes with the platform default charset and drops line breaks, so the result is the
		// body's lines joined together.
		GZIPInputStream gzis = new GZIPInputStream(stream);
		InputStreamReader reader = new InputStreamReader(gzis);
		BufferedReader in = new BufferedReader(reader);

		String read;
		StringBuffer sb = new StringBuffer();

		while ((read = in.readLine()) != null) {
			sb.append(read);
		}

		gzis.close();
		reader.close();
		in.close();

		String output = sb.toString();
		sb.setLength(0);
		return output;
	}

    /**
     * Runs the request on a new OkHttpClient with HTTP digest authentication and returns the body,
     * or "" if the call throws IOException.
     */
    public static String executeWithAuth(Request request) {
		Logger.log(Log.DEBUG, "civetrest-okhttp" + "-->" + " " + "Request{method=" + request.method()
				+ ", url=" + request.url() + "}");

        String output = "";
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addNetworkInterceptor(new StethoInterceptor());
        builder.connectTimeout(60, TimeUnit.SECONDS);
        // Credentials are a fixed user name plus the password ConfigProperty returns for the
        // current config environment.
        final DigestAuthenticator authenticator = new DigestAuthenticator(new Credentials("selrano", ConfigProperty
                .getSelranoMallPassword(AppContext.ConfigEnvType)));
        // The cache is local to this call, so each call starts with nothing cached: the first
        // attempt is sent without credentials and the authenticator answers the server's
        // challenge.
        final Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
        builder.addInterceptor(new AuthenticationCacheInterceptor(authCache));
        builder.authenticator(new CachingAuthenticatorDecorator(authenticator, authCache));

        Logger.log(Log.DEBUG, "civetrest-okhttp" + " " + "DigestAuthenticator"
				+ "-->");

		try {
			// Only the connect timeout is set on this client, so reads and writes keep OkHttp's 10
			// second defaults instead of the 60 seconds of the shared clients.
			Response response = RestClient.execute(builder.build(), request);
            // This match is case-sensitive, so only an exact "gzip" value is decoded; readResponse
            // compares without regard to case.
            if (response.header("Content-Encoding") != null && response.header("Content-Encoding").equals("gzip")) {
                InputStream gStream = response.body().byteStream();
                output = readGzip(gStream);
            } else {
                // The status code is not checked, so an error page body is returned just like a
                // successful one.
                output = response.body().string();
            }
			Logger.log(Log.DEBUG, "civetrest-okhttp" + "-->" + " " + "Response" + output);
		} catch (IOException e) {
			e.printStackTrace();
		}

        return output;
    }

	/**
	 * Returns "" when there is no entity, or when the entity is gzip-encoded. I/O failures
	 * from the request reach the caller; other exceptions are caught here.
	 */
	@SuppressLint({ "NewApi", "WrongThread" })
	public static String executeHttpClient(HttpRequestBase request, boolean isMap, boolean isTimeOut20M)
			throws ParseException, IOException, HttpHostConnectException {

		// A new Apache client per call; the finally block shuts down its connection manager, so no
		// connections are reused between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		String output = "";
		HttpEntity httpEntity = null;
		Header contentEncoding = null;

		Integer integer = 60000;
		// isMap gets 60 second connect and socket timeouts plus basic credentials; isTimeOut20M is
		// only looked at in the else branch.
		if (isMap) {
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, integer);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, integer);

			// The credentials are scoped to any host and realm, but only on port 80.
			httpClient.getCredentialsProvider().setCredentials(
					new AuthScope(AuthScope.ANY_HOST, 80, AuthScope.ANY_REALM),
					new UsernamePasswordCredentials("selrano",
							ConfigProperty
									.getSelranoMallPassword(AppContext.ConfigEnvType)));
		}

		else {
			HttpParams httpParameters = httpClient.getParams();
			// Set the timeout in milliseconds until a connection is established. The default value is zero, that means the timeout is not used. 
			int timeoutConnection = 60000;

			// 1,200,000 ms is 20 minutes for both the connect and socket timeouts; otherwise both
			// are 60,000 ms, one minute.
			if(isTimeOut20M) {
				timeoutConnection = 1200000;
				HttpConnectionParams.setConnectionTimeout(
						httpParameters,
						timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 1200000;
				HttpConnectionParams.setSoTimeout(
						httpParameters,
						timeoutSocket);
			} else {
				HttpConnectionParams.setConnectionTimeout(
						httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 60000;
				HttpConnectionParams.setSoTimeout(
						httpParameters,
						timeoutSocket);
			}

		}
		try {
			TrafficStats.getTotalTxBytes();
			TrafficStats.getTotalRxBytes();

			// IOException from here is printed and rethrown; any other exception, such as one from
			// EntityUtils, is printed and leaves output as "".
			httpResponse = HttpHelper.executeRequest(httpClient, request);
			httpEntity = httpResponse.getEntity();

			if (httpEntity != null) {
				contentEncoding = httpEntity.getContentEncoding();
				if (contentEncoding != null
						&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					// gzip-encoded content is not read here
				} else {
					output = EntityUtils.toString(httpEntity, "UTF-8");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return output;
	}

	/**
	 * GETs AppConstant.apiRestUrl + apiPath + data with lang appended to data, through
	 * executeWithAuth; data must be non-null and may already carry a query.
	 */
	public static String getJsonWithHost(String apiPath, String data)
			throws IOException {
		Request.Builder request = new Request.Builder();
		String lang = SelranoUtil.getLanguageType();
		if (!data.contains("?")) {
			data += "?lang=" + lang;
		} else {
			data += "&lang=" + lang;
		}
		request.url(AppConstant.apiRestUrl + apiPath + data)
				.removeHeader("User-Agent")
				.addHeader("User-Agent", AppConstant.rootFolderName);

		request.header("Content-Type", "application/json");
		request.header("Accept", "application/json");
		request.header("charset", "UTF-8");

		return executeWithAuth(request.build());
	}


	/**
	 * A null file leaves fileParams null, so only the form fields are sent.
	 */
	public static String uploadFile(String apiPath, FileParam file,
			List<FormParam> params) throws IOException {
		List<FileParam> fileParams = null;
		if (file != null) {
			fileParams = new ArrayList<>(1);
			fileParams.add(file);
		}
		RestClient restFulClient = getInstance(AppConstant.webServiceUrl);
		return restFulClient
				.sendMultipart(AppConstant.webServiceUrl, apiPath,
						fileParams, params, null);
	}

	/**
	 * The parameter named String is the form field name for the single file part.
	 */
	public static String uploadFileParam(String requestData, File file, String String,
										 List<FormParam> params, ProgressListener listener) throws IOException {
		List<FileParam> fileParams = new ArrayList<>(1);
		fileParams.add(new FileParam(String, file));
		RestClient restFulClient = getInstance(AppConstant.webServiceUrl);
		return restFulClient
				.sendMultipart(AppConstant.webServiceUrl, requestData, fileParams, params, listener);
	}

	/**
	 * Multipart upload of any number of files and fields to the main web service, without progress
	 * reporting.
	 */
	public static String uploadFiles(String apiPath,
			List<FileParam> fileParams, List<FormParam> params)
			throws IOException {
		RestClient restFulClient = getInstance(AppConstant.webServiceUrl);
		return restFulClient.sendMultipart(AppConstant.webServiceUrl,
				apiPath, fileParams, params, null);
	}

	/**
	 * Same as uploadFiles, but reports upload progress to listener.
	 */
	public static String uploadFilesWithProgress(String requestData,
			List<FileParam> fileParams, List<FormParam> params,
			ProgressListener listener) throws IOException {
		RestClient restFulClient = getInstance(AppConstant.webServiceUrl);
		return restFulClient.sendMultipart(AppConstant.webServiceUrl,
				requestData, fileParams, params, listener);
	}

	/**
	 * Single-file upload through sendMultipartLong, whose timeouts are 600 seconds, half those of
	 * sendMultipart.
	 */
	public static String uploadLargeFile(String requestData, File file, String String,
			List<FormParam> params, ProgressListener listener) throws IOException {
		List<FileParam> fileParams = new ArrayList<>(1);
		fileParams.add(new FileParam(String, file));
		RestClient restFulClient = getInstance(AppConstant.webServiceUrl);
		return restFulClient.sendMultipartLong(AppConstant.webServiceUrl,
				requestData, fileParams, params, listener);
	}

	/**
	 * Multipart upload to the secondary interface base URL instead of the main one.
	 */
	public static String uploadFilesToSecondary(String apiPath,
			List<FileParam> fileParams, List<FormParam> params)
			throws IOException {
		RestClient restFulClient = getInstance(AppConstant.interfaceUrl);
		return restFulClient.sendMultipart(AppConstant.interfaceUrl,
				apiPath, fileParams, params, null);
	}

	public static String getFromMain(String apiPath, String data)
			throws IOException {

		return get(AppConstant.webServiceUrl, apiPath, data);
	}

	/**
	 * requestData and data are joined before the query parameters are added; see getRequest.
	 */
	public static String get(String baseUrl, String requestData, String data)
			throws IOException {
		RestClient restFulClient = getInstance(baseUrl);
		return restFulClient.getRequest(baseUrl, requestData, data);
	}

	/**
	 * Like getJsonWithHost but without a Content-Type header; the URL is apiRestUrl + requestData
	 * + data + the lang parameter.
	 */
	public static String getJson(String requestData, String data)
			throws IOException {

		Request.Builder request = new Request.Builder();
		String lang = SelranoUtil.getLanguageType();

		if (!data.contains("?")) {
			data += "?lang=" + lang;
		} else {
			data += "&lang=" + lang;
		}
		request.url(AppConstant.apiRestUrl + requestData + data)
				.removeHeader("User-Agent")
				.addHeader("User-Agent", AppConstant.rootFolderName);

		request.header("Accept", "application/json");
		request.header("charset", "UTF-8");

		return executeWithAuth(request.build());
	}

	/**
	 * POSTs content to baseUrl + requestData through the shared instance; the body type is chosen
	 * in postRequest.
	 */
	public static String post2(String baseUrl, String requestData, String content)
			throws IOException {
		return getInstance(baseUrl).postRequest(baseUrl, requestData, content);
	}

	public static String postToSecondary(String requestData, String content)
			throws IOException {
		return post2(AppConstant.interfaceUrl, requestData, content);
	}

	public static String postToMain(String requestData, String content)
			throws IOException {
		return post2(AppConstant.webServiceUrl, requestData, content);
	}

	/**
	 * Lets the caller supply any RequestBody, such as a form or a JSON body, while keeping the
	 * shared headers and lang/source parameters.
	 */
	public static String postBody(String baseUrl, String requestData,
			RequestBody body) throws IOException {
		return getInstance(baseUrl).postRawRequest(baseUrl, requestData, body);
	}

	/**
	 * The prefix check is case-sensitive, and a URL starting with "http" but not "https" gets the
	 * plain client.
	 */
	public final OkHttpClient pickClient(String url) {
		return url.startsWith("https") ? sslClient : client;
	}

	/**
	 * Throws IOException for any status outside 200–299 after closing the response; otherwise
	 * reads the whole body, decoding gzip when the header says so.
	 */
	public final String readResponse(Response response) throws IOException {
		if (!response.isSuccessful()) {
			Logger.log(Log.DEBUG, "civetrest-okhttp" + " " + "-->" + " " + "Not Successful: "
					+ response);
			response.close();
			throw new IOException("Unexpected code " + response);
		}

		String output;
		if (response.header("Content-Encoding") != null
				&& response.header("Content-Encoding").equalsIgnoreCase("gzip")) {
			InputStream gStream = response.body().byteStream();
			output = readGzip(gStream);
		} else {
			output = response.body().string();
		}

		// The full response body is logged at debug level.
		Logger.log(Log.DEBUG, "civetrest-okhttp" + " " + "-->" + " " + "Response{url="
					+ response.request().url().toString() + ", content=" + output + "}");
		return output;
	}

	/**
	 * Uploads with 1200 second (20 minute) timeouts; the derived client shares the base client's
	 * connection pool and dispatcher, since newBuilder copies them.
	 */
	public final String sendMultipart(String baseUrl, String requestData,
			List<FileParam> fileParams, List<FormParam> params,
			ProgressListener listener) throws IOException {
		OkHttpClient chosenClient = pickClient(baseUrl)
				.newBuilder()
				.addNetworkInterceptor(new StethoInterceptor())
				.connectTimeout(1200, TimeUnit.SECONDS)
				.readTimeout(1200, TimeUnit.SECONDS)
				.writeTimeout(1200, TimeUnit.SECONDS)
				.build();
		String lang = SelranoUtil.getLanguageType();
		String url;
		// Same suffix rule as newRequestBuilder, repeated here because buildMultipartRequest takes
		// a finished URL.
		if (!requestData.contains("?")) {
			url = baseUrl + requestData + "?lang=" + lang + "&source=selrano";
		} else {
			url = baseUrl + requestData + "&lang=" + lang + "&source=selrano";
		}
		Request request = buildMultipartRequest(url, fileParams, params, listener);
		Logger.log(Log.DEBUG, "civetrest-okhttp" + " " + "-->" + " " + "Request{method=" + request.method()
					+ ", url=" + request.url() + ", params="
					+ params + ", fileParams=" + fileParams + "}");
		Response response = execute(chosenClient, request);
		return readResponse(response);
	}

	/**
	 * Identical to sendMultipart except for its 600 second (10 minute) timeouts.
	 */
	public final String sendMultipartLong(String baseUrl, String requestData,
			List<FileParam> fileParams, List<FormParam> params,
			ProgressListener listener) throws IOException {
		OkHttpClient chosenClient = pickClient(baseUrl)
				.newBuilder()
				.addNetworkInterceptor(new StethoInterceptor())
				.connectTimeout(600, TimeUnit.SECONDS)
				.readTimeout(600, TimeUnit.SECONDS)
				.writeTimeout(600, TimeUnit.SECONDS)
				.build();
		String lang = SelranoUtil.getLanguageType();
		String url;
		if (!requestData.contains("?")) {
			url = baseUrl + requestData + "?lang=" + lang + "&source=selrano";
		} else {
			url = baseUrl + requestData + "&lang=" + lang + "&source=selrano";
		}
		Request request = buildMultipartRequest(url, fileParams, params, listener);
		Logger.log(Log.DEBUG, "civetrest-okhttp" + " " + "-->" + " " + "Request{method=" + request.method()
				+ ", url=" + request.url() + ", params="
				+ params + ", fileParams=" + fileParams + "}");
		Response response = execute(chosenClient, request);
		return readResponse(response);
	}


	public final String getRequest(String baseUrl, String requestData, String data)
			throws IOException {
		// data is appended to the path before the suffix is added, so "/list" with "?page=2"
		// becomes baseUrl + "/list?page=2&lang=xx&source=selrano".
		Request request = newRequestBuilder(baseUrl, requestData + data).build();
		Logger.log(Log.DEBUG, "civetrest-okhttp" + " --" + "do" + "===" + ">" + " " + "Request{method=" + request.method()
					+ ", url=" + request.url().toString() + "}");
		Response response = execute(pickClient(baseUrl), request);
		return readResponse(response);
	}

	/**
	 * Sends content as text/plain, or as form-encoded for one exact path; null content becomes an
	 * empty body rather than no body.
	 */
	public final String postRequest(String baseUrl, String requestData,
			String content) throws IOException {

		MediaType mediaType = TEXT_PLAIN;
		// An exact string match, so the same path with a query string or a trailing slash keeps
		// TEXT_PLAIN.
		if (requestData.equals("/abin/face/face.ashx")){
		    mediaType = FORM_URLENCODED;
		}

		RequestBody body = RequestBody.create(mediaType, content == null ? ""
				: content);
		Request request = newRequestBuilder(baseUrl, requestData).post(body)
				.build();
		Logger.log(Log.DEBUG, "civetrest-okhttp" + " " + "-->" + " " + "Request{method=" + request.method()
					+ ", url=" + request.url().toString() + ", requestBody="
					+ content + "}");
		Response response = execute(pickClient(baseUrl), request);
		return readResponse(response);
	}

	public final String postRawRequest(String baseUrl, String requestData,
			RequestBody body) throws IOException {
		Request request = newRequestBuilder(baseUrl, requestData).post(body)
				.build();
		// body.toString() is the RequestBody object's own string form, not its contents.
		Logger.log(Log.DEBUG, "civetrest-okhttp "+"do"+"=-requestBody-"+ ">" + " " + "Request{method=" + request.method()
					+ ", url=" + request.url().toString() + ", requestBody="
					+ body.toString() + "}");
		Response response = execute(pickClient(baseUrl), request);
		return readResponse(response);
	}

	/**
	 * PUT counterpart of postRequest, always text/plain; content is passed to RequestBody.create
	 * as given, with no null replacement.
	 */
	public final String putRequest(String baseUrl, String requestData, String content)
			throws IOException {

		RequestBody body = RequestBody.create(TEXT_PLAIN, content);
		Request request = newRequestBuilder(baseUrl, requestData).put(body)
				.build();
		Logger.log(Log.DEBUG, "civetrest-okhttp" + " " + "-->" + " " + "Request{method=" + request.method()
					+ ", url=" + request.url().toString() + ", requestBody="
					+ content + "}");
		Response response = execute(pickClient(baseUrl), request);
		return readResponse(response);
	}
}
