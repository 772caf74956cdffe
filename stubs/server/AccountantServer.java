/*
 * Replacement for the app's server (kj.ledger.example, kj.service.example and downloads.example
 * in the code), which cannot be had here: a small working server on the JDK's HTTP server. It
 * keeps accounts and feedback in memory and serves the question bank in topics.tsv beside it.
 * The app reaches it as its HTTPS proxy (https.proxyHost / https.proxyPort), so the app's fixed
 * URLs stay as they are: the port answers the app's CONNECT and joins the tunnel to an HTTPS server
 * whose certificate, for the three hosts, is the keystore server.p12 that the build makes (pom.xml).
 * Start it with a port and the version it offers: see README.md.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccountantServer {
	private static final String[] TOPIC_FIELDS = { "classId", "topicId", "topicTypeId", "typeName",
			"topicTemplate", "question", "answer", "explain", "optionsNum" };

	private static final char[] KEYSTORE_PASSWORD = "accountant".toCharArray();

	private final HttpServer server;
	private final ServerSocket proxy;
	private final String version;
	private final List<Map<String, String>> topics;
	/** username -> uid, email, password */
	private final Map<String, String[]> accounts = new HashMap<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private int nextUid = 10001;

	public AccountantServer(int port, int version) throws IOException, GeneralSecurityException {
		this.version = String.valueOf(version);
		this.topics = loadTopics();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server = https;
		proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		server.createContext("/index.php", this::handleApi);
		server.createContext("/public/apk/accountant_version.txt",
				exchange -> reply(exchange, "text/plain; charset=utf-8", this.version));
	}

	public static void main(String[] args) throws Exception {
		AccountantServer server = new AccountantServer(Integer.parseInt(args[0]),
				args.length > 1 ? Integer.parseInt(args[1]) : 1);
		server.start();
		System.out.println("Listening on 127.0.0.1:" + server.getPort());
	}

	public void start() {
		server.start();
		daemon(() -> {
			try {
				while (true) {
					Socket client = proxy.accept();
					daemon(() -> tunnel(client));
				}
			} catch (IOException closed) {
				// stop() closed the port
			}
		});
	}

	public void stop() {
		server.stop(0);
		try {
			proxy.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public int getPort() {
		return proxy.getLocalPort();
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = AccountantServer.class.getResourceAsStream("server.p12")) {
			keyStore.load(in, KEYSTORE_PASSWORD);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/** Reads the CONNECT request up to its blank line, agrees, then copies bytes both ways. */
	private void tunnel(Socket client) {
		try (client; Socket target = new Socket("127.0.0.1", server.getAddress().getPort())) {
			InputStream in = client.getInputStream();
			for (int c, ends = 0; ends < 4 && (c = in.read()) >= 0;) {
				ends = c == '\r' || c == '\n' ? ends + 1 : 0;
			}
			client.getOutputStream().write(
					"HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> {
				try {
					in.transferTo(target.getOutputStream());
					target.shutdownOutput();
				} catch (IOException e) {
					// the other direction closes both sockets
				}
			});
			target.getInputStream().transferTo(client.getOutputStream());
		} catch (IOException e) {
			// the app closed its connection
		}
	}

	/** The feedback messages received so far. */
	public synchronized List<Map<String, String>> getFeedback() {
		return new ArrayList<>(feedback);
	}

	private static List<Map<String, String>> loadTopics() throws IOException {
		List<Map<String, String>> topics = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				AccountantServer.class.getResourceAsStream("topics.tsv"), StandardCharsets.UTF_8))) {
			reader.readLine(); // header
			for (String line; (line = reader.readLine()) != null;) {
				String[] values = line.split("\t");
				Map<String, String> topic = new LinkedHashMap<>();
				for (int i = 0; i < TOPIC_FIELDS.length; i++) {
					topic.put(TOPIC_FIELDS[i], values[i]);
				}
				topics.add(topic);
			}
		}
		return topics;
	}

	private void handleApi(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8));
		Map<String, Object> answer = dispatch(query.get("c") + "/" + query.get("a"), form);
		reply(exchange, "application/json; charset=utf-8", new Gson().toJson(answer));
	}

	private synchronized Map<String, Object> dispatch(String action, Map<String, String> form) {
		switch (action) {
		case "register/regSave":
			return register(form);
		case "login/loginCheck":
			return login(form);
		case "topic/topicList":
			return topicList(form);
		case "help/feeback":
			return feedback(form);
		default:
			return answer(-103, "参数错误");
		}
	}

	private Map<String, Object> register(Map<String, String> form) {
		String username = form.get("username");
		String email = form.get("email");
		String password = form.get("password");
		if (isBlank(username) || isBlank(email) || isBlank(password)) {
			return answer(-9, "参数错误");
		}
		if (accounts.containsKey(username)) {
			return answer(-1, "用户名已存在");
		}
		for (String[] account : accounts.values()) {
			if (account[1].equalsIgnoreCase(email)) {
				return answer(-2, "邮箱已被注册");
			}
		}
		String uid = String.valueOf(nextUid++);
		accounts.put(username, new String[] { uid, email, password });
		Map<String, Object> answer = answer(0, "注册成功");
		answer.put("uid", uid);
		answer.put("nickName", username);
		answer.put("synLoginCode", UUID.randomUUID().toString());
		return answer;
	}

	private Map<String, Object> login(Map<String, String> form) {
		String username = form.get("username");
		String password = form.get("password");
		if (isBlank(username) || isBlank(password)) {
			return answer(-9, "参数错误");
		}
		String[] account = accounts.get(username);
		if (account == null) {
			return answer(-1, "用户名不存在");
		}
		if (!account[2].equals(password)) {
			return answer(-2, "密码错误");
		}
		Map<String, Object> answer = answer(0, "登录成功");
		answer.put("uid", account[0]);
		answer.put("synLoginCode", UUID.randomUUID().toString());
		return answer;
	}

	private Map<String, Object> topicList(Map<String, String> form) {
		String classId = form.get("classId");
		if (isBlank(classId)) {
			return answer(-103, "参数错误");
		}
		List<Map<String, String>> list = new ArrayList<>();
		for (Map<String, String> topic : topics) {
			if (topic.get("classId").equals(classId)) {
				list.add(topic);
			}
		}
		Map<String, Object> answer = answer(0, "请求成功");
		answer.put("list", list);
		return answer;
	}

	private Map<String, Object> feedback(Map<String, String> form) {
		if (isBlank(form.get("feeback"))) {
			return answer(-103, "反馈内容不能为空");
		}
		feedback.add(form);
		return answer(0, "提交成功");
	}

	private static Map<String, Object> answer(int ret, String msg) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("ret", ret);
		answer.put("msg", msg);
		return answer;
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static Map<String, String> parse(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded == null || encoded.isEmpty()) {
			return values;
		}
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return values;
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
