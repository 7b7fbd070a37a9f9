/*
 * Builds a new HttpClient on each call, with 30-second connect and read timeouts. When a host:port
 * string is stored under setting/config_proxy, the client routes through that proxy.
 */
package com.synerix.intention.http;

import com.synerix.intention.AppContext;
import com.synerix.intention.common.SPUtil;
import com.synerix.intention.common.StringUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 下载用的HttpClient：设置了代理（setting/config_proxy，host:port）时通过代理访问
 */
@SuppressWarnings("deprecation")
public class HttpClientHelper {
	private static final int TIMEOUT = 30 * 1000;

	public static HttpClient getHttpClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		String proxy = SPUtil.getLocalInfo(AppContext.getInstance(), "setting", "config_proxy");
		// The colon check skips empty or portless values. After trim and split, "proxyhost:8080"
		// gives host "proxyhost" and port 8080, and any extra parts are ignored. A non-numeric
		// port makes parseInt throw NumberFormatException.
		if (!StringUtils.isEmpty(proxy) && proxy.contains(":")) {
			String[] hostPort = proxy.trim().split(":");
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
					new HttpHost(hostPort[0], Integer.parseInt(hostPort[1])));
		}
		return client;
	}
}
