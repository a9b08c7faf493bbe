/*
 * Sends synchronous HTTP POST requests through one shared OkHttp client and returns each
 * successful response body as a string. The static execute methods get the singleton from
 * getInstance and build a request, either with form headers from buildRequest or with a multipart
 * body from buildMultipartFormRequest. They run it through newCall and pass the response to
 * dealResponse, which returns the text or throws IOException. The first URL given to getInstance
 * sets the client for the rest of the process: an https URL selects getUnsafeOkHttpClient, any
 * other URL a plain client with 120-second timeouts.
 */
package com.artifex.net;

import java.io.File;
import java.io.IOException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import network.CallExecutor;
import app.download.ProgressRequestBody;

public class RESTfulClient {


	/**
	 * CEO_CHECKFLOW matches the last segment of the one URL that buildRequest sends without
	 * headers.
	 */
	public static final String CEO_CHECKFLOW = "CheckFlow";
	public static final String CEO_INSERTROOMID = "InsertRoomID";
	public static final String CEO_SIGNEDCOMM="CEOSignedComm";
	public static final String CEO_UPLOADPDF = "UploadPDF";
	public static final String CEO_UPLOADIMG = "UploadImage";
	
	/*****************************************************************************
	 * Params
	 *****************************************************************************/
	
	public static class Param {

		/**
		 * Name and text value of one form field; buildMultipartFormRequest adds it as a form-data
		 * part.
		 */
		public String key;
		public String value;

		public Param() {

		}

