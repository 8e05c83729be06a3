/*
 * Stand-in for the EMP server the client talks to: the channel shake, the app update list and
 * the device record under /emp/mobile, the package downloads under /emp/files, and the script
 * debugger's peer at /jsdebug.debug. It runs on 127.0.0.1 with the JDK's com.sun.net.httpserver
 * and does the work for real (JDK crypto, no canned answers).
 *
 * Channel: /emp/mobile/shake takes data={"data":{"publicKeyMod","publicKeyExp"}} (hex), makes a
 * random key, encrypts it with that RSA key (RSA/ECB/PKCS1Padding, Base64 text) and answers the
 * settings given to setChannel. When the channel is on, the shake opens a session with those
 * settings: from then on a request body that does not start with "data=" is decoded (Base64 ->
 * AES/DES -> gunzip) and the answer to it is encoded (gzip -> AES/DES, raw bytes). A plain body
 * gets a plain answer. AES uses the SHA-256 of the key string, DES its first 8 bytes.
 *
 * Packages folder: every *.zip in it is an app package, read from its config/appConfig.xml
 * (appId, appVersion, patchVersion). A name ending in ".patch.zip" makes it a patch package (to be
 * unzipped over the app of the same appVersion); any other .zip is a full package. For a posted
 * app (version v, patch p): versionUrl is the full package of that appId with the highest
 * appVersion above v (ties: highest patchVersion), after which the app counts as that package's
 * version and patch; patchUrl is the patch package of that version with the highest patchVersion
 * above that patch. Versions compare as dot-separated numbers. Files are served as
 * /emp/files/<name> (also any other file of the folder, e.g. test images).
 */
