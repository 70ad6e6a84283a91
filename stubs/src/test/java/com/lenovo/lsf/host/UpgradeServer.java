package com.lenovo.lsf.host;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the upgrade server (UpgradeApi.serverUrls): a catalog of apps. up/apps/latest
 * answers the catalog apps newer than the posted packages, up/apps/canOperateApps the whole
 * catalog, and the base url the detail of the posted packageName.
 */
public class UpgradeServer extends LocalServer {
	private final Map<String, JSONObject> catalog = new LinkedHashMap<>();

	public UpgradeServer() throws IOException {
	}

	public UpgradeServer add(String packageName, int versionCode, String versionName) throws Exception {
		catalog.put(packageName, new JSONObject().put("packageName", packageName).put("versionCode", versionCode)
				.put("versionName", versionName).put("label", packageName).put("downloadUrl", url() + "apk/" + packageName + ".apk"));
		return this;
	}

	@Override
	protected String[] answer(String path, String query, String body, HttpExchange exchange) throws Exception {
		Map<String, String> form = form(body);
		JSONArray apks = new JSONArray();
		if (path.endsWith("up/apps/latest") || path.endsWith("up/apps/canOperateApps")) {
			boolean newerOnly = path.endsWith("latest");
			JSONArray packages = new JSONObject(form.get("apps")).getJSONArray("packages");
			Map<String, Integer> installed = new LinkedHashMap<>();
			for (int i = 0; i < packages.length(); i++) {
				installed.put(packages.getJSONObject(i).getString("packageName"), packages.getJSONObject(i).getInt("versionCode"));
			}
			for (JSONObject app : catalog.values()) {
				Integer have = installed.get(app.getString("packageName"));
				if (!newerOnly || (have != null && app.getInt("versionCode") > have)) {
					apks.put(app);
				}
			}
			return ok(new JSONObject().put("apkList", apks));
		}
		JSONObject app = catalog.get(form.get("packageName"));
		if (app == null) {
			return new String[] { "200", new JSONObject().put("result", 404).put("desp", "no such app").toString() };
		}
		return ok(app);
	}

	private static String[] ok(JSONObject data) throws Exception {
		return new String[] { "200", new JSONObject().put("result", 0).put("desp", "").put("data", data).toString() };
	}
}
