// Stand-in for the WordPress site with the app's plug-in: a small working replacement that serves the app's calls from site.json on 127.0.0.1. Not the real site.
package wordpress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordpressSite {

	public static final int PORT = 8765;

	private static final String BASE = "http://127.0.0.1:" + PORT;
	private static final String DATA_FILE = "stubs/wordpress/site.json";
	private static final int PAGE_SIZE = 15;

	private final JSONObject data;
	private final byte[] png;
	private HttpServer server;
	private ExecutorService executor;

	private WordpressSite(JSONObject data, byte[] png) {
		this.data = data;
		this.png = png;
	}

	public static WordpressSite start() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
		JSONObject data;
		try {
			data = new JSONObject(text);
		} catch (JSONException e) {
			throw new IOException("bad " + DATA_FILE, e);
		}
		WordpressSite site = new WordpressSite(data, makePng());
		site.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		site.executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "wordpress-stand-in");
			t.setDaemon(true);
			return t;
		});
		site.server.setExecutor(site.executor);
		site.server.createContext("/", site::handle);
		// The server's dispatcher thread takes its daemon flag from the thread that starts it.
		Thread starter = new Thread(site.server::start);
		starter.setDaemon(true);
		starter.start();
		try {
			starter.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return site;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public synchronized void addPost(JSONObject post) {
		data.optJSONArray("posts").put(post);
	}

	public synchronized JSONArray getComments(int postId) {
		JSONArray comments = data.optJSONObject("comments").optJSONArray(String.valueOf(postId));
		JSONArray copy = new JSONArray();
		if (comments != null) {
			for (int i = 0; i < comments.length(); i++) {
				copy.put(comments.opt(i));
			}
		}
		return copy;
	}

	private static byte[] makePng() throws IOException {
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x33, 0x66, 0x99));
		g.fillRect(0, 0, 64, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<>();
			parseParams(exchange.getRequestURI().getRawQuery(), params);
			InputStream in = exchange.getRequestBody();
			parseParams(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1), params);

			if (path.equals("/app/posts")) {
				sendJson(exchange, posts(params));
			} else if (path.equals("/app/categories")) {
				sendJson(exchange, categories());
			} else if (path.equals("/app/comments")) {
				JSONObject answer = new JSONObject();
				answer.put("comments", getComments(toInt(params.get("post_id"), -1)));
				sendJson(exchange, answer);
			} else if (path.equals("/app/add_comment")) {
				sendJson(exchange, addComment(params));
			} else if (path.equals("/app/subscription_login")) {
				JSONObject answer = new JSONObject();
				answer.put("status", "unpaid");
				sendJson(exchange, answer);
			} else if (path.equals("/") && params.containsKey("mobile_page")) {
				JSONObject page = findById(data.optJSONArray("pages"), "id", toInt(params.get("mobile_page"), -1));
				if (page == null) {
					send(exchange, 404, "text/html", "Not found".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					sendHtml(exchange, htmlPage(page.optString("title"), page.optString("content")));
				}
			} else if (path.equals("/") && params.containsKey("p")) {
				// Like WordPress, ?p= finds a post by its id, but here the page is only the title
				// and content in bare HTML, with no theme, template or comments.
				JSONObject post = findPost(toInt(params.get("p"), -1));
				if (post == null) {
					send(exchange, 404, "text/html", "Not found".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					sendHtml(exchange, htmlPage(post.optString("title"), post.optString("content")));
				}
			} else if (path.equals("/about")) {
				sendHtml(exchange, data.optString("about"));
			} else if (path.equals("/ads")) {
				sendHtml(exchange, data.optString("ads"));
			} else if (path.equals("/disqus")) {
				sendHtml(exchange, disqus(toInt(params.get("post_id"), -1)));
			} else if (path.startsWith("/wp-content/uploads/")) {
				// Any path under /wp-content/uploads/ gets the same generated 64×48 PNG, whereas
				// WordPress serves the file actually uploaded at that path or a 404 when none
				// exists.
				send(exchange, 200, "image/png", png);
			} else {
				send(exchange, 404, "text/html", "Not found".getBytes(StandardCharsets.ISO_8859_1));
			}
		} catch (Exception e) {
			send(exchange, 500, "text/html", ("Error: " + e).getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	private synchronized JSONObject posts(Map<String, String> params) throws JSONException {
		String category = params.get("category");
		String search = params.get("search");
		String postId = params.get("post_id");
		int offset = toInt(params.get("offset"), 0);

		List<JSONObject> found = new ArrayList<>();
		JSONArray all = data.optJSONArray("posts");
		for (int i = 0; i < all.length(); i++) {
			JSONObject post = all.optJSONObject(i);
			if (category != null && !category.isEmpty() && !inCategory(post, category)) {
				continue;
			}
			if (search != null && !search.isEmpty()) {
				String needle = search.toLowerCase();
				if (!post.optString("title").toLowerCase().contains(needle)
						&& !post.optString("content").toLowerCase().contains(needle)) {
					continue;
				}
			}
			if (postId != null && !postId.isEmpty() && post.optInt("post_id") != toInt(postId, -1)) {
				continue;
			}
			found.add(post);
		}
		found.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));

		JSONArray page = new JSONArray();
		for (int i = Math.max(offset, 0); i < found.size() && i < offset + PAGE_SIZE; i++) {
			page.put(postAnswer(found.get(i)));
		}
		JSONObject answer = new JSONObject();
		answer.put("posts", page);
		return answer;
	}

	private static boolean inCategory(JSONObject post, String slug) {
		JSONArray slugs = post.optJSONArray("categories");
		if (slugs == null) {
			return false;
		}
		for (int i = 0; i < slugs.length(); i++) {
			if (slug.equals(slugs.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private JSONObject postAnswer(JSONObject post) throws JSONException {
		int id = post.optInt("post_id");
		JSONObject answer = new JSONObject();
		answer.put("post_id", id);
		answer.put("title", post.optString("title"));
		answer.put("content", post.optString("content"));
		answer.put("author", post.optJSONObject("author"));
		answer.put("permalink", post.optString("permalink", BASE + "/?p=" + id));
		answer.put("date", post.optString("date"));
		JSONArray images = post.optJSONArray("images");
		answer.put("images", images != null ? images : new JSONArray());
		JSONArray videos = post.optJSONArray("videos");
		answer.put("videos", videos != null ? videos : new JSONArray());
		answer.put("comments-count", getComments(id).length());
		return answer;
	}

	private synchronized JSONObject categories() throws JSONException {
		JSONArray pages = new JSONArray();
		JSONArray all = data.optJSONArray("pages");
		for (int i = 0; i < all.length(); i++) {
			JSONObject page = all.optJSONObject(i);
			JSONObject out = new JSONObject();
			out.put("id", page.optInt("id"));
			out.put("title", page.optString("title"));
			out.put("link", page.optString("link"));
			out.put("ml_link", page.optString("ml_link"));
			out.put("ml_image_url", page.optString("ml_image_url"));
			pages.put(out);
		}
		JSONObject answer = new JSONObject();
		answer.put("categories", data.optJSONArray("categories"));
		answer.put("pages", pages);
		return answer;
	}

	private synchronized JSONObject addComment(Map<String, String> params) throws JSONException {
		int id = toInt(params.get("comment_post_ID"), -1);
		String text = params.get("comment");
		JSONObject answer = new JSONObject();
		if (findPost(id) == null || text == null || text.isEmpty()) {
			answer.put("status", "error");
			return answer;
		}
		JSONObject author = new JSONObject();
		author.put("name", params.getOrDefault("author", ""));
		author.put("email", params.getOrDefault("email", ""));
		JSONObject comment = new JSONObject();
		comment.put("author", author);
		comment.put("content", text);
		comment.put("date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		JSONObject comments = data.optJSONObject("comments");
		JSONArray list = comments.optJSONArray(String.valueOf(id));
		if (list == null) {
			list = new JSONArray();
			comments.put(String.valueOf(id), list);
		}
		list.put(comment);
		answer.put("status", "ok");
		return answer;
	}

	private synchronized String disqus(int postId) {
		JSONArray comments = getComments(postId);
		StringBuilder html = new StringBuilder("<html><body><h2>Comments</h2><ul>");
		for (int i = 0; i < comments.length(); i++) {
			JSONObject comment = comments.optJSONObject(i);
			html.append("<li><b>").append(comment.optJSONObject("author").optString("name"))
					.append("</b> (").append(comment.optString("date")).append("): ")
					.append(comment.optString("content")).append("</li>");
		}
		return html.append("</ul></body></html>").toString();
	}

	private synchronized JSONObject findPost(int id) {
		return findById(data.optJSONArray("posts"), "post_id", id);
	}

	private static JSONObject findById(JSONArray list, String key, int id) {
		for (int i = 0; i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			if (item.optInt(key, -1) == id) {
				return item;
			}
		}
		return null;
	}

	private static String htmlPage(String title, String content) {
		return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>";
	}

	private static void parseParams(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static int toInt(String text, int otherwise) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}

	private static void sendJson(HttpExchange exchange, JSONObject answer) throws IOException {
		send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void sendHtml(HttpExchange exchange, String html) throws IOException {
		send(exchange, 200, "text/html", html.getBytes(StandardCharsets.ISO_8859_1));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
