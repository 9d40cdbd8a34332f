package com.mellario.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportTaskTest {

	@Test
	public void runSendsTheErrorReportWithEachField() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("359881030378654");
		// The handler runs on a server thread, so a one-element array lets the lambda hand back
		// the query.
		String[] query = new String[1];
		// Port 0 takes any free loopback port.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/report", exchange -> {
			query[0] = exchange.getRequestURI().getQuery();
			// Length -1 means no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			new ReportTask(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/report?t=1",
					7, "timeout", "com.sk.race").run();
		} finally {
			server.stop(0);
		}
		// The whole query is compared, so the URL's own t=1 must come first and every field must
		// follow in this order.
		assertEquals("t=1&uplaodSrc=sdk&errCode=7&errMsg=timeout&imsi=460001234567890&imei=359881030378654"
				+ "&haman=robolectric&hstype=robolectric&sdk=35&packageName=com.sk.race&paySdkVersion=8001", query[0]);
	}
}
