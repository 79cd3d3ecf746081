/*
 * A stand-in for the account server, the sign-in service that the SDK talks to; the real one is not
 * rebuilt here. It answers the calls of HttpUtils as {"code":"0",...} or {"code":"1","msg":...} and keeps,
 * per account and in memory only, the nickname, VIP level, bound phone, ID and password.
 * getverifycode prints the code it makes for a phone, as the text message would bring it.
 *
 * Start: java stubs/AccountServer.java PORT   (0 takes a free port; it prints the port it listens on)
 * The SDK reaches it through the accountserver preference: http://127.0.0.1:PORT/account?
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {

	private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
	private static final Map<String, Map<String, String>> accounts = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>();
	private static final Random random = new Random();

	public static void main(String[] args) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0]));
		HttpServer server = HttpServer.create(address, 0);
		server.createContext("/", exchange -> {
			Map<String, String> request = new HashMap<>();
			Matcher m = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			while (m.find()) {
				request.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
			}
			byte[] body = answer(exchange.getRequestURI().getQuery().replaceFirst(".*gameparam=", ""), request).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("account server on port " + server.getAddress().getPort());
	}

	private static synchronized String answer(String gameparam, Map<String, String> request) {
		String id = request.getOrDefault("accountid", request.get("username"));
		Map<String, String> account = accounts.computeIfAbsent(id, k -> new HashMap<>(Map.of("viplevel", "0", "nickname", "")));
		String phone = request.get("phone");
		switch (gameparam) {
		case "getuserinfo":
			return "{\"code\":\"0\",\"viplevel\":" + quote(account.get("viplevel")) + ",\"nickname\":" + quote(account.get("nickname")) + "}";
		case "setname":
			account.put("nickname", request.get("nickname"));
			return ok("昵称已修改");
		case "getverifycode":
			String code = String.format("%04d", random.nextInt(10000));
			codes.put(phone, code);
			System.out.println("verifycode for " + phone + ": " + code);
			return ok("验证码已发送");
		case "setphone":
		case "unbundphone":
			if (!request.get("verifycode").equals(codes.get(phone))) {
				return refuse("验证码错误");
			}
			codes.remove(phone);
			account.put("phone", "setphone".equals(gameparam) ? phone : "");
			return ok("setphone".equals(gameparam) ? "绑定成功" : "解绑成功");
		case "setidcard":
			account.put("cardname", request.get("cardname"));
			account.put("cardid", request.get("cardid"));
			return ok("实名认证成功");
		case "setpassword":
			if (!request.get("newuserpassword").equals(request.get("confirmuserpassword"))) {
				return refuse("两次输入的密码不一致");
			}
			if (account.containsKey("password") && !account.get("password").equals(request.get("userpassword"))) {
				return refuse("原密码错误");
			}
			account.put("password", request.get("newuserpassword"));
			return ok("密码已修改");
		default:
			return refuse("未知请求");
		}
	}

	private static String ok(String msg) {
		return "{\"code\":\"0\",\"msg\":" + quote(msg) + "}";
	}

	private static String refuse(String msg) {
		return "{\"code\":\"1\",\"msg\":" + quote(msg) + "}";
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
