package com.dorvonia.lib.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvonia.gcwds.AppTestRunner;
import com.dorvonia.gcwds.Ui;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

/** Downloads (lib/download): resuming with Range, success only once the file is written, pause and remove stop the transfer. */
@RunWith(AppTestRunner.class)
public class DownloaderTest {

	/** The statuses the type's manager hears, with the file's length at each. */
	static final List<String> heard = new CopyOnWriteArrayList<>();

	/** The type's manager; the first one made is registered. */
	static class Manager extends DownloadManager {
		@Override
		public String getType() {
			return "rule";
		}

		@Override
		public void statusChanged(String id, Status status, Status old) {
			heard.add(id + " " + status.name() + " " + new File(path(id)).length());
		}
	}

	static String path(String id) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), id + ".mp4").getPath();
	}

	static class Task extends DownloadTask {
		final String id, url;

		Task(String id, String url) {
			this.id = id;
			this.url = url;
		}

		@Override
		public String getTaskId() {
			return id;
		}

		@Override
		public String getPath() {
			return path(id);
		}

		@Override
		public String getUrl() {
			return url;
		}
	}

	@Test
	public void resumesWithRangeAndSucceedsOnceWritten() throws Exception {
		byte[] video = Files.readAllBytes(new File("stubs/server/data/files/dance.mp4").toPath());
		Manager manager = new Manager();
		heard.clear();
		// the first 10000 bytes came down in an earlier session
		Files.write(new File(path("v1")).toPath(), Arrays.copyOf(video, 10000));
		manager.addTask(new Task("v1", System.getProperty("gcwds.server") + "/files/dance.mp4"));
		assertTrue(DownloadService.start("rule", "v1"));
		Ui.waitUntil("the download", () -> heard.size() == 2);
		assertEquals("[v1 RUNNING 10000, v1 SUCCESS " + video.length + "]", heard.toString());
		assertArrayEquals(video, Files.readAllBytes(new File(path("v1")).toPath()));
	}

	@Test
	public void aSourceWithoutRangeIsWrittenFromTheStart() throws Exception {
		byte[] video = Files.readAllBytes(new File("stubs/server/data/files/dance.mp4").toPath());
		// every answer is 200 with the whole file, whatever the Range header asks
		HttpServer source = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		source.createContext("/", ex -> {
			ex.sendResponseHeaders(200, video.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(video);
			}
		});
		source.start();
		Manager manager = new Manager();
		heard.clear();
		try {
			Files.write(new File(path("whole")).toPath(), Arrays.copyOf(video, 10000));
			manager.addTask(new Task("whole", "http://127.0.0.1:" + source.getAddress().getPort() + "/v.mp4"));
			assertTrue(DownloadService.start("rule", "whole"));
			Ui.waitUntil("the download", () -> heard.size() == 2);
			assertEquals("[whole RUNNING 10000, whole SUCCESS " + video.length + "]", heard.toString());
			assertArrayEquals(video, Files.readAllBytes(new File(path("whole")).toPath()));
		} finally {
			source.stop(0);
		}
	}

	@Test
	public void pauseAndRemoveStopTheTransfer() throws Exception {
		// a slow source: 10 KB, then the rest only when let go, 1 KB at a time
		Semaphore go = new Semaphore(0), served = new Semaphore(0);
		HttpServer source = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		source.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 200 * 1024);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(new byte[10 * 1024]);
				out.flush();
				go.acquireUninterruptibly();
				for (int i = 10; i < 200; i++) {
					out.write(new byte[1024]);
					out.flush();
					Thread.sleep(2);
				}
			} catch (Exception e) {
				// the app hung up
			}
			served.release();
		});
		source.start();
		String url = "http://127.0.0.1:" + source.getAddress().getPort() + "/v.mp4";
		Manager manager = new Manager();
		heard.clear();
		try {
			for (String id : new String[] { "paused", "removed" }) {
				Task task = new Task(id, url);
				manager.addTask(task);
				DownloadItem item = task.getDownloadItem();
				assertTrue(DownloadService.start("rule", id));
				Ui.waitUntil("the first part", () -> item.getDownloadLength() >= 10 * 1024);
				if (id.equals("paused"))
					assertTrue(DownloadService.pause("rule", id));
				else
					assertTrue(DownloadService.remove("rule", id));
				go.release();
				Ui.waitUntil("the source to finish", served::tryAcquire);
				assertTrue(id, new File(path(id)).length() < 100 * 1024);
				assertEquals(Status.PAUSED, item.getStatus());
			}
			assertFalse(DownloadService.exists("rule", "removed"));
			assertFalse(heard.toString(), heard.toString().contains("SUCCESS"));
		} finally {
			source.stop(0);
		}
	}
}