package com.peldelia.emp.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EmpServer {

	private final int port;
	private final File packagesDir;
	private HttpServer server;
	private ExecutorService executor;

	// settings answered by the next shake
	private volatile boolean useChannel = true;
	private volatile boolean zip = true;
	private volatile boolean crypto = true;
	private volatile String algorithm = "AES";
	private volatile boolean shakeSuccess = true;
	private final Map<String, String> clientLowestVersions = new ConcurrentHashMap<String, String>();
	// settings agreed by the last shake (null: no channel)
	private volatile Session session;

	private final List<JSONObject> devices = new CopyOnWriteArrayList<JSONObject>();
	private final List<Integer> breakpoints = new CopyOnWriteArrayList<Integer>();
	private final List<String> debugPosts = new CopyOnWriteArrayList<String>();

	public EmpServer(int port, File packagesDir) {
		this.port = port;
		this.packagesDir = packagesDir;
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/emp/mobile/shake", ex -> channel(ex, this::shake));
		server.createContext("/emp/mobile/appList", ex -> channel(ex, this::appList));
		server.createContext("/emp/mobile/device", ex -> channel(ex, this::device));
		server.createContext("/emp/files/", this::file);
		server.createContext("/jsdebug.debug", this::debug);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** Settings the next shake answers (defaults: on, zip, crypto, "AES"). */
	public void setChannel(boolean useChannel, boolean zip, boolean crypto, String algorithm) {
		this.useChannel = useChannel;
		this.zip = zip;
		this.crypto = crypto;
		this.algorithm = algorithm;
	}

	/** false: the shake answers {"success":false,...} and opens no channel. */
	public void setShakeSuccess(boolean shakeSuccess) {
		this.shakeSuccess = shakeSuccess;
	}

	/** The client version an update of this app needs (default "1.0.0"). */
	public void setClientLowestVersion(String appId, String clientLowestVersion) {
		clientLowestVersions.put(appId, clientLowestVersion);
	}

	/** The "param" objects of the device records posted so far. */
	public List<JSONObject> getDevices() {
		return devices;
	}

	/** Lines of index.js the debugger reports as breakpoints ("/index.js" + line). */
	public void setBreakpoints(int... lines) {
		breakpoints.clear();
		for (int line : lines) {
			breakpoints.add(line);
		}
	}

	/** Bodies of the debugger posts other than RESUME. */
	public List<String> getDebugPosts() {
		return debugPosts;
	}

	// ---- /emp/mobile/* through the channel ----

	private interface Work {
		JSONObject answer(String data) throws Exception;
	}

	private void channel(HttpExchange ex, Work work) throws IOException {
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			Session s = session;
			boolean coded = s != null && !body.startsWith("data=");
			String plain = coded ? s.decode(body) : body;
			byte[] answer = work.answer(dataParam(plain)).toJSONString().getBytes(StandardCharsets.UTF_8);
			respond(ex, 200, coded ? s.encode(answer) : answer, "application/json; charset=utf-8");
		} catch (Exception e) {
			respond(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
		}
	}

	/** The data parameter of a body "data=<json>", raw or form-encoded; null if there is none. */
	private static String dataParam(String body) {
		if (body.startsWith("data={")) {
			return body.substring(5);
		}
		for (String pair : body.split("&")) {
			if (pair.startsWith("data=")) {
				return URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private JSONObject shake(String data) throws GeneralSecurityException {
		JSONObject reply = new JSONObject();
		if (!shakeSuccess) {
			reply.put("success", false);
			reply.put("errCode", "E01");
			reply.put("errMsg", "shake refused");
			return reply;
		}
		JSONObject keyJson = JSON.parseObject(data).getJSONObject("data");
		PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
				new BigInteger(keyJson.getString("publicKeyMod"), 16),
				new BigInteger(keyJson.getString("publicKeyExp"), 16)));
		String key = randomKey();
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.ENCRYPT_MODE, publicKey);
		String cryptoKey = Base64.getEncoder().encodeToString(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8)));

		reply.put("success", true);
		reply.put("isUseChannel", useChannel);
		reply.put("isZip", zip);
		reply.put("isCrypto", crypto);
		reply.put("algorithm", algorithm);
		reply.put("cryptoKey", cryptoKey);
		session = useChannel ? new Session(zip, crypto, algorithm, key) : null;
		return reply;
	}

	private static String randomKey() {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < 16; i++) {
			key.append(chars.charAt(random.nextInt(chars.length())));
		}
		return key.toString();
	}

	private JSONObject appList(String data) throws IOException {
		JSONArray posted = JSON.parseObject(data).getJSONArray("clientApps");
		List<Pkg> pkgs = readPackages();
		JSONArray apps = new JSONArray();
		for (int i = 0; i < posted.size(); i++) {
			JSONObject app = posted.getJSONObject(i);
			String appId = app.getString("appId");
			Pkg full = null;
			for (Pkg p : pkgs) {
				if (!p.patch && p.appId.equals(appId) && compare(p.version, app.getString("version")) > 0
						&& (full == null || compare(p.version, full.version) > 0
								|| compare(p.version, full.version) == 0 && compare(p.patchVersion, full.patchVersion) > 0)) {
					full = p;
				}
			}
			String version = full != null ? full.version : app.getString("version");
			String basePatch = full != null ? full.patchVersion : app.getString("patch");
			Pkg patch = null;
			for (Pkg p : pkgs) {
				if (p.patch && p.appId.equals(appId) && compare(p.version, version) == 0
						&& compare(p.patchVersion, basePatch) > 0
						&& (patch == null || compare(p.patchVersion, patch.patchVersion) > 0)) {
					patch = p;
				}
			}
			if (full == null && patch == null) {
				continue;
			}
			JSONObject newer = new JSONObject();
			newer.put("appId", appId);
			newer.put("version", version);
			newer.put("patch", patch != null ? patch.patchVersion : basePatch);
			newer.put("clientLowestVersion", clientLowestVersions.getOrDefault(appId, "1.0.0"));
			newer.put("versionUrl", full != null ? fileUrl(full.name) : "");
			newer.put("patchUrl", patch != null ? fileUrl(patch.name) : "");
			apps.add(newer);
		}
		JSONObject reply = new JSONObject();
		reply.put("clientApps", apps);
		return reply;
	}

	private String fileUrl(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/emp/files/" + name;
	}

	private JSONObject device(String data) {
		JSONObject reply = new JSONObject();
		boolean success = false;
		try {
			JSONObject record = JSON.parseObject(data);
			JSONObject param = record.getJSONObject("param");
			if ("uploadDeviceInfo".equals(record.getString("operation")) && param != null) {
				devices.add(param);
				success = true;
			}
		} catch (RuntimeException e) {
			// not device JSON
		}
		reply.put("success", success);
		return reply;
	}

	// ---- packages ----

	private static class Pkg {
		String name;
		boolean patch;
		String appId;
		String version;
		String patchVersion;
	}

	private List<Pkg> readPackages() throws IOException {
		List<Pkg> pkgs = new ArrayList<Pkg>();
		File[] files = packagesDir.listFiles();
		if (files == null) {
			return pkgs;
		}
		Arrays.sort(files);
		for (File f : files) {
			if (!f.isFile() || !f.getName().endsWith(".zip")) {
				continue;
			}
			try (ZipFile zipFile = new ZipFile(f)) {
				ZipEntry entry = zipFile.getEntry("config/appConfig.xml");
				if (entry == null) {
					continue;
				}
				String xml = new String(readAll(zipFile.getInputStream(entry)), StandardCharsets.UTF_8);
				Pkg p = new Pkg();
				p.name = f.getName();
				p.patch = p.name.endsWith(".patch.zip");
				p.appId = tag(xml, "appId");
				p.version = tag(xml, "appVersion");
				p.patchVersion = tag(xml, "patchVersion");
				if (p.appId != null) {
					pkgs.add(p);
				}
			}
		}
		return pkgs;
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">\\s*(.*?)\\s*</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/** Dot-separated numeric comparison; missing parts count as 0. */
	private static int compare(String a, String b) {
		String[] pa = a == null ? new String[0] : a.split("\\.");
		String[] pb = b == null ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int c = Long.compare(number(pa, i), number(pb, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static long number(String[] parts, int i) {
		if (i >= parts.length) {
			return 0;
		}
		String digits = parts[i].trim().replaceAll("\\D.*", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}

	// ---- /emp/files/<name> ----

	private void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/emp/files/".length());
		File f = new File(packagesDir, name);
		String dir = packagesDir.getCanonicalPath() + File.separator;
		if (!f.isFile() || !f.getCanonicalPath().startsWith(dir)) {
			respond(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
			return;
		}
		String type = URLConnection.guessContentTypeFromName(f.getName());
		respond(ex, 200, Files.readAllBytes(f.toPath()), type != null ? type : "application/octet-stream");
	}

	// ---- /jsdebug.debug ----

	private void debug(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		JSONObject command = null;
		try {
			command = JSON.parseObject(body);
		} catch (RuntimeException e) {
			// kept as it came
		}
		JSONObject reply = new JSONObject();
		if (command != null && "RESUME".equals(command.getString("COMMAND"))) {
			JSONObject points = new JSONObject();
			for (Integer line : breakpoints) {
				points.put("/index.js" + line, line);
			}
			reply.put("BREAKPOINTS", points);
		} else {
			debugPosts.add(body);
			reply.put("COMMAND", "STEP");
		}
		// one line: the client reads the answer line by line
		respond(ex, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8), "application/json");
	}

	// ---- channel session ----

	private static class Session {
		final boolean zip;
		final boolean crypto;
		final String algorithm;
		final String key;

		Session(boolean zip, boolean crypto, String algorithm, String key) {
			this.zip = zip;
			this.crypto = crypto;
			this.algorithm = algorithm;
			this.key = key;
		}

		/** Base64 text -> decrypt -> gunzip. */
		String decode(String body) throws GeneralSecurityException, IOException {
			byte[] b = Base64.getDecoder().decode(body.trim());
			if (crypto) {
				b = cipher(Cipher.DECRYPT_MODE, b);
			}
			if (zip) {
				b = readAll(new GZIPInputStream(new ByteArrayInputStream(b)));
			}
			return new String(b, StandardCharsets.UTF_8);
		}

		/** gzip -> encrypt, raw bytes. */
		byte[] encode(byte[] b) throws GeneralSecurityException, IOException {
			if (zip) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
					gzip.write(b);
				}
				b = out.toByteArray();
			}
			if (crypto) {
				b = cipher(Cipher.ENCRYPT_MODE, b);
			}
			return b;
		}

		private byte[] cipher(int mode, byte[] data) throws GeneralSecurityException {
			byte[] raw = key.getBytes(StandardCharsets.UTF_8);
			SecretKeySpec spec;
			if ("AES".equalsIgnoreCase(algorithm)) {
				spec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(raw), "AES");
			} else if ("DES".equalsIgnoreCase(algorithm)) {
				spec = new SecretKeySpec(Arrays.copyOf(raw, 8), "DES");
			} else {
				throw new GeneralSecurityException("unsupported algorithm " + algorithm);
			}
			Cipher cipher = Cipher.getInstance(spec.getAlgorithm() + "/ECB/PKCS5Padding");
			cipher.init(mode, spec);
			return cipher.doFinal(data);
		}
	}

	// ---- io ----

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream input = in) {
			return input.readAllBytes();
		}
	}

	private static void respond(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}
}
