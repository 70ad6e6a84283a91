/*
 * Requests one page of comments for an app and parses the reply. The caller calls setData first,
 * then getUrl builds the request. In GET mode (httpMode 0) the parameters go in the query string;
 * in POST mode (httpMode 1) the URL is bare and getPost supplies a JSON body. The nested
 * response's parseFrom reads the JSON "data" block into AppComment objects, each holding a list of
 * AppCommentReplay objects. It then converts them into a parallel list of
 * CommInfoRequest5.CommInfo objects. The getters only hold results after parseFrom has run.
 */
package com.lenovo.leos.ams;

import com.lenovo.leos.appstore.utils.LogHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDetailCommentListRequest implements AmsRequest {
	
	/**
	 * Used twice: once as the key passed to AmsSession.getAmsRequestHost, and again as the path
	 * appended after "comment/".
	 */
	private static final String api = "api/commentlist";
	private static final String bizCode = "APP";
	
	public static final String orderByValue_REPLY_AND_UP = "REPLY_AND_UP";
	public static final String orderByValue_DATE = "DATE";
	
	/**
	 * Sort order sent to the server; it stays REPLY_AND_UP until setData replaces it.
	 */
	private String orderBy = orderByValue_REPLY_AND_UP;
	
	private String bizIdentity;
	private int startIndex;
	private int count;
	
	// 0 = GET, 1 = POST
	private int httpMode = 0;
	
	@Override
	public int getHttpMode() {
		return httpMode;
	}

	@Override
	public String getPost() {
		// Carries the same five parameters as the GET query string. A JSONException is only
		// printed, and whatever the object holds at that point is still serialized and returned.
		JSONObject object = new JSONObject();
		try {
			object.put("bizCode", bizCode);
			object.put("bizIdentity", bizIdentity);
			object.put("startIndex", startIndex);
			object.put("count", count);
			object.put("orderBy", orderBy);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	@Override
	public String getPriority() {
		return "high";
	}

	@Override
	public String getUrl() {
		// In GET mode the parameters are appended unencoded. For example, bizIdentity "x",
		// startIndex 0 and count 20 give
		// "...comment/api/commentlist?bizCode=APP&bizIdentity=x&startIndex=0&count=20&orderBy=REPLY_AND_UP".
		return httpMode == 1 ?
				(AmsSession.getAmsRequestHost(api)  + "comment/" +api)
				: 
				(AmsSession.getAmsRequestHost(api) +"comment/"+api
				+ "?bizCode=" + bizCode
				+ "&bizIdentity=" + bizIdentity
				+ "&startIndex=" + startIndex
				+ "&count=" + count
				+ "&orderBy=" + orderBy);
	}
	
	/**
	 * Must run before getUrl or getPost, because those read these fields directly. orderByValue is
	 * stored unchecked, so callers are expected to pass one of the two orderByValue constants.
	 */
	public void setData(String bizIdentity, int startIndex, int count, String orderByValue) {
		this.bizIdentity = bizIdentity;
		this.startIndex = startIndex;
		this.count = count;
		this.orderBy = orderByValue;
	}
	
	public static final class AppDetailCommentListResponse implements AmsResponse {
		
		public static final String ERROR_CODE_JSON_FORMAT_ERROR = "JSON_FORMAT_ERROR";
		public static final String ERROR_CODE_EMPTY_CONTENT = "EMPTY_CONTENT";
		
		/**
		 * Set only on a successful parse that reaches the last page. It stays false after any
		 * failure.
		 */
		private boolean isFinished;
		public boolean success;
		private AppInfoRequest.AmsErrorMsg mErrorMsg = new AppInfoRequest.AmsErrorMsg();
		
		public int startIndex;
		public int count;
		public int totalCount;
		
		private List<AppComment> appCommentList;
		private List<CommInfoRequest5.CommInfo> commentList;
		
		public String errorCode;
		
		/**
		 * Produces one CommInfo per AppComment in the same order. The comment's replyCounter
		 * becomes the CommInfo count, and its replies become child CommInfo entries.
		 */
		private List<CommInfoRequest5.CommInfo> AppCommentListConvertToCommInfoList(List<AppComment> commentlist){
			List<CommInfoRequest5.CommInfo> commInfoList = new ArrayList<CommInfoRequest5.CommInfo>();
			for(AppComment comment:commentlist){
				CommInfoRequest5.CommInfo commInfo = new CommInfoRequest5.CommInfo();
				commInfo.setAppVersion(comment.appVersion);
				commInfo.setCommentContext(comment.content);
				// The stored date is not the server text. It is the parsed epoch milliseconds
				// written out as a decimal string by Long.toString.
				commInfo.setCommentDate(dateFormatedStringToDate(comment.createDate).toString());
				commInfo.setCommentId(String.valueOf(comment.id));
				commInfo.setDeviceModel(comment.model);
				commInfo.setGrade(comment.grade);
				commInfo.setOfficial(comment.isOperator);
				commInfo.setUserNick(comment.userName);
				commInfo.setDeveloper(comment.isDeveloper);
				commInfo.setCount(String.valueOf(comment.replyCounter));
				commInfo.setChildComments(ReplayListConvertToCommInfoList(comment.replayList));
				commInfoList.add(commInfo);
			}
			return commInfoList;
		}
		
		/**
		 * Maps the same fields as a top-level comment, except that replies get no count and no
		 * children.
		 */
		private List<CommInfoRequest5.CommInfo> ReplayListConvertToCommInfoList(List<AppCommentReplay> replayList){
			List<CommInfoRequest5.CommInfo> childcomments = new ArrayList<CommInfoRequest5.CommInfo>();
			for(AppCommentReplay replay : replayList){
				CommInfoRequest5.CommInfo commInfo = new CommInfoRequest5.CommInfo();
				commInfo.setAppVersion(replay.appVersion);
				commInfo.setCommentContext(replay.content);
				commInfo.setCommentDate(dateFormatedStringToDate(replay.createDate).toString());
				commInfo.setCommentId(String.valueOf(replay.id));
				commInfo.setDeviceModel(replay.model);
				commInfo.setGrade(replay.grade);
				commInfo.setOfficial(replay.isOperator);
				commInfo.setDeveloper(replay.isDeveloper);
				commInfo.setUserNick(replay.userName);
				childcomments.add(commInfo);
			}
			return childcomments;
		}
		
		/**
		 * Reads only a leading yyyy-MM-dd, in the default time zone, so the result is local
		 * midnight of that day. Because a ParsePosition is used, any trailing time text is
		 * ignored. If the text does not start with such a date, parse returns null and getTime
		 * throws; inside parseFrom that lands in the catch block.
		 */
		public Long dateFormatedStringToDate(String datestring){
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			ParsePosition pos = new ParsePosition(0);  
			return simpleDateFormat.parse(datestring, pos).getTime();
		}
		
		public boolean isFinished() {
			return isFinished;
		}
		
		public int getStartIndex() {
			return startIndex;
		}
		
		public int getCount() {
			return count;
		}
		
		public boolean getSuccess(){
			return success;
		}
		
		public List<AppComment> getAppCommentsList(){
			return this.appCommentList;
		}
		
		public List<CommInfoRequest5.CommInfo> getCommInfosList(){
			return this.commentList;
		}

		@Override
		public void parseFrom(byte[] data) {
			// An empty reply only clears success. errorCode, mErrorMsg and both lists keep their
			// previous values, which are null on a fresh object.
			if (data == null || data.length == 0) {
				success = false;
				return ; 
			} else {
				String jsondata = new String(data);
				LogHelper.d("response", "AppDetailCommentListResponse.JsonData=" + jsondata);
				try{
					JSONObject jobj = new JSONObject(jsondata);
					// "success" is required. If it is missing, the catch block reports
					// JSON_FORMAT_ERROR.
					success = jobj.getBoolean("success");
					if(!success){
						// The error is copied only when errorCode is present, and in that case
						// "message" must also exist or the catch block runs.
						if(jobj.has("errorCode")){
							mErrorMsg.setErrorCode(jobj.getString("errorCode"));
							mErrorMsg.setErrorMsg(jobj.getString("message"));
						}
					} else {
						JSONObject data_dataList = jobj.getJSONObject("data");
						startIndex = data_dataList.getInt("startIndex");
						count = data_dataList.getInt("count");
						totalCount = data_dataList.getInt("totalCount");
						// For example, totalCount 25 with startIndex 20 and count 5 gives 25 <=
						// 25, so the list is finished. With startIndex 10 and count 10 it is 25 <=
						// 20, so more pages remain.
						if (totalCount <= (startIndex + count)) {
							isFinished = true;
						}
						JSONArray datalist = data_dataList.getJSONArray("datalist");
						// The list is assigned before the entries are read. If a later entry
						// fails, getAppCommentsList returns the entries parsed so far while
						// commentList stays unset.
						appCommentList = new ArrayList<AppComment>();
						for (int i = 0; i < datalist.length(); i++) {
							AppComment data_dataList_data = new AppComment();
							// Every key read below is required. A missing key, or an entry that is
							// not an object, throws and aborts the whole parse.
							JSONObject jsonObj = (JSONObject) datalist.get(i);
							data_dataList_data.replyCounter = jsonObj.getInt("replyCounter");
							data_dataList_data.upCounter = jsonObj.getInt("upCounter");
							data_dataList_data.downCounter = jsonObj.getInt("downCounter");
							data_dataList_data.upOrDown = jsonObj.getString("upOrDown");
							JSONObject commentjsonObj = jsonObj.getJSONObject("comment");
							data_dataList_data.id = commentjsonObj.getInt("id");
							data_dataList_data.bizCode = commentjsonObj.getString("bizCode");
							data_dataList_data.bizIdentity = commentjsonObj.getString("bizIdentity");
							data_dataList_data.content = commentjsonObj.getString("content");
							data_dataList_data.userName = commentjsonObj.getString("userName");
							data_dataList_data.userId = commentjsonObj.getInt("userId");
							data_dataList_data.model = commentjsonObj.getString("model");
							data_dataList_data.appVersion = commentjsonObj.getString("appVersion");
							data_dataList_data.parentId = commentjsonObj.getInt("parentId");
							data_dataList_data.originalCommentId = commentjsonObj.getLong("originalCommentId");
							data_dataList_data.createDate = commentjsonObj.getString("createDate");
							data_dataList_data.grade = commentjsonObj.getString("grade");
							data_dataList_data.imei = commentjsonObj.getString("imei");
							data_dataList_data.isOperator = commentjsonObj.getBoolean("isOperator");
							data_dataList_data.isDeveloper = commentjsonObj.getBoolean("isDeveloper");
							JSONArray replys = jsonObj.getJSONArray("replys");
							List<AppCommentReplay> replayList = new ArrayList<AppCommentReplay>();
							for (int j = 0; j < replys.length(); j++) {
								AppCommentReplay appcommentreplays = new AppCommentReplay();
								JSONObject replays_data = (JSONObject) replys.get(j);
								appcommentreplays.id = replays_data.getInt("id");
								appcommentreplays.bizCode = replays_data.getString("bizCode");
								appcommentreplays.bizIdentity = replays_data.getString("bizIdentity");
								appcommentreplays.content = replays_data.getString("content");
								appcommentreplays.userName = replays_data.getString("userName");
								appcommentreplays.userId = replays_data.getInt("userId");
								appcommentreplays.model = replays_data.getString("model");
								appcommentreplays.appVersion = replays_data.getString("appVersion");
								appcommentreplays.parentId = replays_data.getInt("parentId");
								appcommentreplays.originalCommentId = replays_data.getLong("originalCommentId");
								appcommentreplays.createDate = replays_data.getString("createDate");
								appcommentreplays.grade = replays_data.getString("grade");
								appcommentreplays.imei = replays_data.getString("imei");
								appcommentreplays.isOperator = replays_data.getBoolean("isOperator");
								appcommentreplays.isDeveloper = replays_data.getBoolean("isDeveloper");
								replayList.add(appcommentreplays);
							}
							data_dataList_data.replayList = replayList;
							appCommentList.add(data_dataList_data);
						}
						
						// Conversion runs only after every entry has parsed. It also throws if any
						// createDate is unparseable.
						commentList = AppCommentListConvertToCommInfoList(appCommentList);
					}
				}catch(Exception e){
					// Catches every exception from the parse, not just JSONException. It marks the
					// response failed with JSON_FORMAT_ERROR and leaves mErrorMsg untouched.
					e.printStackTrace();
					success = false;
					errorCode = ERROR_CODE_JSON_FORMAT_ERROR;
				}
			}
		}
		public AppInfoRequest.AmsErrorMsg getErrorMsg() {
			return mErrorMsg;
		}
	} 

	/**
	 * Fields of one top-level comment as parseFrom fills them, plus the vote counters and its
	 * replies. parentId is a long but is read with getInt.
	 */
	public static class AppComment {
		
		public int id;
		public String bizCode;
		public String bizIdentity;
		public String content;  
		public String userName;
		public int userId;
		public String model;
		public String appVersion;
		public long parentId;
		public long originalCommentId;
		public String createDate;
		public String grade;
		public String imei;
		public String vi;
		public boolean isOperator;
		public boolean isDeveloper;
		public int replyCounter;
		public int upCounter;
		public int downCounter;
		public String upOrDown;
		public List<AppCommentReplay> replayList;
	}
	
	/**
	 * One reply under a comment. It has the same comment fields as AppComment but no counters and
	 * no nested replies.
	 */
	public static class AppCommentReplay {
		public int id;
		public String bizCode;
		public String bizIdentity;
		public String content;
		public String userName;
		public int userId;
		public String model;
		public String appVersion;
		public long parentId;
		public long originalCommentId; 
		public String createDate;
		public String grade;
		public String imei;
		public boolean isOperator;
		public boolean isDeveloper;
	}
}
