/*
 * Stand-in for the merchant app's JSON backend, which is not available here: a small HTTP
 * server on 127.0.0.1. It serves POST /api/jsonroute/Post (dispatched on the body's "method"),
 * the image upload /api/upload/controller and the files it stores (GET /files/NAME). Its data
 * lives in memory, loaded from stubs/data/backend.json (or a file named on the command line),
 * and every answer is computed from that data and the request. SMS codes are printed on the
 * console ("phone type code") in place of an SMS gateway; a recharge is credited only when
 * markPaid is called, in place of the payment provider's notice.
 *
 * Run: java stub.backend.BackendServer [port] [data.json]
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BackendServer {

	/** Thrown by a handler to answer success:false with its message. */
	static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	/** A handler's answer: its message and data. */
	static class Answer {
		final String message;
		final Object data;

		Answer(String message, Object data) {
			this.message = message;
			this.data = data;
		}
	}

	private static final String DATE = "yyyy-MM-dd HH:mm:ss";
	private static final int POINTS_PER_YUAN = 25;

	private final HttpServer http;
	private final String base;
	private final JsonObject db;
	private final Path uploads;
	private final Map<String, String> smsCodes = new HashMap<>();
	private final String alipayPrivateKey;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Function<JsonObject, Answer>> open = new HashMap<>();
	private final Map<String, Function<JsonObject, Answer>> loggedIn = new HashMap<>();
	private JsonObject merchant;

	public BackendServer(int port, String dataJson) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		db = JsonParser.parseString(dataJson.replace("{base}", base)).getAsJsonObject();
		uploads = Files.createTempDirectory("backend-files");
		KeyPairGenerator keys = KeyPairGenerator.getInstance("RSA");
		keys.initialize(1024);
		alipayPrivateKey = Base64.getEncoder().encodeToString(keys.generateKeyPair().getPrivate().getEncoded());
		for (JsonElement promotion : db.getAsJsonArray("promotions")) {
			JsonObject p = promotion.getAsJsonObject();
			p.addProperty("dActivityStartTime", format(daysFromNow(p.remove("startDays").getAsDouble())));
			p.addProperty("dActivityEndTime", format(daysFromNow(p.remove("endDays").getAsDouble())));
		}
		registerMethods();
		http.createContext("/api/jsonroute/Post", this::serveJson);
		http.createContext("/api/upload/controller", this::serveUpload);
		http.createContext("/files/", this::serveFile);
		http.start();
	}

	/** Loads the data file shipped in stubs/data. */
	public static BackendServer start(int port) throws Exception {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend.json")) {
			return new BackendServer(port, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendServer server = args.length > 1
				? new BackendServer(port, Files.readString(Path.of(args[1])))
				: start(port);
		System.out.println("backend stand-in on " + server.baseUrl());
	}

	public String baseUrl() {
		return base;
	}

	public void stop() {
		http.stop(0);
	}

	/** The latest SMS code sent to a phone for a type ("3", "4", "5"), or null. */
	public synchronized String lastCode(String phone, String type) {
		return smsCodes.get(phone + "|" + type);
	}

	/** Stands in for the payment provider's notice: credits the recharge once. */
	public synchronized void markPaid(String rechargeId) {
		JsonObject recharge = find("recharges", r -> r.get("sId").getAsString().equals(rechargeId));
		if (recharge == null || recharge.get("paid").getAsBoolean()) {
			return;
		}
		recharge.addProperty("paid", true);
		JsonObject owner = find("merchants", m -> m.get("sId").getAsString().equals(str(recharge, "businessId")));
		double points = recharge.get("iIntegray").getAsDouble();
		owner.addProperty("CanUseIntegral", owner.get("CanUseIntegral").getAsDouble() + points);
		ledger(owner, 4, "积分充值", points);
	}

	/** A copy of one collection of the data, for checks. */
	public synchronized JsonArray data(String collection) {
		return db.getAsJsonArray(collection).deepCopy();
	}

	// ---------------------------------------------------------------- transport

	private void serveJson(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JsonObject reply = new JsonObject();
		reply.addProperty("code", 0);
		try {
			JsonObject request = verifiedRequest(body);
			String method = str(request, "method");
			synchronized (this) {
				Function<JsonObject, Answer> handler = open.get(method);
				if (handler == null && loggedIn.containsKey(method)) {
					merchant = find("merchants", m -> m.get("sId").getAsString().equals(str(request, "loginbusinessId")));
					handler = merchant == null ? null : loggedIn.get(method);
					if (handler == null) {
						reply.addProperty("code", -1);
						throw new Refusal("登录已失效，请重新登录");
					}
				}
				if (handler == null) {
					throw new Refusal("未知的接口：" + method);
				}
				Answer answer = handler.apply(request);
				reply.addProperty("success", true);
				reply.addProperty("message", answer.message);
				reply.add("data", new Gson().toJsonTree(answer.data));
			}
		} catch (Refusal refusal) {
			reply.addProperty("success", false);
			reply.addProperty("message", refusal.getMessage());
		}
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The body is the request JSON with "signature" (its MD5) appended as the last member. */
	private static JsonObject verifiedRequest(String body) {
		String marker = ",\"signature\":\"";
		int at = body.lastIndexOf(marker);
		if (at < 0) {
			throw new Refusal("缺少签名");
		}
		String signed = body.substring(0, at) + "}";
		String signature = body.substring(at + marker.length(), body.lastIndexOf('"'));
		if (!md5(signed).equals(signature)) {
			throw new Refusal("签名错误");
		}
		return JsonParser.parseString(signed).getAsJsonObject();
	}

	private void serveUpload(HttpExchange exchange) throws IOException {
		JsonObject reply = new JsonObject();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] file = type == null || !type.contains("boundary=") ? null
				: multipartFile(exchange.getRequestBody().readAllBytes(),
						type.substring(type.indexOf("boundary=") + 9).split(";")[0], "Filedata");
		if (file == null || file.length == 0) {
			reply.addProperty("state", "ERROR");
			reply.addProperty("error", "没有收到图片");
		} else {
			String name = "upload_" + Math.abs(random.nextLong()) + ".jpg";
			Files.write(uploads.resolve(name), file);
			reply.addProperty("state", "SUCCESS");
			reply.addProperty("filePath", base + "/files/" + name);
		}
		send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The bytes of the named part of a multipart/form-data body. */
	private static byte[] multipartFile(byte[] body, String boundary, String field) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + boundary.replace("\"", ""))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + field + "\"")) {
				String content = part.substring(headerEnd + 4, part.length() - 2);
				return content.getBytes(StandardCharsets.ISO_8859_1);
			}
		}
		return null;
	}

	private void serveFile(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		byte[] content = null;
		if (name.matches("[\\w.-]+")) {
			Path uploaded = uploads.resolve(name);
			if (Files.exists(uploaded)) {
				content = Files.readAllBytes(uploaded);
			} else {
				try (InputStream in = BackendServer.class.getResourceAsStream("/files/" + name)) {
					content = in == null ? null : in.readAllBytes();
				}
			}
		}
		if (content == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", content);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String str(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static int integer(JsonObject object, String key, int otherwise) {
		try {
			return object.get(key).getAsInt();
		} catch (Exception e) {
			return otherwise;
		}
	}

	private static String format(Date date) {
		return new SimpleDateFormat(DATE, Locale.CHINA).format(date);
	}

	private static Date parse(String text) {
		try {
			return new SimpleDateFormat(DATE, Locale.CHINA).parse(text);
		} catch (Exception e) {
			throw new Refusal("时间格式不正确：" + text);
		}
	}

	private static Date daysFromNow(double days) {
		return new Date(System.currentTimeMillis() + (long) (days * 24 * 3600 * 1000));
	}

	private static String money(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	private List<JsonObject> all(String collection, Predicate<JsonObject> filter) {
		List<JsonObject> result = new ArrayList<>();
		for (JsonElement element : db.getAsJsonArray(collection)) {
			if (filter.test(element.getAsJsonObject())) {
				result.add(element.getAsJsonObject());
			}
		}
		return result;
	}

	private JsonObject find(String collection, Predicate<JsonObject> filter) {
		List<JsonObject> found = all(collection, filter);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The current merchant's items of a collection, by their "businessId". */
	private List<JsonObject> mine(String collection, Predicate<JsonObject> filter) {
		String id = str(merchant, "sId");
		return all(collection, o -> str(o, "businessId").equals(id) && filter.test(o));
	}

	/** One owned item by its id field, or a refusal. */
	private JsonObject mineById(String collection, String idField, String id) {
		List<JsonObject> found = mine(collection, o -> str(o, idField).equals(id));
		if (found.isEmpty()) {
			throw new Refusal("记录不存在");
		}
		return found.get(0);
	}

	/** The page that "param" asks for, with the item fields that the app reads. */
	private static JsonArray page(List<JsonObject> items, JsonObject request, String... hidden) {
		JsonObject param = request.has("param") ? request.getAsJsonObject("param") : new JsonObject();
		int rows = Math.max(1, integer(param, "rows", 10));
		int page = Math.max(1, integer(param, "page", 1));
		JsonArray result = new JsonArray();
		for (JsonObject item : items.subList(Math.min(items.size(), (page - 1) * rows),
				Math.min(items.size(), page * rows))) {
			JsonObject shown = item.deepCopy();
			for (String key : hidden) {
				shown.remove(key);
			}
			result.add(shown);
		}
		return result;
	}

	private static Map<String, Object> listData(String key, JsonArray page, int total) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("total", total);
		data.put(key, page);
		return data;
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> data = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			data.put((String) pairs[i], pairs[i + 1]);
		}
		return data;
	}

	private String nextId(String collection, String idField) {
		int max = 0;
		for (JsonElement element : db.getAsJsonArray(collection)) {
			String id = str(element.getAsJsonObject(), idField).replaceAll("\\D", "");
			max = Math.max(max, id.isEmpty() ? 0 : Integer.parseInt(id));
		}
		return String.valueOf(max + 1);
	}

	private void ledger(JsonObject owner, int source, String text, double points) {
		JsonObject entry = new JsonObject();
		entry.addProperty("businessId", str(owner, "sId"));
		entry.addProperty("IDX", nextId("ledger", "IDX"));
		entry.addProperty("dCreateTime", format(new Date()));
		entry.addProperty("sSourceText", text);
		entry.addProperty("iSource", source);
		entry.addProperty("dOptionIntegral", points);
		db.getAsJsonArray("ledger").add(entry);
	}

	private void checkCode(String phone, String type, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(phone + "|" + type))) {
			throw new Refusal("验证码错误");
		}
		smsCodes.remove(phone + "|" + type);
	}

	private double available() {
		return merchant.get("CanUseIntegral").getAsDouble();
	}

	/** A whole number of points, at least 1 and at most the available points. */
	private long points(String text) {
		long points;
		try {
			points = Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			throw new Refusal("积分必须是正整数");
		}
		if (points <= 0) {
			throw new Refusal("积分必须是正整数");
		}
		if (points > available()) {
			throw new Refusal("可用积分不足");
		}
		return points;
	}

	private static int activityState(JsonObject promotion) {
		Date now = new Date();
		if (now.before(parse(str(promotion, "dActivityStartTime")))) {
			return 0;
		}
		return now.after(parse(str(promotion, "dActivityEndTime"))) ? 2 : 1;
	}

	// ---------------------------------------------------------------- methods

	private void registerMethods() {
		open.put("business.login", request -> {
			JsonObject found = find("merchants", m -> str(m, "sPhone").equals(str(request, "sPhone")));
			if (found == null || !str(found, "sPwd").equals(str(request, "sPwd"))) {
				throw new Refusal("账号或密码错误");
			}
			return new Answer("登录成功", map("sId", str(found, "sId")));
		});
		open.put("app.validcode", request -> {
			String phone = str(request, "sPhone").trim();
			String type = str(request, "type");
			if (!phone.matches("1\\d{10}") || !Arrays.asList("3", "4", "5").contains(type)) {
				throw new Refusal("手机号或类型不正确");
			}
			boolean known = find("merchants", m -> str(m, "sPhone").equals(phone)) != null;
			if (type.equals("3") == known) {
				throw new Refusal(known ? "该手机号已注册" : "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			smsCodes.put(phone + "|" + type, code);
			System.out.println(phone + " " + type + " " + code);
			return new Answer("验证码已发送", null);
		});
		open.put("home.countydata", request -> new Answer("", db.getAsJsonArray("districts")));
		open.put("business.register", request -> {
			JsonObject info = request.getAsJsonObject("info");
			String phone = str(info, "sPhone");
			checkCode(phone, "3", str(request, "sCode"));
			if (find("merchants", m -> str(m, "sPhone").equals(phone)) != null) {
				throw new Refusal("该手机号已注册");
			}
			JsonObject created = info.deepCopy();
			created.addProperty("sId", nextId("merchants", "sId"));
			created.addProperty("payPwd", "");
			created.addProperty("sStoreLogo", "");
			created.addProperty("CanUseIntegral", 0);
			created.addProperty("FreezeIntegral", 0);
			db.getAsJsonArray("merchants").add(created);
			return new Answer("注册成功，请使用手机号登录", null);
		});
		open.put("business.agreement", request -> new Answer("", map("sContent", str(db, "agreement"))));
		open.put("business.findpwd", request -> {
			String phone = str(request, "sPhone");
			checkCode(phone, "4", str(request, "sCode"));
			JsonObject found = find("merchants", m -> str(m, "sPhone").equals(phone));
			if (found == null) {
				throw new Refusal("该手机号未注册");
			}
			found.addProperty("sPwd", str(request, "sPwd"));
			return new Answer("密码已重置", null);
		});
		open.put("admin.consulting.info", request -> new Answer("", db.getAsJsonObject("consulting")));

		loggedIn.put("business.pwd.edit", request -> {
			if (!str(merchant, "sPwd").equals(str(request, "oldPwd"))) {
				throw new Refusal("原密码错误");
			}
			merchant.addProperty("sPwd", str(request, "newPwd"));
			return new Answer("密码修改成功", map("sId", str(merchant, "sId")));
		});
		loggedIn.put("business.ispaypwd", request -> new Answer("",
				map("bIsPayPwd", !str(merchant, "payPwd").isEmpty())));
		loggedIn.put("business.pay.pwd.edit", request -> {
			boolean set = !str(merchant, "payPwd").isEmpty();
			if (integer(request, "Type", 0) == 1) {
				if (set) {
					throw new Refusal("交易密码已设置");
				}
			} else if (!set || !str(merchant, "payPwd").equals(str(request, "oldPwd"))) {
				throw new Refusal("原交易密码错误");
			}
			merchant.addProperty("payPwd", str(request, "newPwd"));
			return new Answer("交易密码设置成功", null);
		});
		loggedIn.put("business.pay.pwd.find", request -> {
			checkCode(str(merchant, "sPhone"), "5", str(request, "code"));
			merchant.addProperty("payPwd", md5(str(request, "newPwd")));
			return new Answer("交易密码已重置", null);
		});
		loggedIn.put("business.getnumber", request -> new Answer("", map(
				"order", mine("orders", o -> integer(o, "iOrderState", -1) == 1).size(),
				"refund", mine("refunds", r -> integer(r, "iState", -1) == 0).size(),
				"comment", mine("comments", c -> !c.get("handled").getAsBoolean()).size(),
				"msg", mine("messages", m -> !m.get("bIsRead").getAsBoolean()).size())));
		loggedIn.put("business.store.info", request -> {
			List<JsonObject> completed = mine("orders", o -> integer(o, "iOrderState", -1) == 3);
			List<JsonObject> comments = mine("comments", c -> true);
			JsonObject storeInfo = new JsonObject();
			for (String key : new String[] { "sStoreName", "sAddress", "sMainProducts", "sName", "sServicePhone",
					"sStoreLogo" }) {
				storeInfo.addProperty(key, str(merchant, key));
			}
			return new Answer("", map(
					"avgCompositeScores", new DecimalFormat("0.0").format(comments.stream()
							.mapToDouble(c -> c.get("iScore").getAsDouble()).average().orElse(0)),
					"sumGoodsNum", String.valueOf(mine("goods", g -> true).size()),
					"CompleteOrderNum", String.valueOf(completed.size()),
					"CompleteOrderPrice", money(completed.stream().mapToDouble(o -> o.get("dOrderPrice").getAsDouble()).sum()),
					"CustomersNum", String.valueOf(mine("orders", o -> true).stream()
							.map(o -> str(o, "sReceiverPhone")).collect(Collectors.toSet()).size()),
					"StoreInfo", storeInfo));
		});
		loggedIn.put("business.store.info.edit", request -> {
			JsonObject business = request.getAsJsonObject("business");
			for (String key : new String[] { "sStoreLogo", "sName", "sServicePhone" }) {
				if (str(business, key).isEmpty()) {
					throw new Refusal("店铺信息不完整");
				}
				merchant.addProperty(key, str(business, key));
			}
			return new Answer("保存成功", null);
		});
		registerGoodsAndOrders();
		registerPromotionsCommentsMessages();
		registerPoints();
	}

	private void registerGoodsAndOrders() {
		loggedIn.put("business.goods.list", request -> {
			int type = integer(request, "type", -1);
			String keyword = request.has("param") ? str(request.getAsJsonObject("param"), "keyword") : "";
			List<JsonObject> goods = mine("goods", g -> (type == -1 || integer(g, "iShelvesState", 0) == type)
					&& str(g, "sGoodsName").contains(keyword));
			return new Answer("", listData("data", page(goods, request, "businessId"), goods.size()));
		});
		loggedIn.put("business.goods.shelves.state.edit", request -> {
			int state = integer(request, "state", -1);
			if (state != 0 && state != 1) {
				throw new Refusal("状态不正确");
			}
			List<JsonObject> chosen = new ArrayList<>();
			for (String id : str(request, "sGoodsID").split(",")) {
				if (!id.trim().isEmpty()) {
					chosen.add(mineById("goods", "sId", id.trim()));
				}
			}
			if (chosen.isEmpty()) {
				throw new Refusal("请选择商品");
			}
			chosen.forEach(g -> g.addProperty("iShelvesState", state));
			return new Answer(state == 1 ? "上架成功" : "下架成功", null);
		});
		loggedIn.put("business.order.list", request -> {
			int state = integer(request, "iOrderState", -1);
			int sendType = integer(request, "sSendType", -1);
			List<JsonObject> orders = mine("orders", o -> integer(o, "iOrderState", -1) == state
					&& (state != 1 || (sendType == 0) == (integer(o, "iSendType", 0) == 0)));
			JsonArray shown = new JsonArray();
			for (JsonElement element : page(orders, request)) {
				JsonObject order = element.getAsJsonObject();
				JsonObject row = new JsonObject();
				for (String key : new String[] { "sId", "sOrderNo", "iSendType", "dOrderPrice", "sReceiverPhone",
						"dCreatTime", "detail" }) {
					row.add(key, order.get(key));
				}
				shown.add(row);
			}
			return new Answer("", map("total", orders.size(), "data", map("order", shown)));
		});
		open.put("business.get.order.detail", request -> {
			JsonObject order = find("orders", o -> str(o, "sId").equals(str(request, "sId")));
			if (order == null) {
				throw new Refusal("订单不存在");
			}
			JsonObject shown = order.deepCopy();
			JsonArray goods = shown.remove("detail").getAsJsonArray();
			shown.remove("sCDKEY");
			shown.remove("businessId");
			return new Answer("", map("order", shown, "orderDetail", goods));
		});
		open.put("business.order.send.goods", request -> {
			JsonObject order = find("orders", o -> str(o, "sId").equals(str(request, "sId")));
			if (order == null || integer(order, "iSendType", 0) == 0 || integer(order, "iOrderState", -1) != 1) {
				throw new Refusal("该订单不能发货");
			}
			order.addProperty("iOrderState", 2);
			order.addProperty("dDeliveryTime", format(new Date()));
			return new Answer("发货成功", null);
		});
		open.put("business.order.sCDKEY", request -> {
			JsonObject order = find("orders", o -> str(o, "sId").equals(str(request, "sId")));
			if (order == null || integer(order, "iSendType", 0) != 0 || integer(order, "iOrderState", -1) != 1) {
				throw new Refusal("该订单不能确认消费");
			}
			if (!str(order, "sCDKEY").equals(str(request, "sCDKEY").trim())) {
				throw new Refusal("消费码错误");
			}
			order.addProperty("iOrderState", 3);
			order.addProperty("sReceiveTime", format(new Date()));
			return new Answer("确认消费成功", null);
		});
		loggedIn.put("business.refund.order.get.list", request -> {
			int state = integer(request, "iState", -1) == 5 ? 3 : integer(request, "iState", -1);
			List<JsonObject> refunds = mine("refunds", r -> integer(r, "iState", -1) == state);
			return new Answer("", listData("refund", page(refunds, request, "businessId"), refunds.size()));
		});
		loggedIn.put("business.refund.order.edit", request -> {
			JsonObject refund = mineById("refunds", "sId", str(request, "sRefundID"));
			int action = integer(request, "state", -1);
			// state 1 refuses, 2 agrees, 3 completes, 4 returns to pending; each from the states that allow it
			int[][] moves = { { 1, 1, 0, 2 }, { 2, 2, 0 }, { 3, 3, 2 }, { 4, 0, 1, 2 } };
			for (int[] move : moves) {
				if (move[0] == action) {
					for (int i = 2; i < move.length; i++) {
						if (move[i] == integer(refund, "iState", -1)) {
							refund.addProperty("iState", move[1]);
							return new Answer("操作成功", null);
						}
					}
				}
			}
			throw new Refusal("当前状态不能执行此操作");
		});
	}

	private void registerPromotionsCommentsMessages() {
		loggedIn.put("business.salespromotion.get.list", request -> {
			int state = integer(request, "sActivityState", -1);
			String keyword = request.has("param") ? str(request.getAsJsonObject("param"), "keyword") : "";
			String from = str(request, "StartTime");
			String to = str(request, "EndTime");
			List<JsonObject> promotions = mine("promotions", p -> (state == -1 || activityState(p) == state)
					&& str(p, "sGoodsName").contains(keyword)
					&& (from.isEmpty() || !parse(str(p, "dActivityStartTime")).before(parse(from)))
					&& (to.isEmpty() || !parse(str(p, "dActivityEndTime")).after(parse(to))));
			promotions.forEach(p -> p.addProperty("iActivityState", activityState(p)));
			return new Answer("", listData("data", page(promotions, request, "businessId"), promotions.size()));
		});
		loggedIn.put("business.salespromotion.edit.time", request -> {
			JsonObject promotion = mineById("promotions", "sId", str(request, "sId"));
			Date start = parse(str(request, "dStartTime"));
			Date end = parse(str(request, "dEndtime"));
			if (start.after(end)) {
				throw new Refusal("开始时间不能晚于结束时间");
			}
			promotion.addProperty("dActivityStartTime", format(start));
			promotion.addProperty("dActivityEndTime", format(end));
			return new Answer("修改成功", null);
		});
		loggedIn.put("business.comment.get.list", request -> {
			List<JsonObject> comments = mine("comments", c -> !c.get("handled").getAsBoolean());
			return new Answer("", listData("data", page(comments, request, "businessId", "handled", "sReply"),
					comments.size()));
		});
		Function<JsonObject, List<JsonObject>> chosenComments = request -> {
			List<JsonObject> chosen = new ArrayList<>();
			for (String id : new HashSet<>(Arrays.asList(str(request, "sId").split(",")))) {
				if (!id.trim().isEmpty()) {
					chosen.add(mineById("comments", "sId", id.trim()));
				}
			}
			if (chosen.isEmpty()) {
				throw new Refusal("请选择评价");
			}
			return chosen;
		};
		loggedIn.put("business.comment.not.reply", request -> {
			chosenComments.apply(request).forEach(c -> c.addProperty("handled", true));
			return new Answer("操作成功", null);
		});
		loggedIn.put("business.comment.reply", request -> {
			String content = str(request, "sContent").trim();
			if (content.isEmpty()) {
				throw new Refusal("回复内容不能为空");
			}
			for (JsonObject comment : chosenComments.apply(request)) {
				comment.addProperty("handled", true);
				comment.addProperty("sReply", content);
			}
			return new Answer("回复成功", null);
		});
		loggedIn.put("business.message.get.list", request -> {
			List<JsonObject> messages = mine("messages", m -> true);
			messages.sort(Comparator.comparing((JsonObject m) -> str(m, "dCreatTime")).reversed());
			JsonArray shown = page(messages, request, "businessId");
			shown.forEach(m -> m.getAsJsonObject().addProperty("sContent", str(m.getAsJsonObject(), "sContent").replaceAll("<[^>]*>", "")));
			return new Answer("", listData("data", shown, messages.size()));
		});
		loggedIn.put("business.message.get.detail", request -> {
			JsonObject message = mineById("messages", "msgId", str(request, "msgId"));
			message.addProperty("bIsRead", true);
			return new Answer("", map("sContent", str(message, "sContent")));
		});
		loggedIn.put("business.message.delete", request -> {
			JsonObject message = mineById("messages", "msgId", str(request, "msgId"));
			db.getAsJsonArray("messages").remove(message);
			return new Answer("删除成功", null);
		});
	}

	private void registerPoints() {
		loggedIn.put("busniess.integral.get", request -> new Answer("", map(
				"CanUseIntegral", available(), "FreezeIntegral", merchant.get("FreezeIntegral").getAsDouble())));
		loggedIn.put("business.obtain.integral", request -> new Answer("", map("iIntegral", available())));
		loggedIn.put("business.pay.integral.get.list", request -> {
			List<JsonObject> entries = mine("ledger", e -> true);
			entries.sort(Comparator.comparing((JsonObject e) -> str(e, "dCreateTime")).reversed());
			return new Answer("", listData("data", page(entries, request, "businessId"), entries.size()));
		});
		loggedIn.put("business.prepaid.record.get.list", request -> {
			List<JsonObject> recharges = mine("recharges", r -> r.get("paid").getAsBoolean());
			recharges.sort(Comparator.comparing((JsonObject r) -> str(r, "dCreateTime"))
					.thenComparingInt(r -> r.get("IDX").getAsInt()).reversed());
			return new Answer("", listData("data", page(recharges, request, "businessId", "paid"), recharges.size()));
		});
		loggedIn.put("business.withdrawal.integral.get.list", request -> {
			List<JsonObject> withdrawals = mine("withdrawals", w -> true);
			withdrawals.sort(Comparator.comparing((JsonObject w) -> str(w, "dCreatTime"))
					.thenComparingInt(w -> w.get("IDX").getAsInt()).reversed());
			return new Answer("", listData("data", page(withdrawals, request, "businessId"), withdrawals.size()));
		});
		loggedIn.put("business.drawmoney.apply", request -> {
			if (str(merchant, "payPwd").isEmpty() || !str(merchant, "payPwd").equals(str(request, "payPwd"))) {
				throw new Refusal("交易密码错误");
			}
			JsonObject draw = request.getAsJsonObject("draw");
			long points = points(str(draw, "iDrawIntegral"));
			if (str(draw, "sReceiveCarID").isEmpty() || str(draw, "sReceiveName").isEmpty()) {
				throw new Refusal("请填写收款账号和姓名");
			}
			JsonObject withdrawal = new JsonObject();
			withdrawal.addProperty("businessId", str(merchant, "sId"));
			withdrawal.addProperty("IDX", nextId("withdrawals", "IDX"));
			withdrawal.addProperty("sDrawWay", integer(draw, "sDrawWay", 2));
			withdrawal.addProperty("iDrawIntegral", points);
			withdrawal.addProperty("dDrawPrice", money((double) points / POINTS_PER_YUAN));
			withdrawal.addProperty("sReceiveCarID", str(draw, "sReceiveCarID"));
			withdrawal.addProperty("sReceiveName", str(draw, "sReceiveName"));
			withdrawal.addProperty("dCreatTime", format(new Date()));
			withdrawal.addProperty("iState", 0);
			db.getAsJsonArray("withdrawals").add(withdrawal);
			merchant.addProperty("CanUseIntegral", available() - points);
			merchant.addProperty("FreezeIntegral", merchant.get("FreezeIntegral").getAsDouble() + points);
			ledger(merchant, 5, "积分提现", -points);
			return new Answer("提现申请已提交", null);
		});
		loggedIn.put("business.give.member.integral", request -> {
			JsonObject member = find("members", m -> str(m, "sPhone").equals(str(request, "memberPhone")));
			if (member == null) {
				throw new Refusal("该会员不存在");
			}
			long points = points(str(request, "integralNum"));
			member.addProperty("integral", member.get("integral").getAsDouble() + points);
			merchant.addProperty("CanUseIntegral", available() - points);
			ledger(merchant, 7, "赠送会员" + str(member, "sPhone"), -points);
			return new Answer("赠送成功", null);
		});
		loggedIn.put("business.prepaid.record.edit", request -> {
			JsonObject record = request.getAsJsonObject("record");
			double price;
			try {
				price = Double.parseDouble(str(record, "dPrice"));
			} catch (NumberFormatException e) {
				throw new Refusal("充值金额不正确");
			}
			if (price <= 0) {
				throw new Refusal("充值金额不正确");
			}
			int way = integer(record, "iPrepaidWay", 2);
			JsonObject recharge = new JsonObject();
			String id = nextId("recharges", "sId");
			recharge.addProperty("sId", id);
			recharge.addProperty("IDX", id);
			recharge.addProperty("businessId", str(merchant, "sId"));
			recharge.addProperty("sOrderNo", "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id);
			recharge.addProperty("dPrice", price);
			recharge.addProperty("iIntegray", price * POINTS_PER_YUAN);
			recharge.addProperty("iPrepaidWay", way);
			recharge.addProperty("dCreateTime", format(new Date()));
			recharge.addProperty("paid", false);
			db.getAsJsonArray("recharges").add(recharge);
			Map<String, Object> data = map("sId", id);
			JsonObject pay = db.getAsJsonObject("payment");
			if (way == 1) {
				Map<String, String> wx = new LinkedHashMap<>();
				wx.put("appid", str(pay, "wxAppId"));
				wx.put("noncestr", Long.toHexString(random.nextLong()));
				wx.put("package", "Sign=WXPay");
				wx.put("partnerid", str(pay, "wxPartnerId"));
				// A prepay id made up from the order number; a real one is issued by WeChat Pay's
				// unified-order call, which is never made here.
				wx.put("prepayid", "wx" + str(recharge, "sOrderNo"));
				wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
				String sign = md5(wx.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
						.collect(Collectors.joining("&")) + "&key=" + str(pay, "wxKey")).toUpperCase(Locale.ROOT);
				data.put("data", map("appid", wx.get("appid"), "partnerid", wx.get("partnerid"), "prepayid",
						wx.get("prepayid"), "nonceStr", wx.get("noncestr"), "timestamp", wx.get("timestamp"), "sign", sign));
			} else if (way == 0) {
				data.put("data", "partner=\"" + str(pay, "alipayPartner") + "\"&out_trade_no=\"" + str(recharge, "sOrderNo")
						+ "\"&subject=\"积分充值\"&total_fee=\"" + money(price) + "\"&notify_url=\"" + base
						+ "/notify\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"");
				data.put("private_key", alipayPrivateKey);
			} else if (way == 2) {
				// The serial number is the order number's digits, where a real one is issued by
				// UnionPay's server.
				data.put("data", str(recharge, "sOrderNo").replaceAll("\\D", ""));
			}
			return new Answer("下单成功", data);
		});
		loggedIn.put("business.prepaid.result", request -> {
			JsonObject recharge = mineById("recharges", "sId", str(request, "sId"));
			if (!recharge.get("paid").getAsBoolean()) {
				throw new Refusal("充值尚未到账");
			}
			return new Answer("", map("sOrderNo", str(recharge, "sOrderNo"), "dPrice", recharge.get("dPrice").getAsDouble(),
					"Integral", recharge.get("iIntegray").getAsDouble(), "dCurrentIntegral", available()));
		});
	}
}
