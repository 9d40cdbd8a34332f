// Stand-in for the SkyPay pay SDK's error reporter (com.mellario.pay.e), which can't be had:
// a(url) sends the report that ReportTask builds, an HTTP GET of the URL it is given.
package com.mellario.pay;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class e {

	public e(Context context) {
	}

	public void a(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.getResponseCode();
			connection.disconnect();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}
}
