/*
 * Sends weather lookups through one shared AsyncHttpClient. getWeatherByCityName puts the city
 * into a "cityname" query parameter, sets the apikey header and issues an asynchronous GET. The
 * given handler receives the reply, and the returned RequestHandle lets the caller track or cancel
 * the request.
 */
package com.elbelix.smartbra.weather;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;

public class BaiduWeatherUtils {

	public interface URL {
		public static final String GET_WEATHER_BY_CITYNMAE = "http://apis.baidu.com/apistore/weatherservice/cityname";
		public static final String GET_RECENT_WEATHERS = " http://apis.baidu.com/apistore/weatherservice/recentweathers";
	}

	public static final String APIKEY = "YOUR_BAIDU_API_KEY";

	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		// The timeout is in milliseconds, so requests time out after 15 seconds.
		client.setTimeout(15000);
	}

	public static RequestHandle getWeatherByCityName(String cityName,
			AsyncHttpResponseHandler responseHandler) {
		RequestParams params = new RequestParams();
		params.put("cityname", cityName);
		// The header is set on the shared static client, so it also goes out with every later
		// request from this client.
		client.addHeader("apikey", APIKEY);
		return client.get(URL.GET_WEATHER_BY_CITYNMAE, params, responseHandler);
	}

}
