/*
 * Keeps up to ten network status reports on disk, with a JSON index of them stored in Setting
 * under one key. insertRecord writes the report text to a timestamped file, then appends an index
 * entry holding the id, file path and state, and calls trimRecords when the index grows past
 * SAVE_RECORDS_MAX. getUnsendRecords reads back the text of entries still in STATE_ONLY_SAVED, and
 * updateRecordState and deleteRecord change or drop entries by id. insertRecord, updateRecordState
 * and deleteRecord each read the whole index, edit it and write it back with a commit, and they
 * are synchronized on the class so these cycles do not interleave.
 */
package com.lenovo.leos.appstore.net;

import android.text.TextUtils;

import com.lenovo.leos.appstore.common.Setting;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusReport {
	/**
	 * Values of an index entry's "state" field; insertRecord always writes STATE_ONLY_SAVED, and
	 * trimRecords treats the other two as reports it may drop first.
	 */
	public static final int STATE_ONLY_SAVED = 1;
	public static final int STATE_HAS_AUTO_SEND = 2;
	public static final int STATE_HAS_FEEDBACK = 3;

	/**
	 * Report id as stored in the index and the report's file text; getUnsendRecords is the only
	 * method here that builds instances.
	 */
	private String id;
	private String data;

	/**
	 * trimRecords checks against both this constant and the literal 10, so the two need to stay
	 * equal.
	 */
	public static final int SAVE_RECORDS_MAX = 10;

	public StatusReport(String id, String data) {
		super();
		this.id = id;
		this.data = data;
	}

	public String getId() {
		return id;
	}

	public String getData() {
		return data;
	}

	/**
	 * Removes every index entry whose id matches case-insensitively, deleting each one's file, and
	 * writes the rebuilt array back. Nothing is written if the stored index is missing or
	 * unparsable, or if any entry fails to read as an object.
	 */
	public synchronized static void deleteRecord(String id) {
		if (!TextUtils.isEmpty(id)) {
			String indexes = Setting.getString("check_network_reports_indexes",
					null);
			JSONArray records_indexes = null;
			JSONArray newRecords_indexes = new JSONArray();
			if (!TextUtils.isEmpty(indexes)) {
				try {
					records_indexes = new JSONArray(indexes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (records_indexes != null) {
				JSONObject record = new JSONObject();
				try {
					for (int i = 0; i < records_indexes.length(); i++) {
						record = records_indexes.getJSONObject(i);
						if (record != null) {
							if (id.equalsIgnoreCase(record.optString("id"))) {
								String filePath = record.getString("filePath");
								if (!TextUtils.isEmpty(filePath)) {
									File file = new File(filePath);
									if (file.exists()) {
										file.delete();
									}
								}
							} else {
								newRecords_indexes.put(record);
							}
						}
					}
					Setting.putString("check_network_reports_indexes", newRecords_indexes.toString());
					Setting.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Returns null when no index is stored or it fails to parse. Otherwise it returns a list,
	 * possibly empty, of reports still in STATE_ONLY_SAVED whose file exists, skipping entries
	 * whose file cannot be read.
	 */
	public static List<StatusReport> getUnsendRecords() {
		List<StatusReport> result = null;
		List<StatusReport> records = new ArrayList<StatusReport>();
		String indexes = Setting.getString("check_network_reports_indexes", null);
		JSONArray records_indexes = null;
		if (!TextUtils.isEmpty(indexes)) {
			try {
				records_indexes = new JSONArray(indexes);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (records_indexes != null) {
			JSONObject record = new JSONObject();
			for (int i = 0; i < records_indexes.length(); i++) {
				record = records_indexes.optJSONObject(i);
				if (record != null) {
					if (record.optInt("state") == STATE_ONLY_SAVED) {
						String filePath = record.optString("filePath");
						if (!TextUtils.isEmpty(filePath)) {
							File file = new File(filePath);
							if (file.exists()) {
								FileReader reader = null;
								try {
									reader = new FileReader(filePath);
									BufferedReader bufferedReader = new BufferedReader(
											reader);
									StringBuffer stringBuffer = new StringBuffer();
									String ss = "";
									// Lines are joined with no separator, so line breaks in the
									// saved text are lost.
									while ((ss = bufferedReader.readLine()) != null) {
										stringBuffer.append(ss);
									}
									records.add(new StatusReport(record.optString("id"),stringBuffer.toString()));

								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									if (reader != null) {
										try {
											reader.close();
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					}

				}
			}
			result = records;
		}
		return result;
	}

	/**
	 * Returns the given id on success, and null if the data is empty or the file or index cannot
	 * be written. The file is written before the index, and if the index entry cannot be built the
	 * file is deleted so no file is left without an entry. Ids are not checked for duplicates.
	 */
	public synchronized static String insertRecord(String id, String data) {
		String filePath = saveNetworkStatusToFile(data);
		String result = id;
		if (TextUtils.isEmpty(filePath)) {
			result = null;
		} else {
			String indexes = Setting.getString("check_network_reports_indexes",
					null);
			JSONArray records_indexes = null;
			if (!TextUtils.isEmpty(indexes)) {
				try {
					records_indexes = new JSONArray(indexes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (records_indexes == null) {
				records_indexes = new JSONArray();
			}
			JSONObject record = new JSONObject();
			boolean success = true;
			try {
				record.put("id", id);
				record.put("filePath", filePath);
				record.put("state", STATE_ONLY_SAVED);
				records_indexes.put(record);
				// Trimming only runs once the new entry makes the count 11 or more, so the stored
				// index holds at most ten entries after each insert.
				if (records_indexes.length() > SAVE_RECORDS_MAX) {
					records_indexes = trimRecords(records_indexes);
				}

				Setting.putString("check_network_reports_indexes", records_indexes.toString());
				Setting.commit();
			} catch (JSONException e) {
				e.printStackTrace();
				success = false;
			}

			if (!success) {
				if (!TextUtils.isEmpty(filePath)) {
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
				result = null;
			}
		}
		return result;
	}

	/**
	 * Returns an empty string for empty data and null when opening or writing fails; insertRecord
	 * treats both as failure. The size passed to NetworkTool.getExtPath is twice the data's byte
	 * length. The file name carries the time to the second, and any existing file with the same
	 * name is deleted before writing.
	 */
	private static String saveNetworkStatusToFile(String data) {
		String filePath = "";
		if (TextUtils.isEmpty(data)) {
			filePath = "";
		} else {
			Date nowDate = new Date();
			String timeString = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")
					.format(nowDate);
			filePath = NetworkTool.getExtPath(data.getBytes().length * 2)
					+ "report_" + timeString
					+ ".txt";
			final File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fis = null;
			BufferedOutputStream bis = null;
			try {
				fis = new FileOutputStream(filePath);
				bis = new BufferedOutputStream(fis);
				bis.write(data.getBytes());
				bis.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				filePath = null;
			} catch (IOException e) {
				e.printStackTrace();
				filePath = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return filePath;
	}

	// First drops missing or already sent records, then the oldest ones, until at most SAVE_RECORDS_MAX remain.
	public static JSONArray trimRecords(JSONArray indexes) throws JSONException {
		JSONArray newJsonArray = null;
		if (indexes != null) {
			newJsonArray = indexes;
			if (newJsonArray.length() > SAVE_RECORDS_MAX) {
				JSONArray oldIndexes = new JSONArray();
				int deleteCount = 0;
				for (int i = 0; i < newJsonArray.length(); i++) {
					// Once dropping more would leave ten or fewer, the remaining entries are
					// copied unchecked. Example: with 12 entries where the first two were sent,
					// both are dropped, deleteCount reaches 2, and entries 3 to 12 are kept as
					// they are.
					if (newJsonArray.length() - deleteCount <= 10) {
						JSONObject rest = newJsonArray.optJSONObject(i);
						if (rest != null) {
							oldIndexes.put(rest);
						}
						continue;
					}
					JSONObject jObject = newJsonArray.getJSONObject(i);
					if (jObject == null) {
						deleteCount++;
						continue;
					}
					String filePath = jObject.optString("filePath");
					if (TextUtils.isEmpty(filePath)) {
						deleteCount++;
						continue;
					}
					File file = new File(filePath);
					if (!file.exists()) {
						deleteCount++;
						continue;
					}

					int state = jObject.optInt("state");
					if (state == STATE_HAS_AUTO_SEND
							|| state == STATE_HAS_FEEDBACK) {
						// Only sent entries lose their file here; entries dropped for a missing
						// path or file have nothing to delete.
						deleteCount++;
						file.delete();
					} else {
						oldIndexes.put(jObject);
					}
				}
				newJsonArray = oldIndexes;
			}
			// Entries are appended in insertion order, so the first removeCount entries are the
			// oldest. Example: 13 saved entries give removeCount 3, which deletes the files of
			// entries 0 to 2 and keeps the last ten.
			if (newJsonArray.length() > SAVE_RECORDS_MAX) {
				JSONArray deleteIndexes = new JSONArray();
				int removeCount = newJsonArray.length() - 10;
				for (int i = 0; i < newJsonArray.length(); i++) {
					JSONObject record = newJsonArray.getJSONObject(i);
					if (record != null) {
						if (i < removeCount) {
							String filePath = record.getString("filePath");
							if (!TextUtils.isEmpty(filePath)) {
								File file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
							}
						} else {
							deleteIndexes.put(record);
						}
					}
				}
				newJsonArray = deleteIndexes;
			}
		}
		return newJsonArray;
	}
	
	/**
	 * Sets the state of only the first entry whose id matches case-insensitively, then writes the
	 * whole index back even when no entry matched.
	 */
	public synchronized static void updateRecordState(String id, int state) {
		if (!TextUtils.isEmpty(id)) {
			String indexes = Setting.getString("check_network_reports_indexes",null);
			JSONArray records_indexes = null;
			if (!TextUtils.isEmpty(indexes)) {
				try {
					records_indexes = new JSONArray(indexes);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (records_indexes != null) {
				JSONObject record = new JSONObject();
				try {
					for (int i = 0; i < records_indexes.length(); i++) {
						record = records_indexes.getJSONObject(i);
						if (record != null) {
							if (id.equalsIgnoreCase(record.optString("id"))) {
								record.put("state", state);
								break;
							}
						}
					}
					Setting.putString("check_network_reports_indexes", records_indexes.toString());
					Setting.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
