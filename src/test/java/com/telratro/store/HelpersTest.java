/*
 * Checks the HTTP client, query builder and app model against fixed expectations, with no network
 * beyond loopback. The first test starts a loopback HttpServer with an echo path and a redirect
 * path. The echo path returns the method, the X-Token header, the Cookie header and the body, so
 * one string shows everything the client sent. The other tests parse a fixed query string and
 * JSON, round-trip a parcel, and use StoreTest.install to fake installed versions.
 */
package com.telratro.store;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Parcel;

import com.sun.net.httpserver.HttpServer;
import com.telratro.store.utils.UrlParams;
import com.telratro.store.utils.WebClient;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP helpers against a loopback server of the test's own, and the model's rules. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	/**
	 * App JSON with no description or url, so those fields are expected to read back null; vercode
	 * 7 is the threshold the update test compares against.
	 */
	private static final String WEATHER = "{\"id\":2,\"name\":\"Weather\",\"packageName\":\"com.example.weather\","
			+ "\"icon\":\"w.png\",\"vercode\":7,\"version\":\"2.0\"}";

	@Test
	public void webClientSendsHeadersCookiesAndFormsAndReadsRedirects() throws Exception {
		// Port 0 lets the system pick a free port, and a backlog of 0 takes the system default;
		// binding to loopback keeps the server local.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/echo", exchange -> {
			// A missing header reads back as the text "null". A GET with no body and no cookie
			// therefore echoes "GET t1 null " with a trailing space.
			byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token") + " "
					+ exchange.getRequestHeaders().getFirst("Cookie") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getBytes(UTF_8);
			// Every echo answer sets session=abc, which the client is expected to keep and report
			// through getCookies.
			exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/moved", exchange -> {
			exchange.getResponseHeaders().add("Location", "/echo");
			// A length of -1 sends headers only, so the answer is a bare 302 with its Location.
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			WebClient client = new WebClient();
			client.addHeader("X-Token", "t1");
			assertEquals("GET t1 null ", client.get(base + "/echo"));
			assertEquals("session=abc", client.getCookies());

			client.addCookie("user", "bob");
			NameValuePair field = new BasicNameValuePair("name", "a b");
			// Expects the Cookie header to be exactly user=bob, and the form field to be encoded
			// with a space as "+".
			assertEquals("POST t1 user=bob name=a+b", client.post(base + "/echo", Arrays.asList(field)));

			client.clearHeaders();
			client.clearCookies();
			// After both clears, the token is no longer sent, while the Cookie header is expected
			// to carry session=abc; a post with no fields sends an empty body.
			assertEquals("POST null session=abc ", client.post(base + "/echo"));
			// getRedirect is expected to return the Location value as sent, unresolved, and null
			// for a 200 answer.
			assertEquals("/echo", client.getRedirect(base + "/moved"));
			assertNull(new WebClient().getRedirect(base + "/echo"));
		} finally {
			// Stopping in finally releases the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void urlParamsBuildAndParseQueries() {
		UrlParams params = UrlParams.fromString("r=getAppList&l=en");
		assertEquals("en", params.get("l"));
		// The input order is r then l, but the expected output lists l first.
		assertEquals("http://host/?l=en&r=getAppList", params.getUrl("http://host/"));
		assertEquals("l=en;r=getAppList", params.join(";"));
		// A key with nothing after "=" is expected to read back as an empty string, not null.
		assertEquals("", UrlParams.fromString("r=getAppList&q=").get("q"));
	}

	@Test
	public void applicationReadsJsonAndSurvivesAParcel() throws Exception {
		JSONObject json = new JSONObject(WEATHER);
		LowApplication app = LowApplication.getFromJSON(json);
		assertEquals(2, app.id);
		assertEquals("com.example.weather", app.packageName);
		assertEquals(7, app.vercode);
		assertNull(app.description);
		assertNull(app.url);

		app = LowApplication.getFromJSON(json.put("description", "Forecast").put("url", "w.apk"));
		Parcel parcel = Parcel.obtain();
		app.writeToParcel(parcel, 0);
		// The parcel must be rewound before reading, or the creator would start reading at the end
		// of what was written.
		parcel.setDataPosition(0);
		LowApplication copy = LowApplication.CREATOR.createFromParcel(parcel);
		assertEquals(Arrays.asList(2, "Weather", "com.example.weather", "w.png", 7, "2.0", "Forecast", "w.apk"),
				Arrays.asList(copy.id, copy.name, copy.packageName, copy.icon, copy.vercode, copy.version,
						copy.description, copy.url));

		// JSON holding only an id must fail, so getFromJSON requires more fields than id.
		assertThrows(JSONException.class, () -> LowApplication.getFromJSON(new JSONObject("{\"id\":3}")));
	}

	@Test
	public void updateMeansAnOlderVersionIsInstalled() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LowApplication app = LowApplication.getFromJSON(new JSONObject(WEATHER));
		assertFalse(app.isInstalled(context));
		assertFalse(app.isUpdate(context));
		// Installed at 6, the app counts as an update of the vercode 7 entry; installed at 7, it
		// does not, so an equal version is not an update.
		for (int installed : new int[] {6, 7}) {
			StoreTest.install(app.packageName, installed);
			assertTrue(app.isInstalled(context));
			assertEquals(installed < 7, app.isUpdate(context));
		}
	}
}