		@Override
		public String toString() {
			return "Param [key=" + key + ", value=" + value + "]";
		}

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}

	}

	public static class FileParam {

		/**
		 * The part's filename is taken from value.getName(), so value must be non-null when this
		 * is passed to a form request.
		 */
		public String key;
		public File value;

		public FileParam() {

		}

		@Override
		public String toString() {
			return "FileParam [key=" + key + ", value="
					+ (value != null ? value.getAbsolutePath() : null) + "]";
		}

		public FileParam(String key, File value) {
			this.key = key;
			this.value = value;
		}

	}

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static RESTfulClient mInstance;
	public final static MediaType TEXT = MediaType
			.parse("text/plain;charset=UTF-8");
	/**
	 * Used for every request; doFormRequest builds a copy with longer timeouts and leaves this
	 * client unchanged.
	 */
	public OkHttpClient mOkHttpClient;
	public final static String ACCEPT_ENCODING = "gzip,deflate,sdch,identity";

	/**
	 * A true flag takes the client from getUnsafeOkHttpClient, with certificate and host checks;
	 * false builds a client with 120-second connect, read and write timeouts.
	 */
	private RESTfulClient(Boolean isUseSafeClient) {
		if (isUseSafeClient) {
			mOkHttpClient = getUnsafeOkHttpClient();
		} else {
			mOkHttpClient = new OkHttpClient.Builder()
					.connectTimeout(120, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(120, TimeUnit.SECONDS).build();
		}
	}

	/*****************************************************************************
	 * Builders
	 *****************************************************************************/

	private static Request.Builder buildRequest(final String baseUrl, final String path) {
		// Both branches target baseUrl + path. The joined string is compared as a whole, so only
		// the exact CheckFlow URL skips the Accept, charset, Content-Type and Accept-Encoding
		// headers.
		final Request.Builder builder;
		
		// --CheckFlow 不需要設定header
		if ((baseUrl + path).equals("http://docs.corp.example/iapps/CeoDoc/Home/CheckFlow"))
		{
			builder = new Request.Builder().url(baseUrl + path);
		}
		else
		{
			builder = new Request.Builder().url(baseUrl + path);
			builder.addHeader("Accept", "application/xml");
			builder.addHeader("charset", "UTF-8");
			builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
			builder.addHeader("Accept-Encoding", ACCEPT_ENCODING);
		}
		

		// The builder is returned unbuilt so that the caller can still attach the POST body.
		return builder;
	}

	/**
	 * Text params go in first, then one part per file in list order. A null list adds nothing, but
	 * at least one part is needed, because MultipartBody.Builder.build throws when the form is
	 * empty.
	 */
	private static final Request buildMultipartFormRequest(final String url,
			final List<FileParam> files, final List<Param> params,
			final ProgressRequestBody.ProgressListener progressRequestListener) {
		final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		if (params != null)
			for (final Param param : params)
				multipartBuilder.addFormDataPart(param.key, param.value);

		if (files != null)
			for (int i = 0, imax = files.size(); i < imax; i++) {
				final FileParam fileparam = files.get(i);
				final File file = fileparam.value;
				// The filename and the guessed MIME type both come from the file's name, not the
				// form key: key "pdf" with report.pdf sends filename="report.pdf".
				final String fileName = file.getName();
				final RequestBody fileBody = RequestBody.create(
						MediaType.parse(guessMimeType(fileName)), file);
				multipartBuilder
						.addPart(Headers.of("Content-Disposition",
								"form-data; name=\"" + fileparam.key + "\"; filename=\""
										+ fileName + "\""), fileBody);
			}

		RequestBody requestBody = multipartBuilder.build();
		// The body is wrapped only when a listener is given; without one the plain multipart body
		// is sent.
		if(progressRequestListener!=null)
			requestBody = new ProgressRequestBody(requestBody, progressRequestListener);

		return new Request.Builder().url(url).post(requestBody).build();
	}

	/*****************************************************************************
	 * Executors
	 *****************************************************************************/

	/**
	 * for "application/x-www-form-urlencoded"
	 */
	public static String executePost(String baseUrl, String path, String content)
			throws IOException {
		// baseUrl picks the client type only if this is the first call to getInstance.
		return getInstance(baseUrl).doPostRequest(baseUrl, path, content);
	}

	/**
	 * for "application/x-www-form-urlencoded"
	 */
	public static String executePost(String baseUrl, String path, RequestBody body)
			throws IOException {
		return getInstance(baseUrl).doPostRequest(baseUrl, path, body);
	}

	/**
	 * Posts the body without the extra headers set by buildRequest.
	 */
	public static String executePostCheckFlow(String baseUrl, String path, RequestBody body)
			throws IOException {
		// The request is built directly, so no header is added whatever the URL. Both getInstance
		// calls return the same singleton.
		final Request request = new Request.Builder().url(baseUrl + path).post(body).build();
		final Response response = newCall(getInstance(baseUrl).mOkHttpClient, request);
		return getInstance(baseUrl).dealResponse(response);
	}


	/**
	 * for "multipart/form-data"
	 *
	 * @param files
	 *            (maybe NULL)
	 * @param params
	 *            (maybe NULL)
	 */
	public static String executeForm(String path, List<FileParam> files,
			List<Param> params,
			ProgressRequestBody.ProgressListener progressRequestListener) throws IOException {
		// Always targets the fixed Home base URL, with path appended to it.
		return getInstance("http://docs.corp.example/iapps/CeoDoc/Home/").doFormRequest("http://docs.corp.example/iapps/CeoDoc/Home/", path, files, params, progressRequestListener);
	}

	/**
	 * for "multipart/form-data"
	 * 
	 * @param file
	 *            (maybe NULL)
	 * @param params
	 *            (maybe NULL)
	 */

    public static String executeForm(String path, FileParam file, List<Param> params)
            throws IOException {
        // A null file leaves files null, so the form carries only params; otherwise the file
        // becomes a one-item list.
        List<FileParam> files = null;
        if (file != null) {
            files = new ArrayList<>(1);
            files.add(file);
        }
        return getInstance("http://docs.corp.example/iapps/CeoDoc/Home/").doFormRequest("http://docs.corp.example/iapps/CeoDoc/Home/", path, files, params, null);
    }

	private String doPostRequest(String baseUrl, String path, String content) throws IOException {
		// A null content is sent as an empty text/plain UTF-8 body.
		final Request request = buildRequest(baseUrl, path).post(RequestBody.create(TEXT, content == null ? "" : content)).build();
		final Response response = newCall(mOkHttpClient, request);
		return dealResponse(response);
	}

	private String doPostRequest(String baseUrl, String path, RequestBody body) throws IOException {
		final Request request = buildRequest(baseUrl, path).post(body).build();
		final Response response = newCall(mOkHttpClient, request);
		return dealResponse(response);
	}	
	


	private String doFormRequest(String baseUrl, String path, List<FileParam> files,
			List<Param> params, ProgressRequestBody.ProgressListener progressRequestListener)
			throws IOException {
		// newBuilder keeps the shared client's settings, including the socket factory and the
		// hostname check. It raises the timeouts to 200 s for connect and write and 600 s for
		// read.
		final OkHttpClient newClient = mOkHttpClient.newBuilder()
				.connectTimeout(200, TimeUnit.SECONDS)
				.readTimeout(600, TimeUnit.SECONDS)
				.writeTimeout(200, TimeUnit.SECONDS).build();
		final Request request = buildMultipartFormRequest(baseUrl + path, files, params, progressRequestListener);
		final Response response = newCall(newClient, request);
		return dealResponse(response);
	}

	/*****************************************************************************
	 * OkHttpClient-relevant
	 *****************************************************************************/

	/**
	 * Executes the request synchronously on the given client.
	 * 
	 * @param client
	 *            (which you want to invoke newCall())
	 */
	private static Response newCall(OkHttpClient client, Request request) throws IOException {
		// Hands the new Call to CallExecutor.execute and returns its Response; the timeouts in
		// force are those of the client passed in.
		return CallExecutor.execute(client.newCall(request));
	}

	public static RESTfulClient getInstance(String url) {
		// Double-checked lazy creation. Only the first caller's url counts: if it starts with
		// "https", that client serves every later call, whatever URL is passed then.
		if (mInstance == null) {
			synchronized (RESTfulClient.class) {
				if (mInstance == null) {
					boolean isHttps = url.startsWith("https");
					mInstance = new RESTfulClient(isHttps);
				}
			}
		}
		return mInstance;
	}

	private static OkHttpClient getUnsafeOkHttpClient() {
		try {
			// Create a trust manager that validates certificate chains against the platform trust store
			final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore initialises the factory with the platform's default trust store; the
			// first manager it returns is the one the wrapper forwards to.
			tmf.init((KeyStore) null);
			final X509TrustManager defaultTrustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			// Every check is forwarded to the default manager, so certificate chains are judged as
			// the platform judges them.
			final TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] arg0, String arg1)
						throws CertificateException {
					defaultTrustManager.checkClientTrusted(arg0, arg1);
				}

				@Override
				public void checkServerTrusted(X509Certificate[] arg0, String arg1)
						throws CertificateException {
					defaultTrustManager.checkServerTrusted(arg0, arg1);
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					return defaultTrustManager.getAcceptedIssuers();
				}
			} };

			// Install the trust manager
			final SSLContext sslContext = SSLContext.getInstance("SSL");
			// Null key managers mean no client certificate is offered; only the wrapped trust
			// manager is installed.
			sslContext.init(null, trustAllCerts, new SecureRandom());
			// Create an ssl socket factory with our trust manager
			final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

			OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(120, TimeUnit.SECONDS)
					.readTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(120, TimeUnit.SECONDS)
					.sslSocketFactory(sslSocketFactory)
					// ALLOW ONLY WHAT I TRUST
					.hostnameVerifier(new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							// A host must pass the platform's standard hostname verification and
							// also contain one of the listed domain substrings; every other host
							// is rejected.
							if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
								return false;
							if (hostname.contains("corp.example")
									|| hostname.contains("partner-one.example")
									|| hostname.contains("partner-two.example")
									|| hostname.contains("partner-three.example"))
								return true;
							else
								return false;
						}
					}).build();
			return okHttpClient;
		} catch (Exception e) {
			// Any setup failure is rethrown unchecked, so the constructor and getInstance fail
			// with a RuntimeException.
			throw new RuntimeException(e);
		}
	}

	private String dealResponse(Response response) throws IOException {
		// isSuccessful means a 2xx code. string() reads the whole body into memory and closes it;
		// on any other code the body is closed unread, and the IOException carries the response's
		// description.
		if (response.isSuccessful())
			return response.body().string();
		else {
			response.body().close();
			throw new IOException("Unexpected code " + response);
		}
	}

	/*****************************************************************************
	 * MediaTypes
	 *****************************************************************************/

	private static String guessMimeType(String path) {
		final String MIMETYPE_UNKNOWN = "application/octet-stream";
		// The name is looked up in the JDK file-name map; an unknown or missing extension falls
		// back to application/octet-stream.
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentType = fileNameMap.getContentTypeFor(path);
		if (contentType == null)
			contentType = MIMETYPE_UNKNOWN;
		return contentType;
	}
}
