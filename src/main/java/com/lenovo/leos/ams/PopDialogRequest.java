/*
 * Fetches pop-up window definitions from a fixed URL with no query and no body, then parses them
 * into one PopWindowsData. The response reads an optional "popup" flag and an optional "windows"
 * array. Each window takes its business code, priority and info fields when they are present. A
 * window is skipped when PopWindowsData.needPop rejects its code, and the windows that are kept
 * are then sorted by priority.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.data.PopWindowsData;
import com.lenovo.leos.appstore.utils.LogHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the pop-up windows to show.
 */
public class PopDialogRequest implements AmsRequest {

	private static final String TAG = "PopDialogRequest";

	public PopDialogRequest() {
	}

	@Override
	public int getHttpMode() {
		return 0;
	}

	@Override
	public String getPost() {
		return null;
	}

	@Override
	public String getPriority() {
		return "high";
	}

	@Override
	public String getUrl() {
		return AmsSession.getAmsRequestHost("api/popups") + "ams/api/popups";
	}

	public final static class PopDialogResponse implements AmsResponse {

		private static final String TAG = "PopDialogResponse";

		PopWindowsData windowsData = new PopWindowsData();
		private boolean isSuccess = false;

		@Override
		public void parseFrom(byte[] data) {
			// data must not be null here, because new String(null) throws NullPointerException.
			// The other responses check for null before this step.
			String json = new String(data);
			LogHelper.d(TAG, TAG + " json :" + json);
			try {
				JSONObject jsonObject = new JSONObject(json);
				if (jsonObject.has("popup")) {
					windowsData.setPop(jsonObject.getBoolean("popup"));
				}
				JSONArray jsonArray = null;
				if (jsonObject.has("windows"))
					jsonArray = jsonObject.getJSONArray("windows");
				// A missing or empty "windows" array leaves the window list untouched, and the
				// response still counts as a success.
				if (jsonArray != null && jsonArray.length() > 0) {
					JSONObject temp = null;
					JSONObject info = null;
					for (int i = 0; i < jsonArray.length(); i++) {
						temp = jsonArray.getJSONObject(i);
						if (temp != null) {
							PopWindowsData.PopWindow window = new PopWindowsData.PopWindow();
							// A window with no bizCode skips the needPop check and is always kept.
							if (temp.has("bizCode")) {
								String bizCode = temp.getString("bizCode");
								window.setBzCode(temp.getString("bizCode"));
								if (!PopWindowsData.needPop(bizCode)) {
									continue;
								}
							}
							if (temp.has("priority")) {
								window.setPriority(temp.getInt("priority"));
							}
							// info is reset on each pass, so a window without "info" does not
							// reuse the previous window's object.
							info = null;
							if (temp.has("info")) {
								info = temp.getJSONObject("info");
							}
							if (info != null) {
								if (info.has("title")) {
									window.getInfo().setTitle(
											info.getString("title"));
								}
								if (info.has("displayContent")) {
									window.getInfo().setDisplayContent(
											info.getString("displayContent"));
								}
								if (info.has("code")) {
									window.getInfo().setCode(
											info.getString("code"));
								}

								if (info.has("buttonDesc")) {
									window.getInfo().setButtonDesc(
											info.getString("buttonDesc"));
								}

							}
							windowsData.getWindows().add(window);
						}
					}
					// Sort windows by priority.
					windowsData.sortWindowsByPriority();
				}
				isSuccess = true;
			} catch (JSONException e) {
				// On a JSONException, isSuccess stays false, but windows added before the error
				// stay in windowsData.
				e.printStackTrace();
			}
		}

		public PopWindowsData getWindowsData() {
			return windowsData;
		}

		public boolean isSuccess() {
			return isSuccess;
		}
	}
}
