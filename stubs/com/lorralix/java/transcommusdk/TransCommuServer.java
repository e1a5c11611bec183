// Stand-in for the TransCommu web service (https://transcommu.lorralix.com/webservice/v1), which
// can't be had here: a small working replacement over HTTPS on localhost, serving the
// Controller/Action endpoints that TransCommuClient posts to, in the reply format of
// ResponseErrors. It keeps accounts, applications (one, "luggage-checklist", the app's
// transCommuKey), their strings and the translations added, in memory, for the run. start()
// makes a key with the JDK's keytool, listens on the port transcommu.port (by default any free
// one), points TransCommuClient at itself (transcommu.url) and has this JVM's HTTPS connections
// trust its key, and only its key; the app's own code is left as it is.
package com.lorralix.java.transcommusdk;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.lorralix.java.transcommusdk.ResponseErrors.*;

public final class TransCommuServer {

	private static final String PATH = "/webservice/v1/";
	private static final char[] KEY_PASSWORD = "transcommu-stub".toCharArray();
	private static TransCommuServer running;

	private static class Account {
		String username, password, email, firstName, lastName;
	}

	/** A value of a string in a translation; source is the string it translates, 0 for one of the original language. */
	private static class Value {
		int id, translation, source;
		boolean accepted;
		String value, description, username;
	}

	private static class App {
		String code;
		int[] sources, targets;
		List<Value> values = new ArrayList<Value>();
	}

	private final Map<Integer, String[]> languages = new HashMap<Integer, String[]>();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, App> apps = new HashMap<String, App>();
	private int nextId = 1;
	private final String url;
	private final SSLSocketFactory trustingSocketFactory;

	/**
	 * Starts the stand-in once per class loader and (again) points this JVM's TransCommuClients
	 * and HTTPS connections at it. Returns its base URL.
	 */
	public static synchronized String start() throws Exception {
		if (running == null)
			running = new TransCommuServer(Integer.getInteger("transcommu.port", 0));
		System.setProperty("transcommu.url", running.url);
		HttpsURLConnection.setDefaultSSLSocketFactory(running.trustingSocketFactory);
		return running.url;
	}

	private TransCommuServer(int port) throws Exception {
		languages.put(1, new String[] { "en", "English" });
		languages.put(2, new String[] { "ru", "Русский" });
		languages.put(3, new String[] { "de", "Deutsch" });
		addAccount("easysolution", UUID.randomUUID().toString(), "translate@easysolution.example", "Easy", "Solution");
		App app = new App();
		app.code = "luggage-checklist";
		app.sources = new int[] { 1 };
		app.targets = new int[] { 2, 3 };
		apps.put(app.code, app);
		addValue(app, 1, 0, true, "Add", "Button that adds the item to the list", "easysolution");
		addValue(app, 1, 0, true, "Remove", "Button that removes the item", "easysolution");
		addValue(app, 1, 0, true, "Item name", "Hint of the name field", "easysolution");
		addValue(app, 1, 0, true, "Rate us", "Button on the About screen", "easysolution");
		addValue(app, 2, 1, true, "Добавить", "", "easysolution");

		KeyStore keys = makeKey();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, KEY_PASSWORD);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		server.createContext(PATH, this::handle);
		server.start();
		url = "https://localhost:" + server.getAddress().getPort() + PATH.substring(0, PATH.length() - 1);

		KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
		trusted.load(null, null);
		trusted.setCertificateEntry("transcommu-stub", keys.getCertificate("transcommu-stub"));
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(trusted);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, trustManagers.getTrustManagers(), null);
		trustingSocketFactory = clientContext.getSocketFactory();
	}

	/** A key and certificate for localhost, made by keytool for this run. */
	private static KeyStore makeKey() throws Exception {
		File file = File.createTempFile("transcommu-stub", ".p12");
		file.delete();
		try {
			Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "transcommu-stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD))
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (keytool.waitFor() != 0)
				throw new IOException("keytool could not make the stand-in's key");
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				keys.load(in, KEY_PASSWORD);
			}
			return keys;
		} finally {
			file.delete();
		}
	}

	private Account addAccount(String username, String password, String email, String firstName, String lastName) {
		Account account = new Account();
		account.username = username;
		account.password = password;
		account.email = email;
		account.firstName = firstName;
		account.lastName = lastName;
		accounts.put(username, account);
		return account;
	}

	private Value addValue(App app, int translation, int source, boolean accepted, String text, String description, String username) {
		Value value = new Value();
		value.id = nextId++;
		value.translation = translation;
		value.source = source;
		value.accepted = accepted;
		value.value = text;
		value.description = description;
		value.username = username;
		app.values.add(value);
		return value;
	}

	/** The account of this name and password, or null. */
	private Account signedIn(String username, String password) {
		Account account = accounts.get(username);
		return account != null && account.password.equals(password) ? account : null;
	}

	private static boolean contains(int[] ids, int id) {
		for (int each : ids)
			if (each == id)
				return true;
		return false;
	}

	/** The server's single dispatcher thread runs every exchange, so the data needs no locks. */
	private void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		byte[] reply;
		try {
			JSONObject answer = answer(exchange.getRequestURI().getPath().substring(PATH.length()),
					form(exchange.getRequestBody()), exchange.getRequestHeaders());
			if (answer == null)
				status = 404;
			reply = (answer == null ? "{}" : answer.toString()).getBytes("UTF-8");
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	private static Map<String, String> form(InputStream body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = body.read(buffer)) != -1)
			bytes.write(buffer, 0, count);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			String[] keyValue = pair.split("=", 2);
			form.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
		}
		return form;
	}

	private static JSONObject error(String error, String message) throws Exception {
		return new JSONObject().put(ERROR, error).put(MESSAGE, message);
	}

	private static JSONObject user(Account account) throws Exception {
		return new JSONObject().put("Username", account.username).put("FirstName", account.firstName)
				.put("LastName", account.lastName);
	}

	private static JSONObject json(Value value) throws Exception {
		return new JSONObject().put("Value", value.value).put("Description", value.description)
				.put("Username", value.username);
	}

	private JSONArray translations(int[] ids) throws Exception {
		JSONArray translations = new JSONArray();
		for (int id : ids)
			translations.put(new JSONObject().put("TranslationId", id).put("LanguageCode", languages.get(id)[0])
					.put("LocalLanguageName", languages.get(id)[1]));
		return translations;
	}

	/** True when the string has an accepted value in the translation. */
	private static boolean translated(App app, int string, int translation) {
		for (Value value : app.values)
			if (value.source == string && value.translation == translation && value.accepted)
				return true;
		return false;
	}

	/** The reply to a Controller/Action, or null for one that isn't served. */
	private JSONObject answer(String action, Map<String, String> form, Headers headers) throws Exception {
		App app = apps.get(form.get("code"));
		switch (action) {
		case "Applications/GetApplication":
			if (app == null)
				return error(APP_NOT_FOUND, "No application " + form.get("code"));
			return new JSONObject().put("Code", app.code).put("AllowsAnonymousTranslations", false)
					.put("SourceTranslations", translations(app.sources))
					.put("TargetTranslations", translations(app.targets));
		case "Account/VerifyCredentials": {
			Account account = signedIn(form.get("Username"), form.get("Password"));
			if (account == null)
				return error(INVALID_CREDENTIALS, "Wrong user name or password");
			return user(account);
		}
		case "Account/Create": {
			String username = form.get("Username"), email = form.get("Email");
			if (username.isEmpty() || form.get("Password").isEmpty() || email.isEmpty())
				return error("MissingField", "A user name, a password and an e-mail are needed");
			if (accounts.containsKey(username))
				return error(USERNAME_TAKEN, "The user name " + username + " is taken");
			for (Account account : accounts.values())
				if (account.email.equalsIgnoreCase(email))
					return error(EMAIL_TAKEN, "The e-mail " + email + " is taken");
			return user(addAccount(username, form.get("Password"), email, form.get("FirstName"), form.get("LastName")));
		}
		case "Translations/GetPendingTranslationStrings": {
			if (app == null)
				return error(APP_NOT_FOUND, "No application " + form.get("code"));
			int source = Integer.parseInt(form.get("sourceTranslationId"));
			int target = Integer.parseInt(form.get("targetTranslationId"));
			if (!contains(app.sources, source))
				return error(SOURCE_TRANSLATION_NOT_AVAILABLE, "No source translation " + source);
			if (!contains(app.targets, target))
				return error(TARGET_TRANSLATION_NOT_AVAILABLE, "No target translation " + target);
			JSONArray pending = new JSONArray();
			for (Value string : app.values) {
				if (string.translation != source || !string.accepted || translated(app, string.id, target))
					continue;
				JSONArray given = new JSONArray();
				for (Value value : app.values)
					if (value.source == string.id && value.translation == target)
						given.put(json(value));
				pending.put(new JSONObject().put("TranslationStringId", string.id)
						.put("AcceptedTranslationStringValue", json(string)).put("Translations", given));
			}
			return new JSONObject().put("PendingTranslationStrings", pending);
		}
		case "TranslationStringValues/AddTranslationStringValue": {
			if (app == null)
				return error(APP_NOT_FOUND, "No application " + form.get("code"));
			int target = Integer.parseInt(form.get("targetTranslationId"));
			if (!contains(app.targets, target))
				return error(TARGET_TRANSLATION_NOT_AVAILABLE, "No target translation " + target);
			int stringId = Integer.parseInt(form.get("SourceTranslationStringId"));
			Value string = null;
			for (Value value : app.values)
				if (value.id == stringId && value.accepted && contains(app.sources, value.translation))
					string = value;
			if (string == null)
				return error(SOURCE_TRANSLATION_STRING_NOT_AVAILABLE, "No source string " + stringId);
			Account account = signedIn(headers.getFirst("Username"), headers.getFirst("Password"));
			if (account == null)
				return error(INVALID_CREDENTIALS, "Sign in to translate");
			if (form.get("Value").isEmpty())
				return error("MissingField", "The translation is empty");
			return json(addValue(app, target, string.id, false, form.get("Value"), form.get("Description"), account.username));
		}
		default:
			return null;
		}
	}
}
