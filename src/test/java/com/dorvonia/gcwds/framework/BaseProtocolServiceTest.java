package com.dorvonia.gcwds.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dorvonia.protocol.message.CsVersion;
import com.dorvonia.protocol.message.ScVersion;
import com.dorvonia.protocol.service.VersionService;
import com.dorvonia.protocol.utils.ProtocolException;
import com.dorvonia.protocol.utils.ServiceCallback;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A request through BaseProtocolService to a server on loopback: good, empty and unparsable replies. */
@RunWith(RobolectricTestRunner.class)
public class BaseProtocolServiceTest {
	private HttpServer server;
	private volatile String reply;
	private volatile String body;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version/check", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), "UTF-8");
			}
			byte[] bytes = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		System.setProperty("gcwds.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stop() {
		server.stop(0);
		System.clearProperty("gcwds.server");
	}

	private Object check(String answer) throws Exception {
		reply = answer;
		final Object[] result = new Object[1];
		final CountDownLatch done = new CountDownLatch(1);
		VersionService.check(new CsVersion().setPt("android").setVer("6"), new ServiceCallback<ScVersion>() {
			@Override
			public void onSuccess(ScVersion data) {
				result[0] = data;
			}

			@Override
			public void onFail(String url, ProtocolException e, String msg) {
				result[0] = e;
			}

			@Override
			public void onFinish() {
				done.countDown();
			}
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return result[0];
	}

	@Test
	public void goodReplyIsParsedAndTheFieldsAreSentAsAForm() throws Exception {
		ScVersion version = (ScVersion) check("{\"has_update\":true,\"version_code\":\"7\",\"url\":\"http://x/a.apk\"}");
		assertTrue(version.has_update);
		assertEquals("7", version.version_code);
		assertTrue(body, body.contains("pt=android") && body.contains("ver=6"));
	}

	@Test
	public void emptyBodyFailsWithNoData() throws Exception {
		assertEquals(ProtocolException.EX_NODATA, ((ProtocolException) check("")).getType());
	}

	@Test
	public void replyThatDoesNotParseFailsWithParse() throws Exception {
		assertEquals(ProtocolException.EX_PARSE, ((ProtocolException) check("<html>oops</html>")).getType());
	}
}
