/*
 * Stand-in for the audio-ad servers (ms.adservice.example, adserver.example,
 * ms.adbanners.example), an ad service that is not rebuilt here. One small HTTP server on
 * 127.0.0.1, reached as the JVM's HTTP proxy (http.proxyHost/http.proxyPort), so the SDK's URLs
 * stay as they are. It answers from what it is sent and keeps every request it got.
 */
package adservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AdServiceStandIn {

	/** Companion sizes by BannerPlate dimension: 300x50, 300x250, 728x90, 160x600. */
	private static final int[][] SIZES = { { 300, 50 }, { 300, 250 }, { 728, 90 }, { 160, 600 } };
	private static final List<String> FIXED = List.of("devicetype", "apikey", "version",
			"timeperiod", "dayofweek", "xy");

	/** Each request as "METHOD url" with " body" after it for a POST. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;
	private int adId;

	/** Starts the server and points the JVM's HTTP proxy at it. */
	public AdServiceStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	private void handle(HttpExchange ex) throws IOException {
		String url = ex.getRequestURI().toString();
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		requests.add(ex.getRequestMethod() + " " + url + (body.isEmpty() ? "" : " " + body));
		if (path.endsWith("/mappingService.php")) {
			send(ex, 200, "text/plain", mapping(form(ex.getRequestURI().getRawQuery())));
		} else if (path.endsWith("/ipLocation.php")) {
			String ip = ex.getRemoteAddress().getAddress().getHostAddress();
			send(ex, 200, "text/plain", ("ZZ:loopback:" + ip.replace(':', '.') + ":0.0:0.0").getBytes());
		} else if (path.endsWith("/getAd")) {
			Map<String, String> form = form(body);
			if (form.getOrDefault("apiKey", "").isEmpty())
				send(ex, 403, "text/plain", "invalid API key".getBytes());
			else
				send(ex, 200, "application/json", ad(form).getBytes());
		} else if (path.endsWith(".mp3")) {
			// 256 KB, sent in four parts with pauses, as over a slow network
			byte[] audio = new byte[256 * 1024];
			for (int i = 0; i < audio.length; i++)
				audio[i] = (byte) i;
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			ex.sendResponseHeaders(200, audio.length);
			try (OutputStream out = ex.getResponseBody()) {
				for (int part = 0; part < 4; part++) {
					out.write(audio, part * audio.length / 4, audio.length / 4);
					out.flush();
					Thread.sleep(150);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} else if (path.endsWith(".png")) {
			int[] size = path.startsWith("/banner/") ? SIZES[path.charAt(8) - '0'] : new int[] { 20, 20 };
			send(ex, 200, "image/png", png(size[0], size[1]));
		} else {
			send(ex, 200, "text/plain", new byte[0]);
		}
	}

	/** Category, parameters holding the placeholders and the user information, field count. */
	private static byte[] mapping(Map<String, String> query) {
		StringBuilder params = new StringBuilder("%%LOCATION%%,%%TIME_PERIOD%%,%%DAY_OF_WEEK%%");
		int fields = 0;
		for (Map.Entry<String, String> e : query.entrySet()) {
			if (!FIXED.contains(e.getKey())) {
				params.append(',').append(e.getValue().replace(' ', '_'));
				fields++;
			}
		}
		return ("1\n" + params + "\n" + fields + "\n").getBytes(StandardCharsets.UTF_8);
	}

	private synchronized String ad(Map<String, String> form) {
		int id = ++adId;
		String type = form.getOrDefault("type", "A");
		StringBuilder json = new StringBuilder("{\"AdId\":" + id);
		if (type.contains("A"))
			json.append(",\"Audio\":{\"Id\":").append(id)
					.append(",\"Url\":\"http://adserver.example/media/").append(id).append(".mp3\"}");
		if (type.contains("B")) {
			int bits = Integer.parseInt(form.getOrDefault("bannerSize", "0"));
			json.append(",\"Companions\":[");
			for (int dim = 0; dim < SIZES.length; dim++) {
				if ((bits & (1 << dim)) != 0)
					json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"Id\":")
							.append(id * 10 + dim).append(",\"Type\":").append(dim)
							.append(",\"Url\":\"http://adserver.example/banner/").append(dim).append(".png\"}");
			}
			json.append("]");
		}
		json.append(",\"Actions\":[{\"Id\":").append(id).append(",\"Type\":1,")
				.append("\"FeedBackUrl\":\"http://adserver.example/click/").append(id)
				.append("\",\"Content\":\"\"}]");
		json.append(",\"Verification\":{\"Url\":\"adserver.example/verify/").append(id).append("\"}}");
		return json.toString();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (s != null) {
			for (String pair : s.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					map.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static byte[] png(int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, Color.ORANGE.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
