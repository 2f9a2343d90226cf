// Stand-in for the shop's API server www.shop-api.example and its picture host img.shop-api.example:
// HTTPS on port 443 of the address that the hosts file gives www.shop-api.example (127.0.0.1) over the in-memory
// ShopState, and plain HTTP on port 80 there for the app's own http pages (run main, or startOnce from a test JVM).
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ShopServer {
	static boolean console;
	private static ShopServer instance;
	private final ShopState state = new ShopState();
	private final ShopApi api = new ShopApi(state);

	/**
	 * Starts the server once per JVM, with the key store named by javax.net.ssl.trustStore (password changeit).
	 * Each Robolectric sandbox loads these classes anew: the one calling takes the running server over with its state.
	 */
	public static synchronized ShopServer startOnce() {
		if (instance == null)
			instance = new ShopServer();
		if (System.getProperties().get("shopserver.owner") != instance) {
			try {
				instance.listen();
			} catch (Exception e) {
				throw new IllegalStateException("shop server did not start on 127.0.0.1:443 and :80", e);
			}
		}
		return instance;
	}

	public static ShopState state() {
		return startOnce().state;
	}

	public static void main(String[] args) throws InterruptedException {
		console = true;
		startOnce();
		System.out.println("Shop API stand-in on https://www.shop-api.example/api/ (127.0.0.1:443, pages also on :80), data " + ShopState.DATA.getAbsolutePath());
		Thread.currentThread().join();
	}

	private void listen() throws Exception {
		HttpServer https = (HttpServer) System.getProperties().get("shopserver.https");
		HttpServer http = (HttpServer) System.getProperties().get("shopserver.http");
		if (https == null) {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
			KeyStore keys = KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
			tls.init(factory.getKeyManagers(), null, null);
			// The JDK's TLS tables are set up once per JVM and fail under the Conscrypt provider that
			// Robolectric puts first: set them up without it.
			Provider conscrypt = Security.getProvider("Conscrypt");
			Security.removeProvider("Conscrypt");
			tls.createSSLEngine();
			if (conscrypt != null)
				Security.insertProviderAt(conscrypt, 1);
			InetAddress address = InetAddress.getByName("www.shop-api.example");
			ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "shop-server");
				t.setDaemon(true);
				return t;
			});
			https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
			((HttpsServer) https).setHttpsConfigurator(new HttpsConfigurator(tls));
			https.setExecutor(pool);
			https.start();
			System.getProperties().put("shopserver.https", https);
			// The app's own pages (about, user agreement, coupon rules) are plain http: port 80 of the same address.
			http = HttpServer.create(new InetSocketAddress(address, 80), 0);
			http.setExecutor(pool);
			http.start();
			System.getProperties().put("shopserver.http", http);
		} else {
			https.removeContext("/");
			http.removeContext("/");
		}
		https.createContext("/", this::handle);
		http.createContext("/", this::handle);
		System.getProperties().put("shopserver.owner", this);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			// A password is read from the form body only: one in the address would stand in logs.
			params.remove("originalPassword");
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				multipart(body, type, params, files);
			else
				form(new String(body, StandardCharsets.UTF_8), params);
			if (path.startsWith("/api/")) {
				String reply = api.call(path.substring(5), params, files);
				if (console)
					System.out.println("> " + ex.getRequestMethod() + " " + path + " " + shorten(params.toString()) + "\n< " + shorten(reply));
				send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/") && path.endsWith(".png")) {
				String name = path.substring(5, path.length() - 4);
				Integer color;
				synchronized (state) {
					color = state.pictures.get(name);
				}
				if (color == null)
					send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", name.startsWith("t") ? png(720, 320, color) : png(480, 480, color));
			} else if (path.startsWith("/avatar/")) {
				byte[] jpeg;
				synchronized (state) {
					jpeg = state.avatars.get(path.substring(8));
				}
				if (jpeg == null)
					send(ex, 404, "text/plain", "no such avatar".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/jpeg", jpeg);
			} else if (path.startsWith("/page/") || path.matches("/[a-z]+\\.html")) {
				String html = page(path.substring(path.lastIndexOf('/') + 1), params);
				send(ex, html == null ? 404 : 200, "text/html;charset=UTF-8",
						(html == null ? "<html><body>页面不存在</body></html>" : html).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The web pages that goods, banners and orders link to. */
	private String page(String name, Map<String, String> params) {
		synchronized (state) {
			if (name.equals("goods")) {
				ShopState.Goods g = state.goods.get(Integer.parseInt(params.getOrDefault("id", "0")));
				return g == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + g.title + "</title></head><body><img src=\""
						+ ShopApi.picture(g, 1) + "\" width=\"100%\"><h3>" + g.title + "</h3><p>" + g.groupNumber + "人团 ¥" + g.groupPrice
						+ "</p>" + g.desc + "</body></html>";
			}
			if (name.equals("logistics")) {
				ShopState.Order o = state.orders.get(params.get("orderNo"));
				return o == null ? null : "<html><head><meta charset=\"utf-8\"><title>物流详情</title></head><body><h3>订单 " + o.orderNo
						+ "</h3><p>" + (o.status == 2 ? "已发货，运输中" : o.status == 3 ? "已签收" : "待发货") + "</p></body></html>";
			}
		}
		File file = new File(ShopState.DATA, "pages/" + name);
		return name.matches("[a-z]+\\.html") && file.isFile() ? ShopState.read("pages/" + name) : null;
	}

	private static void form(String encoded, Map<String, String> params) {
		if (encoded == null || encoded.isEmpty())
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void multipart(byte[] body, String type, Map<String, String> params, Map<String, byte[]> files) {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (!boundary.find())
			return;
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (!name.find())
				continue;
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			if (part.substring(0, head).contains("filename="))
				files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			else
				params.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String shorten(String text) {
		return text.length() > 400 ? text.substring(0, 400) + "…" : text;
	}

	/** A placeholder picture: a block of the colour with a lighter square in its middle. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		int light = ShopState.lighten(rgb, 2);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			pixels.write(0);
			for (int x = 0; x < width; x++) {
				boolean inner = x > width / 3 && x < width * 2 / 3 && y > height / 3 && y < height * 2 / 3;
				int c = inner ? light : rgb;
				pixels.write(c >> 16);
				pixels.write(c >> 8 & 0xff);
				pixels.write(c & 0xff);
			}
		}
		ByteArrayOutputStream packed = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(packed)) {
			pixels.writeTo(z);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream png = new DataOutputStream(out);
		png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
		chunk(png, "IDAT", packed.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream png, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.writeInt(data.length);
		png.write(name);
		png.write(data);
		png.writeInt((int) crc.getValue());
	}
}
