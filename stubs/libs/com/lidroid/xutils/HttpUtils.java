// Replacement of xUtils 2 (com.lidroid.xutils) for this project: only what the app uses.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends requests over HttpURLConnection on a worker thread and delivers the outcome to the
 * callback on the main looper: a status below 300 gives onSuccess with the body text (UTF-8),
 * anything else or an IOException gives onFailure. Cookies of the configured store whose domain
 * and path match the request go out in a Cookie header; Set-Cookie replies go into the store.
 */
public class HttpUtils {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private int timeout = 15 * 1000;
	private CookieStore cookieStore;

	/** Connect and read timeout in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	public HttpUtils configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Only onSuccess or onFailure is ever called here; xUtils 2 also calls onStart before
		// sending and onLoading while reading, and its send returns an HttpHandler that can cancel
		// the request.
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpException error;
				String msg;
				try {
					HttpURLConnection conn = open(method, url, params);
					int status = conn.getResponseCode();
					storeCookies(conn);
					if (status < 300) {
						final String body = new String(readAll(conn.getInputStream()), "UTF-8");
						deliver(new Runnable() {
							@Override
							@SuppressWarnings("unchecked")
							public void run() {
								ResponseInfo<T> info = new ResponseInfo<T>();
								info.result = (T) body;
								callBack.onSuccess(info);
							}
						});
						return;
					}
					msg = conn.getResponseMessage();
					error = new HttpException("HTTP " + status + " " + msg);
				} catch (IOException e) {
					msg = e.getMessage();
					error = new HttpException(e);
				}
				final HttpException failure = error;
				final String failureMsg = msg;
				deliver(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(failure, failureMsg);
					}
				});
			}
		});
	}

	private static void deliver(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private HttpURLConnection open(HttpRequest.HttpMethod method, String url, RequestParams params) throws IOException {
		List<Map.Entry<String, Object>> bodyParams = params == null ? null : params.getBodyParams();
		if (params != null && !params.getQueryStringParams().isEmpty()) {
			StringBuilder query = new StringBuilder();
			for (Map.Entry<String, String> p : params.getQueryStringParams()) {
				query.append(query.length() == 0 ? "" : "&").append(encode(p.getKey())).append('=').append(encode(p.getValue()));
			}
			url = url + (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		URL u = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod(method.name());
		String cookieHeader = cookieHeader(u);
		if (cookieHeader.length() > 0) {
			conn.setRequestProperty("Cookie", cookieHeader);
		}
		if (method == HttpRequest.HttpMethod.POST) {
			byte[] body;
			if (bodyParams == null || bodyParams.isEmpty()) {
				body = new byte[0];
			} else if (hasFile(bodyParams)) {
				String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				body = multipart(bodyParams, boundary);
			} else {
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, Object> p : bodyParams) {
					form.append(form.length() == 0 ? "" : "&").append(encode(p.getKey())).append('=').append(encode((String) p.getValue()));
				}
				body = form.toString().getBytes("UTF-8");
			}
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		return conn;
	}

	private static boolean hasFile(List<Map.Entry<String, Object>> bodyParams) {
		for (Map.Entry<String, Object> p : bodyParams) {
			if (p.getValue() instanceof File) {
				return true;
			}
		}
		return false;
	}

	private static byte[] multipart(List<Map.Entry<String, Object>> bodyParams, String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> p : bodyParams) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(p.getKey()).append('"');
			if (p.getValue() instanceof File) {
				File file = (File) p.getValue();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: ").append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				out.write(readAll(new FileInputStream(file)));
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n");
				out.write(head.toString().getBytes("UTF-8"));
				String value = (String) p.getValue();
				out.write((value == null ? "" : value).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	private String cookieHeader(URL u) {
		if (cookieStore == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Date now = new Date();
		String path = u.getPath().length() == 0 ? "/" : u.getPath();
		for (Cookie c : cookieStore.getCookies()) {
			if (!c.isExpired(now) && domainMatches(u.getHost(), c.getDomain()) && pathMatches(path, c.getPath())) {
				sb.append(sb.length() == 0 ? "" : "; ").append(c.getName()).append('=').append(c.getValue() == null ? "" : c.getValue());
			}
		}
		return sb.toString();
	}

	private void storeCookies(HttpURLConnection conn) {
		if (cookieStore == null) {
			return;
		}
		URL u = conn.getURL();
		for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
			if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
				continue;
			}
			for (String value : header.getValue()) {
				List<HttpCookie> parsed;
				try {
					parsed = HttpCookie.parse(value);
				} catch (IllegalArgumentException e) {
					continue;
				}
				for (HttpCookie hc : parsed) {
					String domain = hc.getDomain() == null ? u.getHost() : hc.getDomain();
					if (!domainMatches(u.getHost(), domain)) {
						continue;
					}
					BasicClientCookie cookie = new BasicClientCookie(hc.getName(), hc.getValue());
					cookie.setDomain(domain);
					cookie.setPath(hc.getPath() != null ? hc.getPath() : defaultPath(u.getPath()));
					if (hc.getMaxAge() >= 0) {
						cookie.setExpiryDate(new Date(System.currentTimeMillis() + hc.getMaxAge() * 1000));
					}
					cookieStore.addCookie(cookie);
				}
			}
		}
	}

	/** The host is the cookie's domain (a leading dot ignored) or one of its subdomains. */
	private static boolean domainMatches(String host, String domain) {
		if (domain == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		domain = domain.toLowerCase(Locale.US);
		if (domain.startsWith(".")) {
			domain = domain.substring(1);
		}
		return host.equals(domain) || host.endsWith("." + domain);
	}

	private static boolean pathMatches(String path, String cookiePath) {
		return cookiePath == null || path.equals(cookiePath)
				|| path.startsWith(cookiePath.endsWith("/") ? cookiePath : cookiePath + "/");
	}

	/** The request path up to its last '/', or "/". */
	private static String defaultPath(String path) {
		int slash = path.lastIndexOf('/');
		return slash <= 0 ? "/" : path.substring(0, slash);
	}

	private static String encode(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
