/*
 * Stand-in for the app's backend server: its API and in-memory state (accounts, sessions, tokens,
 * guides, cities, services, demands, groups, orders, charges, uploads), loaded from seed.json at
 * each start. Replies follow the app's parsers: "status" 1 ok (fields at the top level, where each
 * parser reads them), 2 unauthorized, 9 group not found, 0 error with "msg".
 */
package stub.backend;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Api {
	static final String SESSION_COOKIE = "JSESSIONID";

	private static final String JSON_TYPE = "application/json;charset=utf-8";
	private static final long CODE_LIFETIME = 10 * 60 * 1000L;
	private static final List<String> CHANNELS = Arrays.asList("wx", "alipay", "upmp", "bfb");

	private final SecureRandom random = new SecureRandom();

	private final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> cities = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> schools = new ArrayList<Map<String, Object>>();
	private final Map<String, Map<String, Object>> services = new LinkedHashMap<String, Map<String, Object>>();
	private final List<Map<String, Object>> demands = new ArrayList<Map<String, Object>>();
	private final Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> orders = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Map<String, Object>> charges = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Map<String, String> imTokens = new HashMap<String, String>();
	private final Map<String, Map<String, Object>> sessions = new HashMap<String, Map<String, Object>>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> uploadTypes = new HashMap<String, String>();
	private List<Object> refundPolicies;
	private Map<String, Object> version;
	private BigDecimal insurancePrice;
	private BigDecimal insuranceAllowance;

	private String host;
	private String newSession;

	@SuppressWarnings("unchecked")
	Api() {
		Map<String, Object> seed = (Map<String, Object>) Json.parse(readSeed());
		for (Object o : (List<Object>) seed.get("users")) {
			Map<String, Object> u = (Map<String, Object>) o;
			users.put(s(u, "userId"), u);
		}
		for (Object o : (List<Object>) seed.get("cities")) cities.add((Map<String, Object>) o);
		for (Object o : (List<Object>) seed.get("schools")) schools.add((Map<String, Object>) o);
		for (Object o : (List<Object>) seed.get("services")) {
			Map<String, Object> sv = (Map<String, Object>) o;
			services.put(s(sv, "serveKey"), sv);
		}
		for (Object o : (List<Object>) seed.get("demands")) demands.add((Map<String, Object>) o);
		for (Object o : (List<Object>) seed.get("groups")) {
			Map<String, Object> g = (Map<String, Object>) o;
			Map<String, Object> members = new LinkedHashMap<String, Object>();
			for (Object mo : (List<Object>) g.get("members")) {
				Map<String, Object> m = (Map<String, Object>) mo;
				members.put(s(m, "userId"), parseTime(s(m, "joinTime")));
			}
			g.put("members", members);
			groups.put(s(g, "groupId"), g);
		}
		Map<String, Object> ins = (Map<String, Object>) seed.get("insurance");
		insurancePrice = new BigDecimal(s(ins, "price"));
		insuranceAllowance = new BigDecimal(s(ins, "allowance"));
		refundPolicies = (List<Object>) seed.get("refundPolicies");
		version = (Map<String, Object>) seed.get("version");
		for (Object o : (List<Object>) seed.get("orders")) {
			Map<String, Object> so = (Map<String, Object>) o;
			Map<String, Object> j = users.get(s(so, "jUserId"));
			Map<String, Object> sv = services.get(s(so, "serveKey"));
			int days = n(so, "daySum");
			Map<String, Object> order = newOrder(s(so, "orderKey"), j, sv, s(so, "dateBegin"),
					addDays(s(so, "dateBegin"), days), days, n(so, "peopleSum"), s(j, "realName"), s(j, "idCard"),
					s(j, "phone"), s(so, "extraMessage"), (List<Object>) so.get("insured"), s(so, "releaseTime"));
			int status = n(so, "status");
			if (status >= 2) markPaid(order, s(so, "releaseTime"));
			if (status == 3) order.put("queryEndReleaseTime", s(so, "releaseTime"));
			order.put("status", status);
			order.put("JToYCommentStatus", n(so, "JToYCommentStatus"));
			order.put("YToJCommentStatus", n(so, "YToJCommentStatus"));
			orders.put(s(order, "orderKey"), order);
		}
	}

	private static String readSeed() {
		ClassLoader cl = Api.class.getClassLoader();
		InputStream in = cl == null ? null : cl.getResourceAsStream("stub/backend/seed.json");
		if (in == null) in = Thread.currentThread().getContextClassLoader().getResourceAsStream("stub/backend/seed.json");
		if (in == null) throw new IllegalStateException("stub/backend/seed.json is not on the class path");
		try {
			String text = new String(BackendServer.readAll(in), StandardCharsets.UTF_8);
			in.close();
			return text;
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- dispatch

	BackendServer.Res handle(BackendServer.Req r) throws Exception {
		host = r.host;
		newSession = null;
		BackendServer.Res res = route(r);
		if (newSession != null && res.setCookie == null) {
			res.setCookie = SESSION_COOKIE + "=" + newSession + "; Path=/; HttpOnly";
		}
		return res;
	}

	private BackendServer.Res route(BackendServer.Req r) throws Exception {
		String p = r.path;
		if (p.startsWith("/upload/")) return upload(p.substring("/upload/".length()));
		if (isImagePath(p)) return image(p);
		String me = accessTokens.get(r.p("accessToken"));
		switch (p) {
			// accounts
			case "/u/userB_sendACode": return sendCode(r, "register");
			case "/u/userB_validateCode": return validateCode(r, "register");
			case "/u/userB_registerA": return register(r);
			case "/u/userB_alogin": return login(r);
			case "/u/userB_sendARefundCode": return sendCode(r, "reset");
			case "/u/userB_validateRefundCode": return validateCode(r, "reset");
			case "/u/userB_refundA": return resetPassword(r);
			case "/u/im_getImToken": return me == null ? unauthorized() : imToken(r, me);
			// users
			case "/u/user_showUSimple": return userSimple(r);
			case "/u/user_showUByUserId": return userDetail(r, me);
			case "/u/user_editInfo": return me == null ? unauthorized() : editInfo(r, me);
			case "/u/fileUpload_uploadImgForAndroid": return uploadImage(r);
			case "/u/user_updateApkVersion": return versionCheck(r);
			// guides, cities, services, demands
			case "/home_webAppHaoke": return guides(null);
			case "/search_guider": return guides(r.p("city"));
			case "/search_getCityInfoForAndroid": return cityInfo(r);
			case "/u/serve_showServeDetail": return serveDetail(r);
			case "/u/serve_showUServeList": return userServes(r);
			case "/u/demand_showUDemList": return userDemands(r);
			case "/u/search_androidServe": return searchServes(r);
			case "/u/search_androidDemand": return searchDemands(r);
			// orders and payment
			case "/u/android_toPlaceOrderShowYUserInfo": return me == null ? unauthorized() : productInfo(r, me);
			case "/u/android_toPlaceOrderShowUserInfo": return me == null ? unauthorized() : contactInfo(me);
			case "/u/android_toPlaceOrderCalculatePrice": return me == null ? unauthorized() : book(r, me, false);
			case "/u/android_placeOrder": return me == null ? unauthorized() : book(r, me, true);
			case "/u/changer_showOrders": return me == null ? unauthorized() : orderList(r, me);
			case "/android_showOrderByKey": return me == null ? unauthorized() : orderDetail(r, me);
			case "/u/changer_aCancelOrder": return me == null ? unauthorized() : cancelOrder(r, me);
			case "/u/changer_aQueryOrder": return me == null ? unauthorized() : tripDone(r, me);
			case "/u/changer_aApplyRefund": return me == null ? unauthorized() : applyRefund(r, me);
			case "/u/changer_aCommentOrder": return me == null ? unauthorized() : comment(r, me);
			case "/u/android_applyPingpp": return me == null ? unauthorized() : charge(r, me);
			// groups
			case "/im/groupInfo.php": return groupInfo(r);
			case "/im/userGroups.php": return userGroups(r);
			case "/im/groupMembers.php": return groupMembers(r);
			case "/im/isInGroup.php": return me == null ? unauthorized() : isInGroup(r, me);
			case "/im/joinGroup.php": return me == null ? unauthorized() : joinGroup(r, me);
			case "/im/quitGroup.php": return me == null ? unauthorized() : quitGroup(r, me);
			case "/im/removeFromGroup.php": return me == null ? unauthorized() : removeFromGroup(r, me);
			// web pages
			case "/html/appbackitems.html": return refundPolicyPage();
			case "/userinfo/cityselect.html": return citySelectPage(r);
			case "/userinfo/schoolselect.html": return schoolSelectPage(r);
			// hooks for the other stand-ins and for tests
			case "/stub/sms": return stubSms(r);
			case "/stub/im_checkToken": return stubCheckImToken(r);
			case "/stub/charge_paid": return stubChargePaid(r);
			default:
				return new BackendServer.Res(404, "text/plain;charset=utf-8",
						("no such path: " + p).getBytes(StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- replies

	private static BackendServer.Res json(Map<String, Object> m) {
		return new BackendServer.Res(200, JSON_TYPE, Json.write(m).getBytes(StandardCharsets.UTF_8));
	}

	private static BackendServer.Res reply(int status, Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return json(m);
	}

	private static BackendServer.Res ok(Object... kv) {
		return reply(1, kv);
	}

	private static BackendServer.Res err(String msg) {
		return reply(0, "msg", msg);
	}

	private static BackendServer.Res unauthorized() {
		return reply(2, "msg", "请先登录");
	}

	// ---------------------------------------------------------------- small helpers

	static String s(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : v.toString();
	}

	static int n(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		if (v instanceof Number) return ((Number) v).intValue();
		return v == null || v.toString().isEmpty() ? 0 : Integer.parseInt(v.toString());
	}

	static boolean b(Map<String, Object> m, String k) {
		return Boolean.TRUE.equals(m.get(k));
	}

	private static int parseInt(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** A picture reference from the seed is a name served at /img/NAME.png; a full URL stays. */
	private String img(String ref) {
		if (ref == null || ref.isEmpty() || ref.contains("://")) return ref == null ? "" : ref;
		return "http://" + host + "/img/" + ref + ".png";
	}

	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	}

	private static SimpleDateFormat timeFormat() {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA);
	}

	private static String now() {
		return timeFormat().format(new Date());
	}

	private static long parseTime(String t) {
		try {
			return timeFormat().parse(t).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException("bad time in seed: " + t);
		}
	}

	private static Date parseDate(String d) {
		try {
			SimpleDateFormat f = dateFormat();
			f.setLenient(false);
			return f.parse(d);
		} catch (ParseException e) {
			return null;
		}
	}

	private static String addDays(String date, int days) {
		Date d = parseDate(date);
		return dateFormat().format(new Date(d.getTime() + days * 24L * 3600 * 1000));
	}

	private static String normCity(String c) {
		c = c == null ? "" : c.trim();
		return c.endsWith("市") ? c.substring(0, c.length() - 1) : c;
	}

	private Map<String, Object> userByPhone(String phone) {
		for (Map<String, Object> u : users.values()) {
			if (phone.equals(s(u, "phone"))) return u;
		}
		return null;
	}

	private Map<String, Object> productOf(String guideId) {
		for (Map<String, Object> sv : services.values()) {
			if (guideId.equals(s(sv, "userId"))) return sv;
		}
		return null;
	}

	private Map<String, Object> cityNamed(String name) {
		for (Map<String, Object> c : cities) {
			if (normCity(s(c, "cityName")).equals(normCity(name))) return c;
		}
		return null;
	}

	// ---------------------------------------------------------------- accounts

	private BackendServer.Res sendCode(BackendServer.Req r, String purpose) {
		String phone = r.p("telephone").trim();
		if (!phone.matches("1[3578]\\d{9}")) return err("请输入正确格式的手机号码");
		Map<String, Object> u = userByPhone(phone);
		if (purpose.equals("register") && u != null) return err("该手机号已注册");
		if (purpose.equals("reset") && u == null) return err("该手机号尚未注册");
		Map<String, Object> session = sessions.get(r.session);
		if (session == null) {
			newSession = hex(16);
			session = new HashMap<String, Object>();
			sessions.put(newSession, session);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		session.clear();
		session.put("purpose", purpose);
		session.put("phone", phone);
		session.put("code", code);
		session.put("sentAt", System.currentTimeMillis());
		session.put("verified", Boolean.FALSE);
		BackendServer.smsSent(phone, code);
		return ok();
	}

	private BackendServer.Res validateCode(BackendServer.Req r, String purpose) {
		Map<String, Object> session = sessions.get(r.session);
		if (session == null || !purpose.equals(session.get("purpose"))) return err("请先获取验证码");
		if (System.currentTimeMillis() - (Long) session.get("sentAt") > CODE_LIFETIME) {
			return err("验证码已过期，请重新获取");
		}
		if (!r.p("code").trim().equals(session.get("code"))) return err("验证码错误");
		session.put("verified", Boolean.TRUE);
		return ok();
	}

	/** The session's phone once its code was verified for purpose, else null. */
	private String verifiedPhone(BackendServer.Req r, String purpose) {
		Map<String, Object> session = sessions.get(r.session);
		if (session == null || !purpose.equals(session.get("purpose")) || !b(session, "verified")) return null;
		return (String) session.get("phone");
	}

	private BackendServer.Res account(Map<String, Object> u) {
		String userId = s(u, "userId");
		String token = null;
		for (Map.Entry<String, String> e : accessTokens.entrySet()) {
			if (e.getValue().equals(userId)) token = e.getKey();
		}
		// One access token per user for the server's life.
		if (token == null) {
			token = "at" + hex(16);
			accessTokens.put(token, userId);
		}
		return ok("userId", userId, "accessToken", token, "imToken", issueImToken(userId));
	}

	private String issueImToken(String userId) {
		String t = "im" + hex(20);
		imTokens.put(t, userId);
		return t;
	}

	private BackendServer.Res register(BackendServer.Req r) {
		String phone = verifiedPhone(r, "register");
		if (phone == null) return err("请先验证手机号");
		String password = r.p("password");
		if (password.length() < 6) return err("密码长度不得少于6位");
		if (userByPhone(phone) != null) return err("该手机号已注册");
		long max = 10000;
		for (String id : users.keySet()) {
			try {
				max = Math.max(max, Long.parseLong(id));
			} catch (NumberFormatException ignored) {
				// not a numeric id
			}
		}
		String userId = Long.toString(max + 1);
		Map<String, Object> u = map("userId", userId, "realName", "", "nickname", "用户" + phone.substring(7),
				"phone", phone, "age", 0, "level", 1, "sex", 0, "country", "中国", "headPicture", "head_" + userId,
				"city", "", "province", "", "profession", "", "school", "", "education", "", "isGuider", false,
				"language", "", "reputation", 0, "birthday", "", "receiveRatio", 0, "idCard", "", "email", "",
				"description", "", "signature", "", "password", password, "homePagePic", "home_" + userId,
				"isRealname", false, "studentAuth", false, "guiderAuth", false, "haokeInfo", new ArrayList<Object>());
		users.put(userId, u);
		sessions.remove(r.session);
		return account(u);
	}

	private BackendServer.Res login(BackendServer.Req r) {
		Map<String, Object> u = userByPhone(r.p("username").trim());
		if (u == null || !s(u, "password").equals(r.p("password"))) return err("用户名或密码错误");
		return account(u);
	}

	private BackendServer.Res resetPassword(BackendServer.Req r) {
		String phone = verifiedPhone(r, "reset");
		if (phone == null) return err("请先验证手机号");
		String password = r.p("password");
		if (password.length() < 6) return err("密码长度不得少于6位");
		Map<String, Object> u = userByPhone(phone);
		if (u == null) return err("该手机号尚未注册");
		u.put("password", password);
		sessions.remove(r.session);
		return account(u);
	}

	private BackendServer.Res imToken(BackendServer.Req r, String me) {
		String userId = r.p("userId");
		if (!userId.isEmpty() && !userId.equals(me)) return err("用户不匹配");
		return ok("imToken", issueImToken(me));
	}

	// ---------------------------------------------------------------- users

	private Map<String, Object> profile(Map<String, Object> u) {
		return map("userId", s(u, "userId"), "nickname", s(u, "nickname"), "realName", s(u, "realName"),
				"headPicture", img(s(u, "headPicture")), "homePagePic", img(s(u, "homePagePic")),
				"signature", s(u, "signature"));
	}

	private BackendServer.Res userSimple(BackendServer.Req r) {
		Map<String, Object> u = users.get(r.p("userId"));
		if (u == null) return err("用户不存在");
		return ok("su", Collections.singletonList(profile(u)));
	}

	private BackendServer.Res userDetail(BackendServer.Req r, String me) {
		Map<String, Object> u = users.get(r.p("userId"));
		if (u == null) return err("用户不存在");
		boolean self = s(u, "userId").equals(me);
		Map<String, Object> d = map("userId", s(u, "userId"), "realName", s(u, "realName"),
				"nickname", s(u, "nickname"), "phone", self ? s(u, "phone") : "", "age", n(u, "age"),
				"level", n(u, "level"), "sex", n(u, "sex"), "country", s(u, "country"),
				"headPicture", img(s(u, "headPicture")), "city", s(u, "city"), "province", s(u, "province"),
				"profession", s(u, "profession"), "school", s(u, "school"), "education", s(u, "education"),
				"isGuider", b(u, "isGuider"), "language", s(u, "language"), "reputation", n(u, "reputation"),
				"birthday", s(u, "birthday"), "receiveRatio", n(u, "receiveRatio"),
				"idCard", self ? s(u, "idCard") : "", "email", self ? s(u, "email") : "",
				"description", s(u, "description"), "signature", s(u, "signature"));
		List<Object> info = new ArrayList<Object>();
		for (Object o : (List<?>) u.get("haokeInfo")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> c = (Map<String, Object>) o;
			int type = n(c, "contentType");
			info.add(map("userId", s(u, "userId"), "contentType", type,
					"subContent", type == 1 ? img(s(c, "subContent")) : s(c, "subContent")));
		}
		return ok("u", d, "haokeInfo", info, "isRealname", b(u, "isRealname"), "studentAuth", b(u, "studentAuth"),
				"guiderAuth", b(u, "guiderAuth"), "authPhoto", img(s(u, "homePagePic")));
	}

	private BackendServer.Res editInfo(BackendServer.Req r, String me) {
		String nickname = r.p("nickname").trim();
		if (nickname.isEmpty()) return err("昵称不能为空");
		if (nickname.length() > 20) return err("昵称不能超过20个字");
		String sex = r.p("sex");
		if (!sex.equals("0") && !sex.equals("1")) return err("性别不正确");
		Map<String, Object> u = users.get(me);
		u.put("nickname", nickname);
		u.put("sex", Integer.parseInt(sex));
		u.put("description", r.p("desc"));
		if (!r.p("headPic").isEmpty()) u.put("headPicture", r.p("headPic"));
		return ok();
	}

	private BackendServer.Res versionCheck(BackendServer.Req r) {
		long sent;
		try {
			sent = Long.parseLong(r.p("versionCode").trim());
		} catch (NumberFormatException e) {
			return err("版本号不正确");
		}
		if (((Number) version.get("versionCode")).longValue() <= sent) return err("none");
		return ok("versionCode", version.get("versionCode"), "versionName", s(version, "versionName"),
				"downloadUrl", "http://" + host + "/download/" + s(version, "file"), "updateLog", s(version, "updateLog"));
	}

	// ---------------------------------------------------------------- uploads and images

	private BackendServer.Res uploadImage(BackendServer.Req r) {
		if (!"POST".equals(r.method)) return err("请使用POST上传图片");
		String ct = r.contentType == null ? "" : r.contentType;
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
		if (!ct.toLowerCase().startsWith("multipart/form-data") || !bm.find()) return err("请以multipart/form-data上传图片");
		byte[] body = r.body;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = null;
		String fileName = "";
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headerEnd = indexOf(body, blank, start);
			if (headerEnd < 0 || headerEnd > next) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int from = headerEnd + 4;
			int to = Math.max(from, next - 2);
			Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (nm.find() && nm.group(1).equals("uploadFile")) {
				data = Arrays.copyOfRange(body, from, to);
				Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				if (fm.find()) fileName = fm.group(1);
			}
			pos = next;
		}
		if (data == null || data.length == 0) return err("没有收到图片");
		String type = sniff(data);
		String ext = type == null ? "" : type.substring(type.indexOf('/') + 1).replace("jpeg", "jpg");
		if (type == null) {
			// not a picture format it knows: kept and served back as sent, under the file's own extension
			type = "application/octet-stream";
			int dot = fileName.lastIndexOf('.');
			ext = dot >= 0 && fileName.substring(dot + 1).matches("[A-Za-z0-9]{1,5}") ? fileName.substring(dot + 1) : "bin";
		}
		String name = "up" + (uploads.size() + 1) + "_" + hex(4) + "." + ext;
		uploads.put(name, data);
		uploadTypes.put(name, type);
		System.out.println("[stub backend] upload " + fileName + " (" + data.length + " bytes) -> " + name);
		return ok("url", "http://" + host + "/upload/" + name);
	}

	private static String sniff(byte[] d) {
		if (d.length >= 8 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') return "image/png";
		if (d.length >= 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8) return "image/jpeg";
		if (d.length >= 6 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') return "image/gif";
		if (d.length >= 12 && d[0] == 'R' && d[1] == 'I' && d[2] == 'F' && d[3] == 'F' && d[8] == 'W'
				&& d[9] == 'E' && d[10] == 'B' && d[11] == 'P') return "image/webp";
		if (d.length >= 2 && d[0] == 'B' && d[1] == 'M') return "image/bmp";
		return null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int k = from; k <= hay.length - needle.length; k++) {
			for (int m = 0; m < needle.length; m++) {
				if (hay[k + m] != needle[m]) continue outer;
			}
			return k;
		}
		return -1;
	}

	private BackendServer.Res upload(String rest) {
		int at = rest.indexOf('@');
		String name = at >= 0 ? rest.substring(0, at) : rest;
		byte[] data = uploads.get(name);
		if (data == null) return new BackendServer.Res(404, "text/plain", "no such upload".getBytes(StandardCharsets.UTF_8));
		return new BackendServer.Res(200, uploadTypes.get(name), data);
	}

	private static boolean isImagePath(String p) {
		int at = p.indexOf('@');
		String base = (at >= 0 ? p.substring(0, at) : p).toLowerCase();
		return p.startsWith("/img/") || base.endsWith(".png");
	}

	/** NAME.png[@1e_1c_<w>w_<h>h]: a solid picture of NAME's colour at the asked size. */
	private static BackendServer.Res image(String p) {
		int at = p.indexOf('@');
		String base = at >= 0 ? p.substring(0, at) : p;
		String spec = at >= 0 ? p.substring(at + 1) : "";
		String name = base.substring(base.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		int w = 160, h = 120;
		Matcher wm = Pattern.compile("(\\d+)w").matcher(spec);
		Matcher hm = Pattern.compile("(\\d+)h").matcher(spec);
		boolean hasW = wm.find(), hasH = hm.find();
		if (hasW) w = Integer.parseInt(wm.group(1));
		if (hasH) h = Integer.parseInt(hm.group(1));
		else if (hasW) h = w * 3 / 4;
		w = Math.max(1, Math.min(1024, w));
		h = Math.max(1, Math.min(1024, h));
		return new BackendServer.Res(200, "image/png", Png.solid(w, h, Png.colorOf(name)));
	}

	// ---------------------------------------------------------------- guides, cities, services, demands

	private BackendServer.Res guides(String city) {
		List<Object> hks = new ArrayList<Object>();
		for (Map<String, Object> u : users.values()) {
			if (!b(u, "isGuider")) continue;
			if (city != null && !normCity(s(u, "city")).equals(normCity(city))) continue;
			hks.add(map("userId", s(u, "userId"), "city", s(u, "city")));
		}
		return ok("hks", hks);
	}

	private BackendServer.Res cityInfo(BackendServer.Req r) {
		Map<String, Object> c = cityNamed(r.p("cityName"));
		if (c == null) return err("暂无" + r.p("cityName") + "的城市信息");
		return ok("city", map("cityPic", img(s(c, "cityPic")), "cityName", s(c, "cityName")));
	}

	private Map<String, Object> serviceInfo(Map<String, Object> sv) {
		return map("userId", s(sv, "userId"), "serveKey", s(sv, "serveKey"), "title", s(sv, "title"),
				"picHome", img(s(sv, "picHome")));
	}

	private Map<String, Object> demand(Map<String, Object> d) {
		return map("userId", s(d, "userId"), "id", s(d, "id"), "city", s(d, "city"), "beginDate", s(d, "beginDate"),
				"endDate", s(d, "endDate"), "daySum", n(d, "daySum"), "descption", s(d, "descption"),
				"peopleSum", s(d, "peopleSum"), "releaseTime", s(d, "releaseTime"));
	}

	private BackendServer.Res serveDetail(BackendServer.Req r) {
		Map<String, Object> sv = services.get(r.p("serveKey"));
		if (sv == null) return err("服务不存在");
		List<Object> points = new ArrayList<Object>();
		for (Object o : (List<?>) sv.get("viewpoints")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> v = (Map<String, Object>) o;
			int type = n(v, "viewType");
			points.add(map("dayNumber", n(v, "dayNumber"), "sequence", n(v, "sequence"), "viewType", type,
					"viewDesc", type == 0 ? s(v, "viewDesc") : img(s(v, "viewDesc"))));
		}
		return ok("serve", map("userId", s(sv, "userId"), "title", s(sv, "title"), "city", s(sv, "city"),
				"pictureHome", img(s(sv, "picHome")), "daySum", s(sv, "daySum")), "serveViewpoints", points);
	}

	private BackendServer.Res userServes(BackendServer.Req r) {
		String userId = r.p("userId");
		if (!users.containsKey(userId)) return err("用户不存在");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> sv : services.values()) {
			if (userId.equals(s(sv, "userId"))) list.add(serviceInfo(sv));
		}
		return ok("serves", list);
	}

	private BackendServer.Res userDemands(BackendServer.Req r) {
		String userId = r.p("userId");
		if (!users.containsKey(userId)) return err("用户不存在");
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> d : demands) {
			if (userId.equals(s(d, "userId"))) list.add(demand(d));
		}
		return ok("demands", list);
	}

	private static boolean cityMatches(String city, String query) {
		String q = normCity(query);
		return q.isEmpty() || normCity(city).contains(q);
	}

	private BackendServer.Res searchServes(BackendServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> sv : services.values()) {
			if (cityMatches(s(sv, "city"), r.p("city"))) list.add(serviceInfo(sv));
		}
		return ok("serves", list);
	}

	private BackendServer.Res searchDemands(BackendServer.Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> d : demands) {
			if (cityMatches(s(d, "city"), r.p("city"))) list.add(demand(d));
		}
		return ok("demands", list);
	}

	// ---------------------------------------------------------------- orders

	/** The bookable product of a guide, or an error message. */
	private Object bookable(String guideId, String me) {
		Map<String, Object> guide = users.get(guideId);
		if (guide == null || !b(guide, "isGuider")) return "该用户不是好客，不能预订";
		Map<String, Object> sv = productOf(guideId);
		if (sv == null) return "该好客暂无可预订的服务";
		if (guideId.equals(me)) return "不能预订自己的服务";
		return sv;
	}

	private BackendServer.Res productInfo(BackendServer.Req r, String me) {
		Object b = bookable(r.p("yUserId"), me);
		if (b instanceof String) return err((String) b);
		@SuppressWarnings("unchecked")
		Map<String, Object> sv = (Map<String, Object>) b;
		return ok("dateBegin", s(sv, "dateBegin"), "dateEnd", s(sv, "dateEnd"), "daySum", n(sv, "daySum"),
				"price", s(sv, "price"), "peopleMax", n(sv, "peopleMax"), "title", s(sv, "title"),
				"picHome", img(s(sv, "picHome")));
	}

	private BackendServer.Res contactInfo(String me) {
		Map<String, Object> u = users.get(me);
		return ok("realName", s(u, "realName"), "idCard", s(u, "idCard"), "telephone", s(u, "phone"));
	}

	private static String money(BigDecimal v) {
		return v.signum() == 0 ? "0" : v.stripTrailingZeros().toPlainString();
	}

	/** Prices or places an order once the guide's product is bookable and people and days fit it. */
	private BackendServer.Res book(BackendServer.Req r, String me, boolean place) {
		Object b = bookable(r.p("yUserId"), me);
		if (b instanceof String) return err((String) b);
		@SuppressWarnings("unchecked")
		Map<String, Object> sv = (Map<String, Object>) b;
		int people = parseInt(r.p("peopleSum"));
		int days = parseInt(r.p("daySum"));
		if (people < 1 || people > n(sv, "peopleMax")) return err("出游人数应在1到" + n(sv, "peopleMax") + "人之间");
		if (days < 1 || days > n(sv, "daySum")) return err("出游天数应在1到" + n(sv, "daySum") + "天之间");
		return place ? placeOrder(r, me, sv, people, days) : calculatePrice(r, sv, people, days);
	}

	private BackendServer.Res calculatePrice(BackendServer.Req r, Map<String, Object> sv, int people, int days) {
		int insured = "1".equals(r.p("isInsurance")) ? people : 0;
		BigDecimal price = new BigDecimal(s(sv, "price"));
		BigDecimal serveSum = price.multiply(BigDecimal.valueOf((long) people * days));
		BigDecimal insSum = insurancePrice.multiply(BigDecimal.valueOf(insured));
		BigDecimal allowance = insured > 0 ? insuranceAllowance.min(insSum) : BigDecimal.ZERO;
		BigDecimal preferential = BigDecimal.valueOf(n(sv, "preferential"));
		BigDecimal total = serveSum.add(insSum).subtract(allowance).subtract(preferential).max(BigDecimal.ZERO);
		StringBuilder text = new StringBuilder();
		text.append(s(sv, "title")).append("\n");
		text.append("服务费：").append(money(price)).append("元/天 × ").append(people).append("人 × ")
				.append(days).append("天 = ").append(money(serveSum)).append("元\n");
		if (insured > 0) {
			text.append("保险：").append(money(insurancePrice)).append("元 × ").append(insured).append("人 = ")
					.append(money(insSum)).append("元\n");
			if (allowance.signum() > 0) text.append("保险补贴：-").append(money(allowance)).append("元\n");
		}
		if (preferential.signum() > 0) text.append("官方补贴：-").append(money(preferential)).append("元\n");
		text.append("总价：").append(money(total)).append("元");
		return ok("priceInfo", text.toString());
	}

	/** Builds an order with every OrderInfo field, its prices computed from the product. */
	private Map<String, Object> newOrder(String key, Map<String, Object> j, Map<String, Object> sv, String dateBegin,
			String dateEnd, int days, int people, String realName, String idCard, String phone, String extra,
			List<Object> insured, String releaseTime) {
		Map<String, Object> city = cityNamed(s(sv, "city"));
		BigDecimal price = new BigDecimal(s(sv, "price"));
		BigDecimal serveSum = price.multiply(BigDecimal.valueOf((long) people * days));
		BigDecimal insSum = insurancePrice.multiply(BigDecimal.valueOf(insured.size()));
		BigDecimal allowance = insured.isEmpty() ? BigDecimal.ZERO : insuranceAllowance.min(insSum);
		int preferential = n(sv, "preferential");
		BigDecimal total = serveSum.add(insSum).subtract(allowance).subtract(BigDecimal.valueOf(preferential))
				.max(BigDecimal.ZERO);
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("orderKey", key);
		o.put("orderServeTitle", s(sv, "title"));
		o.put("orderServePrice", s(sv, "price"));
		o.put("orderServePichome", s(sv, "picHome"));
		o.put("status", 1);
		o.put("JUserId", s(j, "userId"));
		o.put("YUserId", s(sv, "userId"));
		o.put("dateBegin", dateBegin + "T00:00:00");
		o.put("peopleSum", people);
		o.put("orderServePolicy", n(sv, "policy"));
		o.put("serveDetailId", s(sv, "serveKey"));
		o.put("orderDetailId", key + "-1");
		o.put("serveKey", s(sv, "serveKey"));
		o.put("isValid", 1);
		o.put("servePreferential", preferential);
		o.put("priceSum", money(total));
		o.put("insuranceMasterPrice", money(allowance));
		o.put("insurancePrice", money(insurancePrice));
		o.put("insurancePriceSum", money(insSum));
		o.put("isInsurance", insured.isEmpty() ? 0 : 1);
		o.put("canceledReason", "");
		o.put("canceledReleaseTime", "");
		o.put("releaseTime", releaseTime);
		o.put("JRefundStatus", 0);
		o.put("YCancelStatus", 0);
		o.put("JRefundReleaseTime", "");
		o.put("JPaymentStatus", 0);
		o.put("city", s(sv, "city"));
		o.put("province", s(city, "province"));
		o.put("dateEnd", dateEnd + "T00:00:00");
		o.put("orderServeDaySum", days);
		o.put("extraMessage", extra);
		o.put("JRealName", realName);
		o.put("JPhone", phone);
		o.put("JIdCard", idCard);
		o.put("serveExtraId", "");
		o.put("JToYCommentStatus", 0);
		o.put("YToJCommentStatus", 0);
		o.put("YCancelOrderReleaseTime", "");
		o.put("JCancelIsValid", 0);
		o.put("alipayIsValid", 0);
		o.put("alipayReleaseTime", "");
		o.put("YCancelOrderIsValid", 0);
		o.put("YQueryOrderIsValid", 0);
		o.put("YQueryOrderTime", "");
		o.put("JRefundValid", 0);
		o.put("JQueryEndIsValid", 0);
		o.put("queryEndReleaseTime", "");
		o.put("county", "");
		o.put("_insured", insured);
		o.put("_comments", new ArrayList<Object>());
		return o;
	}

	private static void markPaid(Map<String, Object> o, String when) {
		o.put("status", 2);
		o.put("JPaymentStatus", 1);
		o.put("alipayIsValid", 1);
		o.put("alipayReleaseTime", when);
	}

	/** The action flags follow the status: cancel/refund/trip done only while paid and no refund runs. */
	private static void refreshFlags(Map<String, Object> o) {
		int status = n(o, "status");
		int refund = n(o, "JRefundStatus");
		boolean refundOpen = refund == 1 || refund == 2;
		o.put("isValid", status == 0 ? 0 : 1);
		o.put("JCancelIsValid", (status == 1 || status == 2) && !refundOpen ? 1 : 0);
		o.put("JRefundValid", status == 2 && !refundOpen ? 1 : 0);
		o.put("JQueryEndIsValid", status == 2 && !refundOpen ? 1 : 0);
	}

	private Map<String, Object> orderInfo(Map<String, Object> o) {
		refreshFlags(o);
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : o.entrySet()) {
			if (!e.getKey().startsWith("_")) out.put(e.getKey(), e.getValue());
		}
		out.put("orderServePichome", img(s(o, "orderServePichome")));
		return out;
	}

	private BackendServer.Res placeOrder(BackendServer.Req r, String me, Map<String, Object> sv, int people, int days) {
		Date start = parseDate(r.p("dateStart"));
		if (start == null) return err("出发日期不正确");
		String today = dateFormat().format(new Date());
		String startText = dateFormat().format(start);
		if (startText.compareTo(today) < 0) return err("出发日期不能早于今天");
		if (startText.compareTo(s(sv, "dateBegin")) < 0 || startText.compareTo(s(sv, "dateEnd")) > 0) {
			return err("出发日期不在服务时间（" + s(sv, "dateBegin") + "至" + s(sv, "dateEnd") + "）内");
		}
		String realName = r.p("realName").trim();
		String idCard = r.p("idCard").trim();
		String phone = r.p("telephone").trim();
		if (realName.isEmpty() || idCard.isEmpty() || phone.isEmpty()) return err("请填写完整的联系人信息");
		List<Object> insured = new ArrayList<Object>();
		String ins = r.p("insuranceUsers").trim();
		if (!ins.isEmpty()) {
			Object parsed;
			try {
				parsed = Json.parse(ins);
			} catch (RuntimeException e) {
				return err("投保人信息格式不正确");
			}
			if (!(parsed instanceof List)) return err("投保人信息格式不正确");
			for (Object o : (List<?>) parsed) {
				if (!(o instanceof Map)) return err("投保人信息格式不正确");
				@SuppressWarnings("unchecked")
				Map<String, Object> p = (Map<String, Object>) o;
				if (s(p, "userName").trim().isEmpty() || s(p, "idCard").trim().isEmpty()) {
					return err("请填写完整的投保人信息");
				}
				insured.add(map("userName", s(p, "userName"), "phone", s(p, "phone"), "idCard", s(p, "idCard")));
			}
			if (insured.size() > people) return err("投保人数不能超过出游人数");
		}
		String prefix = "O" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
		int seq = orders.size() + 1;
		while (orders.containsKey(prefix + String.format("%04d", seq))) seq++;
		String key = prefix + String.format("%04d", seq);
		Map<String, Object> order = newOrder(key, users.get(me), sv, startText, addDays(startText, days),
				days, people, realName, idCard, phone, r.p("orderExtraInfo"), insured, now());
		orders.put(key, order);
		return ok("orderKey", key);
	}

	private BackendServer.Res orderList(BackendServer.Req r, String me) {
		String type = r.p("orderType");
		if (!type.equals("0") && !type.equals("1")) return err("订单类型不正确");
		String side = type.equals("0") ? "JUserId" : "YUserId";
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> o : orders.values()) {
			if (!me.equals(s(o, side))) continue;
			refreshFlags(o);
			list.add(0, map("orderKey", s(o, "orderKey"), "status", n(o, "status"), "yUserId", s(o, "YUserId"),
					"serveKey", s(o, "serveKey"), "dateBegin", s(o, "dateBegin"),
					"jRefundStatus", n(o, "JRefundStatus"), "jToYCommentStatus", n(o, "JToYCommentStatus"),
					"yToJCommentStatus", n(o, "YToJCommentStatus"), "jRefundValid", n(o, "JRefundValid"),
					"jCancelIsValid", n(o, "JCancelIsValid"), "jQueryEndIsValid", n(o, "JQueryEndIsValid"),
					"orderServeTitle", s(o, "orderServeTitle"), "orderServePichome", img(s(o, "orderServePichome")),
					"priceSum", s(o, "priceSum"), "releaseTime", s(o, "releaseTime")));
		}
		return ok("orders", list);
	}

	/** The order the request names if me is on one of its sides, else an error reply. */
	private Object ownOrder(BackendServer.Req r, String me) {
		Map<String, Object> o = orders.get(r.p("orderKey"));
		if (o == null) return err("订单不存在");
		if (!me.equals(s(o, "JUserId")) && !me.equals(s(o, "YUserId"))) return err("这不是您的订单");
		return o;
	}

	/** Like ownOrder, for actions only the traveller (who placed the order) may take. */
	@SuppressWarnings("unchecked")
	private Object travellerOrder(BackendServer.Req r, String me) {
		Object x = ownOrder(r, me);
		if (x instanceof BackendServer.Res) return x;
		if (!me.equals(s((Map<String, Object>) x, "JUserId"))) return err("只有下单的暇客可以执行此操作");
		return x;
	}

	@SuppressWarnings("unchecked")
	private BackendServer.Res orderDetail(BackendServer.Req r, String me) {
		Object x = ownOrder(r, me);
		if (x instanceof BackendServer.Res) return (BackendServer.Res) x;
		Map<String, Object> o = (Map<String, Object>) x;
		Map<String, Object> y = users.get(s(o, "YUserId"));
		return ok("order", orderInfo(o), "yUser",
				map("realName", s(y, "realName"), "phone", s(y, "phone"), "idCard", s(y, "idCard")));
	}

	@SuppressWarnings("unchecked")
	private BackendServer.Res cancelOrder(BackendServer.Req r, String me) {
		Object x = travellerOrder(r, me);
		if (x instanceof BackendServer.Res) return (BackendServer.Res) x;
		Map<String, Object> o = (Map<String, Object>) x;
		refreshFlags(o);
		if (n(o, "status") == 0) return err("订单已取消");
		if (n(o, "status") == 3) return err("订单已完成，不能取消");
		if (n(o, "JCancelIsValid") != 1) return err("退款处理中，不能取消订单");
		o.put("status", 0);
		o.put("canceledReason", "暇客取消");
		o.put("canceledReleaseTime", now());
		refreshFlags(o);
		return ok();
	}

	@SuppressWarnings("unchecked")
	private BackendServer.Res tripDone(BackendServer.Req r, String me) {
		Object x = travellerOrder(r, me);
		if (x instanceof BackendServer.Res) return (BackendServer.Res) x;
		Map<String, Object> o = (Map<String, Object>) x;
		refreshFlags(o);
		int status = n(o, "status");
		if (status == 0) return err("订单已取消");
		if (status == 1) return err("订单尚未支付");
		if (status == 3) return err("订单已完成");
		if (n(o, "JQueryEndIsValid") != 1) return err("退款处理中，不能确认完成");
		o.put("status", 3);
		o.put("queryEndReleaseTime", now());
		refreshFlags(o);
		return ok();
	}

	@SuppressWarnings("unchecked")
	private BackendServer.Res applyRefund(BackendServer.Req r, String me) {
		Object x = travellerOrder(r, me);
		if (x instanceof BackendServer.Res) return (BackendServer.Res) x;
		Map<String, Object> o = (Map<String, Object>) x;
		if (r.p("refundType").trim().isEmpty()) return err("请选择退款原因");
		refreshFlags(o);
		if (n(o, "status") != 2) return err("只有已支付未完成的订单可以申请退款");
		if (n(o, "JRefundValid") != 1) return err("退款申请已提交，请等待审核");
		o.put("JRefundStatus", 1);
		o.put("JRefundReleaseTime", now());
		o.put("_refundType", r.p("refundType"));
		o.put("_refundDetail", r.p("refundDetail"));
		refreshFlags(o);
		return ok();
	}

	@SuppressWarnings("unchecked")
	private BackendServer.Res comment(BackendServer.Req r, String me) {
		Object x = ownOrder(r, me);
		if (x instanceof BackendServer.Res) return (BackendServer.Res) x;
		Map<String, Object> o = (Map<String, Object>) x;
		String type = r.p("commentType");
		String flag;
		if (type.equals("visitor")) {
			if (!me.equals(s(o, "JUserId"))) return err("只有下单的暇客可以评价好客");
			flag = "JToYCommentStatus";
		} else if (type.equals("guider")) {
			if (!me.equals(s(o, "YUserId"))) return err("只有接待的好客可以评价暇客");
			flag = "YToJCommentStatus";
		} else {
			return err("评论类型不正确");
		}
		if (n(o, "status") != 3) return err("订单完成后才能评价");
		if (n(o, flag) != 0) return err("您已评价过该订单");
		int score = parseInt(r.p("score"));
		if (score < 0 || score > 10) return err("评分不正确");
		o.put(flag, 1);
		((List<Object>) o.get("_comments")).add(map("commentType", type, "userId", me, "score", score,
				"content", r.p("content"), "releaseTime", now()));
		if (type.equals("visitor")) {
			// the guide's reputation is the average of the travellers' scores
			int sum = 0, count = 0;
			for (Map<String, Object> other : orders.values()) {
				if (!s(other, "YUserId").equals(s(o, "YUserId"))) continue;
				for (Object c : (List<Object>) other.get("_comments")) {
					Map<String, Object> cm = (Map<String, Object>) c;
					if (s(cm, "commentType").equals("visitor")) {
						sum += n(cm, "score");
						count++;
					}
				}
			}
			users.get(s(o, "YUserId")).put("reputation", Math.round((float) sum / count));
		}
		return ok();
	}

	@SuppressWarnings("unchecked")
	private BackendServer.Res charge(BackendServer.Req r, String me) {
		Object x = travellerOrder(r, me);
		if (x instanceof BackendServer.Res) return (BackendServer.Res) x;
		Map<String, Object> o = (Map<String, Object>) x;
		if (n(o, "status") != 1) return err("订单不是待支付状态");
		String channel = r.p("channel");
		if (!CHANNELS.contains(channel)) return err("不支持的支付渠道：" + channel);
		long amount = new BigDecimal(s(o, "priceSum")).movePointRight(2).longValue();
		Map<String, Object> ch = map("id", "ch_" + hex(12), "object", "charge",
				"created", System.currentTimeMillis() / 1000, "livemode", false, "paid", false, "app", "app_stub",
				"channel", channel, "order_no", s(o, "orderKey"), "client_ip", "127.0.0.1", "amount", amount,
				"currency", "cny", "subject", s(o, "orderServeTitle"), "body", "订单" + s(o, "orderKey"),
				"time_paid", null);
		charges.put(s(ch, "id"), ch);
		return ok("charge", Json.write(ch));
	}

	// ---------------------------------------------------------------- groups

	private Map<String, Object> group(BackendServer.Req r) {
		return groups.get(r.p("groupId"));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> members(Map<String, Object> g) {
		return (Map<String, Object>) g.get("members");
	}

	private static BackendServer.Res noGroup() {
		return reply(9, "msg", "群组不存在");
	}

	private BackendServer.Res groupInfo(BackendServer.Req r) {
		Map<String, Object> g = group(r);
		if (g == null) return noGroup();
		return ok("groupId", s(g, "groupId"), "groupName", s(g, "groupName"), "introduction", s(g, "introduction"),
				"headPicture", img(s(g, "headPicture")));
	}

	private BackendServer.Res userGroups(BackendServer.Req r) {
		String userId = r.p("userId");
		if (!users.containsKey(userId)) return err("用户不存在");
		List<Object> ids = new ArrayList<Object>();
		for (Map<String, Object> g : groups.values()) {
			if (members(g).containsKey(userId)) ids.add(s(g, "groupId"));
		}
		return ok("groups", ids);
	}

	private BackendServer.Res groupMembers(BackendServer.Req r) {
		Map<String, Object> g = group(r);
		if (g == null) return noGroup();
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, Object> e : members(g).entrySet()) {
			list.add(map("userId", e.getKey(), "groupId", s(g, "groupId"), "joinTime", e.getValue()));
		}
		return ok("members", list);
	}

	private BackendServer.Res isInGroup(BackendServer.Req r, String me) {
		Map<String, Object> g = group(r);
		if (g == null) return noGroup();
		return ok("isInGroup", members(g).containsKey(me));
	}

	private BackendServer.Res joinGroup(BackendServer.Req r, String me) {
		Map<String, Object> g = group(r);
		if (g == null) return noGroup();
		if (members(g).containsKey(me)) return err("您已在该群组中");
		members(g).put(me, System.currentTimeMillis());
		return ok();
	}

	private BackendServer.Res quitGroup(BackendServer.Req r, String me) {
		Map<String, Object> g = group(r);
		if (g == null) return noGroup();
		if (me.equals(s(g, "groupId"))) return err("群主不能退出自己的群组");
		if (members(g).remove(me) == null) return err("您不在该群组中");
		return ok();
	}

	private BackendServer.Res removeFromGroup(BackendServer.Req r, String me) {
		Map<String, Object> g = groups.get(me);
		if (g == null) return err("您还没有自己的群组");
		String userId = r.p("userId");
		if (userId.equals(me)) return err("群主不能移出自己的账号");
		if (members(g).remove(userId) == null) return err("该用户不在您的群组中");
		return ok();
	}

	// ---------------------------------------------------------------- web pages

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	private static BackendServer.Res html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
		return new BackendServer.Res(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private BackendServer.Res refundPolicyPage() {
		StringBuilder b = new StringBuilder("<h1>退款政策</h1><dl>");
		for (Object o : refundPolicies) {
			@SuppressWarnings("unchecked")
			Map<String, Object> p = (Map<String, Object>) o;
			b.append("<dt>").append(esc(s(p, "name"))).append("</dt><dd>").append(esc(s(p, "rule"))).append("</dd>");
		}
		return html("退款政策", b.append("</dl>").toString());
	}

	/** A select of values (first entry 请选择), the one equal to chosen selected. */
	private static String select(String id, List<String> values, String chosen) {
		StringBuilder b = new StringBuilder("<select id=\"" + id + "\"><option>请选择</option>");
		for (String v : values) {
			b.append("<option").append(v.equals(chosen) ? " selected" : "").append(">").append(esc(v)).append("</option>");
		}
		return b.append("</select>").toString();
	}

	private static void addOnce(List<String> list, String v) {
		if (!list.contains(v)) list.add(v);
	}

	private BackendServer.Res citySelectPage(BackendServer.Req r) {
		List<String> provinces = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> c : cities) {
			addOnce(provinces, s(c, "province"));
			addOnce(names, s(c, "cityName"));
		}
		String body = "<h1>选择城市</h1><p>省份 " + select("p", provinces, r.p("p")) + "</p><p>城市 "
				+ select("c", names, r.p("c")) + "</p><button id=\"save\" onclick=\"nativeInterface.save("
				+ "document.getElementById('p').value,document.getElementById('c').value)\">确定</button>";
		return html("选择城市", body);
	}

	private BackendServer.Res schoolSelectPage(BackendServer.Req r) {
		List<String> provinces = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<String> schoolNames = new ArrayList<String>();
		for (Map<String, Object> sc : schools) {
			addOnce(provinces, s(sc, "province"));
			addOnce(names, s(sc, "city"));
			addOnce(schoolNames, s(sc, "school"));
		}
		String body = "<h1>选择学校</h1><p>省份 " + select("p", provinces, r.p("p")) + "</p><p>城市 "
				+ select("c", names, r.p("c")) + "</p><p>学校 " + select("s", schoolNames, r.p("s"))
				+ "</p><button id=\"save\" onclick=\"nativeInterface.save(document.getElementById('p').value,"
				+ "document.getElementById('c').value,document.getElementById('s').value)\">确定</button>";
		return html("选择学校", body);
	}

	// ---------------------------------------------------------------- hooks for other stand-ins and tests

	private BackendServer.Res stubSms(BackendServer.Req r) {
		String code = BackendServer.lastSmsCode(r.p("phone"));
		return code == null ? err("no code sent to " + r.p("phone")) : ok("data", code);
	}

	private BackendServer.Res stubCheckImToken(BackendServer.Req r) {
		String userId = imTokens.get(r.p("token"));
		return userId == null ? err("token incorrect") : ok("data", userId);
	}

	private BackendServer.Res stubChargePaid(BackendServer.Req r) {
		Map<String, Object> ch = charges.get(r.p("chargeId"));
		if (ch == null) return err("no such charge");
		if (b(ch, "paid")) return ok();
		Map<String, Object> o = orders.get(s(ch, "order_no"));
		if (o == null || n(o, "status") != 1) return err("订单不是待支付状态");
		ch.put("paid", true);
		ch.put("time_paid", System.currentTimeMillis() / 1000);
		markPaid(o, now());
		refreshFlags(o);
		return ok();
	}
}
