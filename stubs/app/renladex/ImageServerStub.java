/*
 * Serves, from a JDK HttpServer on loopback, a JSON place for GET /<digits>.json chosen by the id
 * modulo the four entries of PLACES (id 5 gives place 1), with a JPEG drawn in memory embedded as
 * a Base64 data URI; any other request gets 404.
 */
package app.renladex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import javax.imageio.ImageIO;

/**
 * Stand-in for the satellite image server, which can't be reached here. It answers
 * GET /<id>.json for any numeric id with one of a few places of its own, in the shape that
 * MapDataParser reads (keys in its order, no spaces), and a JPEG that it draws and encodes itself.
 * Alone: java app.renladex.ImageServerStub PORT; in-process: ImageServerStub.start(port).
 */
public class ImageServerStub {
	/** lat, lng, administrative_area_level_1 (null where the place has none), country, attribution. */
	public static final String[][] PLACES = {
		{"-33.8688", "151.2093", "New South Wales", "Australia", "Stand-in imagery, Sydney"},
		{"64.1466", "-21.9426", "Capital Region", "Iceland", "Stand-in imagery, Reykjavik"},
		{"-3.4653", "-62.2159", null, "Brazil", "Stand-in imagery, Amazonas"},
		{"35.3606", "138.7274", "Shizuoka", "Japan", "Stand-in imagery, Fuji"},
	};
	private static final Color[] GROUND = {
		new Color(200, 160, 90), new Color(90, 120, 140), new Color(40, 110, 50), new Color(120, 120, 130),
	};

	private final HttpServer server;

	private ImageServerStub(HttpServer server) {
		this.server = server;
	}

	/** Starts on 127.0.0.1; port 0 takes a free one. */
	public static ImageServerStub start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ImageServerStub::answer);
		server.start();
		return new ImageServerStub(server);
	}

	/** The address that AndromedaWallpaperService.imageServerUrl takes. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if ("GET".equals(exchange.getRequestMethod()) && path.matches("/\\d+\\.json")) {
			int place = Integer.parseInt(path.substring(1, path.length() - 5)) % PLACES.length;
			body = json(place).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else {
			status = 404;
			body = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static String json(int place) throws IOException {
		String[] p = PLACES[place];
		String geocode = (p[2] == null ? "" : "\"administrative_area_level_1\":\"" + p[2] + "\",")
				+ "\"country\":\"" + p[3] + "\"";
		return "{\"lat\":" + p[0] + ",\"lng\":" + p[1] + ",\"geocode\":{" + geocode + "}"
				+ ",\"attribution\":\"" + p[4] + "\""
				+ ",\"dataUri\":\"data:image/jpeg;base64," + Base64.getEncoder().encodeToString(jpeg(place)) + "\"}";
	}

	/** A landscape picture of the place: its ground colour with a lighter field and a river. */
	public static byte[] jpeg(int place) throws IOException {
		BufferedImage image = new BufferedImage(480, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(GROUND[place]);
		g.fillRect(0, 0, 480, 320);
		g.setColor(GROUND[place].brighter());
		g.fillOval(60, 40, 220, 160);
		g.setColor(new Color(30, 60, 160));
		g.fillRect(0, 230, 480, 24);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		ImageServerStub stub = start(Integer.parseInt(args[0]));
		System.out.println("image server stand-in at " + stub.url());
	}
}
