/*
 * Static client calls for a forum and account service: each method packs its arguments into
 * name/value pairs, hands them with one endpoint constant to BBPWebService.getJSONObj, then passes
 * the returned JSONObject to a matching BBPWebService parser and returns what that parser gives.
 * Every endpoint is built from SERVER_NAME plus a controller and action, so all calls share one
 * host. Write calls that report only an outcome go through doPostSomething and pass its String
 * back unchanged, except babyInfo and userInfo, which turn a null from it into true. Calls that
 * carry a File switch to multipart upload through HttpPostPic or HttpFileUpTool. No method touches
 * shared state, so calls need no particular order.
 */
package com.renlavex.fm.bbs.hunluan;

import com.renlavex.fm.bbs.model.MyCookie;
import com.renlavex.fm.media.util.HttpFileUpTool;
import com.renlavex.fm.media.util.MapEntity;
import com.renlavex.fm.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a set of public post fields and also hosts the request methods; every method here is
 * static and none of them reads or writes the instance fields.
 */
public class BBPWebServiceWrapper implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable after recompiling, as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1824057354252253203L;

	/**
	 * The only numeric field; every other field is a String, so counts such as peplyNum and
	 * plusNum need parsing before any arithmetic.
	 */
	public long _id;

	public String createTime;
	public String title;
	public String content;
	public String description;
	public String forumID;
	public String imgURL;
	public String handleImgURL;
	public String author;
	public String moodImgID;
	public String peplyNum;
	public String plusNum;

	public static final String TAG = "Base";
	/**
	 * Ends in '?', so each endpoint below appends its controller and action directly as the first
	 * query parameters; changing the host here moves every endpoint at once.
	 */
	public static final String SERVER_NAME = "http://api.service.example/index2.51.php?";

	/**
	 * Each constant names one controller/action pair on the shared host; being protected,
	 * subclasses can reuse them.
	 */
	protected static final String DO_GET_NOTE = SERVER_NAME
			+ "controller=user&action=doGetNote";

	protected static final String DO_CREATE_NOTE = SERVER_NAME
			+ "controller=user&action=DoCreateNote";

	protected static final String DO_GET_USER_ALL_NOTEID = SERVER_NAME
			+ "controller=user&action=doGetUserAllNoteId";

	protected static final String DO_DEL_NOTE = SERVER_NAME
			+ "controller=user&action=doDelNoteAndroid";

	protected static final String GET_INFORMATION_BY_ARTICAL = SERVER_NAME
			+ "controller=artical&action=GetInformationByArtical";

	protected static final String GET_TOPICS_CATEGORY = SERVER_NAME
			+ "controller=artical&action=gettopicscategory";

	protected static final String GET_TOPICS = SERVER_NAME
			+ "controller=artical&action=GetTopics";

	protected static final String GET_ARTICAL_COMMENT = SERVER_NAME
			+ "controller=artical&action=GetArticalComment";

	protected static final String CREATE_TOPICS_BY_USER = SERVER_NAME
			+ "controller=artical&action=CreateTopicsByUser";

	protected static final String DO_COMMENT_BY_ARTICALID = SERVER_NAME
			+ "controller=artical&action=doCommentByArticalId";
	
	protected static final String DO_MAIN_LIKE = SERVER_NAME
			+ "controller=news&action=doMainLike";

	protected static final String DO_SEARCH_ALL = SERVER_NAME
			+ "controller=news&action=dosearchall";

	protected static final String DO_LOGIN = SERVER_NAME
			+ "controller=user&action=doLogin";

	protected static final String DO_REGIST = SERVER_NAME
			+ "controller=user&action=doRegist";

	protected static final String DO_EDIT_PWD = SERVER_NAME
			+ "controller=user&action=doEditPwd";

	protected static final String DO_LAST_PWD = SERVER_NAME
			+ "controller=user&action=doLastPwd";

	protected static final String GET_USER_TOPICS = SERVER_NAME
			+ "controller=artical&action=GetUserTopics";

	protected static final String GET_USER_COMMENT = SERVER_NAME
			+ "controller=artical&action=GetUserComment";

	protected static final String GET_USER_MESSAGE = SERVER_NAME
			+ "controller=artical&action=GetUserMessage";

	protected static final String POSTMESSAGET = SERVER_NAME
			+ "controller=artical&action=postmessage";
	
	/**
	 * BABYINFO and USERINFO each serve two paths: a plain post of name/value pairs and a multipart
	 * upload with a file.
	 */
	protected static final String BABYINFO = SERVER_NAME
			+ "controller=user&action=DoUserBabyValue";
	
	protected static final String USERINFO = SERVER_NAME
			+ "controller=user&action=DoUserValue";
	
	/**
	 * Sends only age; the overload below adds date. The list comes straight from
	 * BBPWebService.doSearchAll, so whatever it returns for a failed request reaches the caller
	 * unchanged.
	 */
	public static final ArrayList<MapEntity> doSearchAll(String age) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("age", age);
		params.add(n1);

		// No check on obj happens here; the parser gets it as is.
		obj = BBPWebService.getJSONObj(DO_SEARCH_ALL, params);

		ArrayList<MapEntity> list = BBPWebService.doSearchAll(obj);

	      // Logging comes after the request, so params are logged whatever the parse produced.
	      Logger.d("params:" + params);
		Logger.d("doSearchAll:" + list);

		return list;
	}

	/**
	 * Same request as the one-argument overload plus a date pair; pairs go out in age, date order.
	 */
	public static final ArrayList<MapEntity> doSearchAll(String age,
			String date) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("age", age);
		NameValuePair n2 = new BasicNameValuePair("date", date);

		params.add(n1);
		params.add(n2);

		obj = BBPWebService.getJSONObj(DO_SEARCH_ALL, params);

		ArrayList<MapEntity> list = BBPWebService.doSearchAll(obj);

	      Logger.d("params:" + params);
		Logger.d("doSearchAll:" + list);

		return list;
	}

	public static final MapEntity getInformationByArticalID(String artical_id) {

		// Logged before the request, so the id shows in the log even if the call never returns.
		Logger.d("artical_id:" + artical_id);

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// The result is a single MapEntity from getInformationByArtical rather than a list.
		NameValuePair n1 = new BasicNameValuePair("artical_id", artical_id);

		params.add(n1);

		obj = BBPWebService.getJSONObj(GET_INFORMATION_BY_ARTICAL, params);

		MapEntity resultMap = BBPWebService.getInformationByArtical(obj);

		Logger.d("params:" + params);
		Logger.d("getInformationByArticalID:" + resultMap);

		return resultMap;
	}

	/**
	 * Sends an empty parameter list; the endpoint alone selects the category listing.
	 */
	public static final ArrayList<MapEntity> getTopicsCategory() {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		obj = BBPWebService.getJSONObj(GET_TOPICS_CATEGORY, params);

		ArrayList<MapEntity> list = BBPWebService.getTopicsCategory(obj);

	      Logger.d("params:" + params);
		Logger.d("getTopicsCategory:" + list);

		return list;
	}

	public static final ArrayList<MapEntity> getTopics(String id, String page) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// The id argument goes out under the key topics_category_id, and page travels beside it,
		// so one category is walked by changing page.
		NameValuePair n1 = new BasicNameValuePair("topics_category_id", id);
		NameValuePair n2 = new BasicNameValuePair("page", page);

		params.add(n1);
		params.add(n2);

		obj = BBPWebService.getJSONObj(GET_TOPICS, params);

		ArrayList<MapEntity> list = BBPWebService.getTopics(obj);
	      Logger.d("params:" + params);

		Logger.d("getTopics:" + list);

		return list;
	}

	public static final ArrayList<MapEntity> getArticalComment(
			String artical_id, String comment_id) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		// Both artical_id and comment_id are sent; the returned list is whatever getArticalComment
		// builds from the reply.
		NameValuePair n1 = new BasicNameValuePair("artical_id", artical_id);
		NameValuePair n2 = new BasicNameValuePair("comment_id", comment_id);

		params.add(n1);
		params.add(n2);

		obj = BBPWebService.getJSONObj(GET_ARTICAL_COMMENT, params);

		ArrayList<MapEntity> list = BBPWebService.getArticalComment(obj);
	      Logger.d("params:" + params);

		Logger.d("getArticalComment:" + list);

		return list;
	}

	/**
	 * Returns the String from doPostSomething unchanged. Credentials email, s_key1 and s_key2 lead
	 * the params in that order, followed by title, content and topics_category_id; file picks the
	 * transport.
	 */
	public static final String createTopicsByUser(String email, String s_key1,
			String s_key2, String title, String content,
			String topics_category_id, File file) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("title", title);
		NameValuePair n5 = new BasicNameValuePair("content", content);
		NameValuePair n6 = new BasicNameValuePair("topics_category_id",
				topics_category_id);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);
		params.add(n5);
		params.add(n6);

		// Overwritten on every path by doPostSomething below, so the empty string never reaches
		// the caller.
		String errorMessage = "";

		// Without a file the plain request path is used; with one, the same params and the file go
		// through HttpPostPic together with a new MyCookie created for this call.
		if (file == null) {
			obj = BBPWebService.getJSONObj(CREATE_TOPICS_BY_USER, params);
		} else {
			// 带图片时以多部分表单上传，图片为 "icon" 段
			String result = new HttpPostPic().post(CREATE_TOPICS_BY_USER, params, file, new MyCookie());
			// A null reply leaves obj null, and unparsable text is caught here and also leaves obj
			// null; in both cases doPostSomething still runs, with null.
			try {
				obj = result == null ? null : new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Both branches meet here: however obj was obtained, doPostSomething turns it into the
		// returned String.
		errorMessage = BBPWebService.doPostSomething(obj);

		if (errorMessage == null) {
		      Logger.d("params:" + params);

			Logger.d("doCommentByArticalID:" + errorMessage);
			errorMessage = null;
		} else {
		      Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + errorMessage);
		}

		return errorMessage;
	}

	/**
	 * Posts a comment on artical_id and returns the String from doPostSomething as is.
	 */
	public static final String doCommentByArticalID(String email,
			String s_key1, String s_key2, String artical_id, String comment,
			String atemail) {
		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("artical_id", artical_id);
		NameValuePair n5 = new BasicNameValuePair("comment", comment);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);
		params.add(n5);

		// atemail is optional: when null, no atemail pair is sent at all rather than one holding a
		// null value.
		if (atemail != null) {
			NameValuePair n6 = new BasicNameValuePair("atemail", atemail);
			params.add(n6);
		}

		String errorMessage = "";

		obj = BBPWebService.getJSONObj(DO_COMMENT_BY_ARTICALID, params);

		errorMessage = BBPWebService.doPostSomething(obj);

		if (errorMessage == null) {
		      Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + errorMessage);
			errorMessage = null;
		} else {
		      Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + errorMessage);
		}

		return errorMessage;
	}
	/**
	 * Shares the name of the comment call but carries no comment text and posts only credentials
	 * and artical_id to DO_MAIN_LIKE, returning doPostSomething's String.
	 */
	public static final String doCommentByArticalID(String email,
			String s_key1, String s_key2, String artical_id) {
		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("artical_id", artical_id);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);

		String errorMessage = "";

		obj = BBPWebService.getJSONObj(DO_MAIN_LIKE, params);

		errorMessage = BBPWebService.doPostSomething(obj);

		if (errorMessage == null) {
		      Logger.d("params:" + params);
			// The null case logs a fixed text instead of the value; both branches return the same
			// variable.
			Logger.d("doCommentByArticalID:IS NULL!");
			errorMessage = null;
		} else {
		      Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + errorMessage);
		}

		return errorMessage;
	}

	/**
	 * Sends only the three credential pairs and returns the int array built by
	 * BBPWebService.doGetUserAllNoteid; its content on a failed request depends on that parser.
	 */
	public static final int[] doGetUserAllNoteid(String email, String s_key1,
			String s_key2) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);

		params.add(n1);
		params.add(n2);
		params.add(n3);

		obj = BBPWebService.getJSONObj(DO_GET_USER_ALL_NOTEID, params);

		int[] allNoteid = BBPWebService.doGetUserAllNoteid(obj);

	      Logger.d("params:" + params);
		Logger.d("doGetUserAllNoteid:" + allNoteid);

		return allNoteid;
	}

	/**
	 * Fetches one note as a MapEntity parsed by BBPWebService.doGetNote.
	 */
	public static final MapEntity doGetNote(String email, String s_key1,
			String s_key2, String artical_id) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		// The argument named artical_id is sent under the key note_id, so callers pass a note id
		// here.
		NameValuePair n4 = new BasicNameValuePair("note_id", artical_id);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);

		obj = BBPWebService.getJSONObj(DO_GET_NOTE, params);

		MapEntity resultMap = BBPWebService.doGetNote(obj);

		Logger.d("params:" + params);
		Logger.d("doGetNote:" + resultMap);

		return resultMap;
	}

	/**
	 * Seven pairs in fixed order: credentials, then content, note_time, height and weight, all as
	 * strings; the MapEntity from doCreateNote is returned without further checks.
	 */
	public static final MapEntity doCreateNote(String email, String s_key1,
			String s_key2, String content, String note_time, String height,
			String weight) {
		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("content", content);
		NameValuePair n5 = new BasicNameValuePair("note_time", note_time);
		NameValuePair n6 = new BasicNameValuePair("height", height);
		NameValuePair n7 = new BasicNameValuePair("weight", weight);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);
		params.add(n5);
		params.add(n6);
		params.add(n7);

		obj = BBPWebService.getJSONObj(DO_CREATE_NOTE, params);

		MapEntity createResult = BBPWebService.doCreateNote(obj);

		Logger.d("params:" + params);
		Logger.d("doCreateNote:" + createResult);

		return createResult;
	}

	/**
	 * note_id leads both the signature and the pair list, unlike the other credential calls that
	 * start with email; the result is doPostSomething's String.
	 */
	public static final String doDelNote(String note_id, String email,
			String s_key1, String s_key2) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("note_id", note_id);
		NameValuePair n2 = new BasicNameValuePair("email", email);
		NameValuePair n3 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n4 = new BasicNameValuePair("s_key2", s_key2);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);

		String errorMessage = "";

		obj = BBPWebService.getJSONObj(DO_DEL_NOTE, params);

		errorMessage = BBPWebService.doPostSomething(obj);

		if (errorMessage == null) {
		      Logger.d("params:" + params);
			Logger.d("doDelNote:" + errorMessage);
			errorMessage = null;
		} else {
		      Logger.d("params:" + params);
			Logger.d("doDelNote:" + errorMessage);
		}
		return errorMessage;
	}

	/**
	 * Returns the MapEntity built by BBPWebService.doLogin from the reply.
	 */
	public static final MapEntity doLogin(String email, String password) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("password", password);

		params.add(n1);
		params.add(n2);

		obj = BBPWebService.getJSONObj(DO_LOGIN, params);

		MapEntity resultMap = BBPWebService.doLogin(obj);

		// Only email is logged, not params, so the password pair is kept out of the log.
		Logger.d("email:" + email);
		Logger.d("doLogin:" + resultMap);

		return resultMap;
	}

	/**
	 * Sends password and password2 as given; no comparison between them happens here, and the
	 * parsed MapEntity is returned as is.
	 */
	public static final MapEntity doRegist(String email, String password,
			String password2) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("password", password);
		NameValuePair n3 = new BasicNameValuePair("password2", password2);

		params.add(n1);
		params.add(n2);
		params.add(n3);

		obj = BBPWebService.getJSONObj(DO_REGIST, params);

		MapEntity resultMap = BBPWebService.doRegist(obj);

		Logger.d("email:" + email);
		Logger.d("doRegist:" + resultMap);

		return resultMap;
	}

	/**
	 * The first password argument goes out under the key password1, then password2 and password3,
	 * followed by the session keys.
	 */
	public static final String doEditPwd(String email, String password,
			String password2, String password3, String s_key1, String s_key2) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("password1", password);
		NameValuePair n3 = new BasicNameValuePair("password2", password2);
		NameValuePair n4 = new BasicNameValuePair("password3", password3);
		NameValuePair n5 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n6 = new BasicNameValuePair("s_key2", s_key2);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);
		params.add(n5);
		params.add(n6);

		String errorMessage = "";

		obj = BBPWebService.getJSONObj(DO_EDIT_PWD, params);

		errorMessage = BBPWebService.doPostSomething(obj);

		if (errorMessage == null) {
		      // Like doLogin, only email is logged, so none of the three password values reach the
		      // log.
		      Logger.d("email:" + email);
			Logger.d("doEditPwd:" + errorMessage);
			errorMessage = null;
		} else {
		      Logger.d("email:" + email);
			Logger.d("doEditPwd:" + errorMessage);
		}

		return errorMessage;
	}

	/**
	 * Needs only email and no session keys; returns doPostSomething's String, logging the text IS
	 * NULL in place of a null value.
	 */
	public static final String doLastPwd(String email) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);

		params.add(n1);

		String errorMessage = "";

		obj = BBPWebService.getJSONObj(DO_LAST_PWD, params);

		errorMessage = BBPWebService.doPostSomething(obj);

		if (errorMessage == null) {
		      Logger.d("params:" + params);
			Logger.d("doLastPwd:" + "IS NULL");
			errorMessage = null;
		} else {
		      Logger.d("params:" + params);
			Logger.d("doLastPwd:" + errorMessage);
		}

		return errorMessage;
	}

	/**
	 * last_id is passed through as given; getUserComment and getUserMessage below send the same
	 * four keys to their own endpoints and return the parser's list.
	 */
	public static final ArrayList<MapEntity> getUserTopics(String email,
			String s_key1, String s_key2, String last_id) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("last_id", last_id);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);

		obj = BBPWebService.getJSONObj(GET_USER_TOPICS, params);

		ArrayList<MapEntity> list = BBPWebService.getUserTopics(obj);

	      Logger.d("params:" + params);
		Logger.d("getUserTopics:" + list);

		return list;
	}

	/**
	 * Same four pairs as getUserTopics, sent to GET_USER_COMMENT and parsed by getUserComment.
	 */
	public static ArrayList<MapEntity> getUserComment(String email,
			String s_key1, String s_key2, String last_id) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("last_id", last_id);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);

		obj = BBPWebService.getJSONObj(GET_USER_COMMENT, params);

		ArrayList<MapEntity> list = BBPWebService.getUserComment(obj);

	      Logger.d("params:" + params);
		Logger.d("getUserComment:" + list);

		return list;
	}

	/**
	 * Same four pairs again, sent to GET_USER_MESSAGE.
	 */
	public static ArrayList<MapEntity> getUserMessage(String email,
			String s_key1, String s_key2, String last_id) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("last_id", last_id);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);

		obj = BBPWebService.getJSONObj(GET_USER_MESSAGE, params);

		ArrayList<MapEntity> list = BBPWebService.getUserMessage(obj);

		// Logs last_id alone rather than the full params, unlike its two sibling calls.
		Logger.d("last_id:" + last_id);
		Logger.d("getUserMessage:" + list);

		return list;
	}

	/**
	 * Sends credentials, content and post_email; unlike the other write calls there is no null
	 * branch, the String is logged and returned directly.
	 */
	public static final String postMessage(String email, String s_key1,
			String s_key2, String content, String post_email) {

		// initial response;
		JSONObject obj = null;

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("content", content);
		NameValuePair n5 = new BasicNameValuePair("post_email", post_email);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);
		params.add(n5);

		String resultString = "";

		obj = BBPWebService.getJSONObj(POSTMESSAGET, params);

		resultString = BBPWebService.doPostSomething(obj);

	      Logger.d("params:" + params);
		Logger.d("postMessage:" + resultString);

		return resultString;
	}

	/**
	 * Returns true only when the plain post's doPostSomething gives null, or when
	 * HttpFileUpTool.post returns true for the upload. The same seven values are built twice: the
	 * map feeds the multipart upload, the pair list feeds the plain post.
	 */
	public static final boolean babyInfo(String babyid, String email,
			String s_key1, String s_key2, String b_nicename, String b_sex,
			String birthday, File file) {

		boolean result = false;

		// A HashMap keeps no insertion order, so the upload's form fields may go out in any order,
		// unlike the ordered pair list used without a file.
		Map<String, String> uploadFileParams = new HashMap<String, String>();
		uploadFileParams.put("baby_id", babyid);
		uploadFileParams.put("email", email);
		uploadFileParams.put("s_key1", s_key1);
		uploadFileParams.put("s_key2", s_key2);
		uploadFileParams.put("b_nicename", b_nicename);
		uploadFileParams.put("b_sex", b_sex);
		uploadFileParams.put("birthday", birthday);

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("baby_id", babyid);
		NameValuePair n2 = new BasicNameValuePair("email", email);
		NameValuePair n3 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n4 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n5 = new BasicNameValuePair("b_nicename", b_nicename);
		NameValuePair n6 = new BasicNameValuePair("b_sex", b_sex);
		NameValuePair n7 = new BasicNameValuePair("birthday", birthday);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);
		params.add(n5);
		params.add(n6);
		params.add(n7);
		try {
			// This branch returns early, so the two Logger.d lines below run only after an upload
			// attempt or a caught IOException.
			if (file == null) {
				String errorMessage = BBPWebService.doPostSomething(BBPWebService
						.getJSONObj(BABYINFO, params));
				if (errorMessage == null) {
					result = true;
				}
				return result;
			} else {
				// Upload path: the map and the file go to HttpFileUpTool.post, and its boolean
				// becomes the result directly.
				result = HttpFileUpTool.post(BABYINFO, uploadFileParams, file);
			}
		} catch (IOException e) {
			// After an IOException result keeps its false value, since no assignment to it
			// completed before the throw.
			e.printStackTrace();
		}

		Logger.d("params:" + params);
		Logger.d("babyInfo:" + result);
		return result;

	}

	/**
	 * Same two-path shape as babyInfo with eight profile fields and USERINFO: true on a null from
	 * doPostSomething in the plain post or a true upload result, false otherwise, including after
	 * an IOException.
	 */
	public static boolean userInfo(String email, String s_key1, String s_key2,
			String nicename, String sex, String mobile, String city_id,
			String province_id, File file) {

		boolean result = false;

		// Unordered map for the multipart path; the pair list below carries the same eight values
		// for the plain post.
		Map<String, String> uploadFileParams = new HashMap<String, String>();
		uploadFileParams.put("email", email);
		uploadFileParams.put("s_key1", s_key1);
		uploadFileParams.put("s_key2", s_key2);
		uploadFileParams.put("nicename", nicename);
		uploadFileParams.put("sex", sex);
		uploadFileParams.put("mobile", mobile);
		uploadFileParams.put("city_id", city_id);
		uploadFileParams.put("province_id", province_id);

		// set parameters;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		NameValuePair n1 = new BasicNameValuePair("email", email);
		NameValuePair n2 = new BasicNameValuePair("s_key1", s_key1);
		NameValuePair n3 = new BasicNameValuePair("s_key2", s_key2);
		NameValuePair n4 = new BasicNameValuePair("nicename", nicename);
		NameValuePair n5 = new BasicNameValuePair("sex", sex);
		NameValuePair n6 = new BasicNameValuePair("mobile", mobile);
		NameValuePair n7 = new BasicNameValuePair("city_id", city_id);
		NameValuePair n8 = new BasicNameValuePair("province_id", province_id);

		params.add(n1);
		params.add(n2);
		params.add(n3);
		params.add(n4);
		params.add(n5);
		params.add(n6);
		params.add(n7);
		params.add(n8);

		try {
			// Returns straight away, skipping the log lines at the end of the method.
			if (file == null) {
				String errorMessage = BBPWebService.doPostSomething(BBPWebService
						.getJSONObj(USERINFO, params));
				if (errorMessage == null) {
					result = true;
				}
				return result;
			} else {
				// With a file the map and file go to HttpFileUpTool.post, whose boolean is
				// returned after logging.
				result = HttpFileUpTool.post(USERINFO, uploadFileParams, file);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.d("params:" + params);
		Logger.d("userInfo:" + result);
		return result;

	}
	
	
	
}
