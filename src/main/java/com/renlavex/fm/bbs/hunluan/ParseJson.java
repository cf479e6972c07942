/*
 * Turns server JSON responses built around errCode, errMessage and info into model objects, lists,
 * strings, numbers and flags. Most parsers first call canGetData, which accepts only text whose
 * errCode is "0", then walk down to the field they need under info and hand that subtree, as text,
 * to Gson for mapping onto a model class. A null return usually means that check failed. A
 * JSONException after that point is printed, and the method returns whatever it had built so far,
 * often an empty list. A few methods return either errMessage or the wanted value through the same
 * String or array, so the caller must know which case it got.
 */
package com.renlavex.fm.bbs.hunluan;

import com.renlavex.fm.bbs.model.BBSSearch;
import com.renlavex.fm.bbs.model.Comment;
import com.renlavex.fm.bbs.model.Forum;
import com.renlavex.fm.bbs.model.Message;
import com.renlavex.fm.bbs.model.MyThread;
import com.renlavex.fm.bbs.model.Theme;
import com.renlavex.fm.bbs.model.ThreadPic;
import com.renlavex.fm.bbs.model.Threads;
import com.renlavex.fm.bbs.model.UnReadcount;
import com.renlavex.fm.bbs.model.UserComments;
import com.renlavex.fm.my.model.Baby;
import com.renlavex.fm.my.model.User;
import com.renlavex.fm.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, and every method works only from its argument, building its own JSONObject and
 * Gson. No call depends on an earlier one.
 */
public class ParseJson {
	
	/**
	 * Determine whether can get data from net
	 * @param result
	 * @return
	 */
	public final static boolean canGetData(String result) {
		// Returns true only for non-empty text that parses as a JSON object whose errCode reads as
		// "0". Null, "", non-JSON text and a missing errCode all give false, the last two after a
		// printed stack trace. Example: {"errCode":"0","info":{}} gives true and {"errCode":"3"}
		// gives false.
		boolean canGetData = false;
		JSONObject mJson;
		if (result != null && !result.equals("") && result.length() > 0) {
			try {
				mJson = new JSONObject(result);
				String err = mJson.getString("errCode");
				if (err.equals("0")) {
					canGetData = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return canGetData;
	}
	
	/**
	 * Determine whether can get data from net
	 * @param result
	 * @return
	 */
	public static String canGetDataString(String result) {
		// Works the other way round from canGetData: it returns errMessage when errCode is
		// anything but "0". Null comes back on success, but also for null, empty or non-JSON text,
		// a missing errCode, or a failing code with no errMessage, so null alone does not prove
		// the request worked. Example: {"errCode":"2","errMessage":"busy"} gives "busy".
		String canGet = null;
		JSONObject mJson;
		if (result != null && !result.equals("") && result.length() > 0) {
			try {
				mJson = new JSONObject(result);
				String err = mJson.getString("errCode");
				if (!err.equals("0")) {
					canGet = mJson.getString("errMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return canGet;
	}

	/**
	 * Parsing board list of data
	 * @param result
	 * @return
	 */
	public List<Forum> getForums(String result) {
		// Flattens the two-level board tree. Only the entries inside each top-level forum's child
		// array are kept, in order, and the top-level entries are dropped. Example: forums
		// [{child:[A,B]},{child:[C]}] yields [A,B,C].
		List<Forum> forumslist = null;

		if (canGetData(result)) {

			forumslist = new ArrayList<Forum>();

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				JSONArray forums = info.getJSONArray("forums");

				int len = forums.length();
				for (int i = 0; i < len; i++) {
					String json = forums.getString(i);
					JSONObject ch = new JSONObject(json);
					// A top-level entry without a child array throws here, and the catch below
					// then discards every board collected so far.
					JSONArray arrayChild = ch.getJSONArray("child");
					String jsonForums = arrayChild.toString();
					Type listType = new TypeToken<LinkedList<Forum>>() {
					}.getType();
					Gson gson = new Gson();
					LinkedList<Forum> childForums = gson.fromJson(
							jsonForums, listType);
					Iterator<Forum> iterator = childForums.iterator();
					while (iterator.hasNext()) {
						Forum forum = iterator.next();
						forumslist.add(forum);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Unlike most parsers in this class, a parse error here returns null rather than
				// the partial list.
				forumslist = null;
			}

		} else {
			forumslist = null;
		}

		return forumslist;

	}

	/**
	 * Parsing Up the list of data through potential board
	 * 
	 * @param result
	 * @return
	 */
	public List<Threads> parseForumOrdinaryList(String result, int page) {

		// Null only when canGetData fails. After that the list exists, so a JSONException leaves
		// it empty or partly filled instead of null.
		List<Threads> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<Threads>();

			Type listType = null;
			Gson gson = null;
			String jsonTopThreadsDataString = null;
			String jsonThreadsDataString = null;
			LinkedList<Threads> forumOrdinaryList = null;
			LinkedList<Threads> forumOrdinaryTopList = null;

			try {
				// One TypeToken and one Gson serve both the pinned and the regular array, since
				// both map to Threads.
				listType = new TypeToken<LinkedList<Threads>>() {
				}.getType();
				gson = new Gson();
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				JSONArray threads = info.getJSONArray("threads");

				Logger.d("threads :" + threads);

				// The pinned threads are only added on the first page
				if (page == 0) {
					// On page 0 hasTopThreads must be present; if it is missing, the JSONException
					// also skips the regular threads and an empty list comes back. Pinned entries
					// go first, so page 0 with 2 pinned and 20 regular threads gives 22 items,
					// with the pinned ones at indexes 0 and 1.
					JSONArray hasTopThreads = info
							.getJSONArray("hasTopThreads");
					jsonTopThreadsDataString = hasTopThreads.toString();
					forumOrdinaryTopList = gson.fromJson(
							jsonTopThreadsDataString, listType);
					Iterator<Threads> iterator = forumOrdinaryTopList
							.iterator();
					while (iterator.hasNext()) {
						Threads topThread = iterator
								.next();
						arrayList.add(topThread);
					}
				}

				jsonThreadsDataString = threads.toString();

				Logger.d("jsonDataString :" + jsonThreadsDataString);

				forumOrdinaryList = gson.fromJson(jsonThreadsDataString,
						listType);
				Iterator<Threads> iterator = forumOrdinaryList.iterator();
				while (iterator.hasNext()) {
					Threads thread = iterator
							.next();
					arrayList.add(thread);
				}

				Logger.d("arrayList :" + arrayList);

				// Logging only; this loop does not change the list.
				for (int i = 0; i < arrayList.size(); i++) {
					Logger.d("arrayList.get(i).subject :" + arrayList.get(i).getSubject());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Traversal Paperboard data
	 * 
	 * @param result
	 * @return
	 */
	public List<Threads> parseStickyTopics(String result) {

		// Here info itself is the array of pinned threads, not an object holding one. A response
		// whose info is an object throws JSONException and yields an empty list.
		List<Threads> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<Threads>();

			Type listType = null;
			Gson gson = null;
			String jsonTopThreadsDataString = null;
			LinkedList<Threads> forumOrdinaryTopList = null;

			try {
				listType = new TypeToken<LinkedList<Threads>>() {
				}.getType();
				gson = new Gson();

				JSONObject data = new JSONObject(result);
				JSONArray hasTopThreads = data.getJSONArray("info");

				jsonTopThreadsDataString = hasTopThreads.toString();

				forumOrdinaryTopList = gson.fromJson(jsonTopThreadsDataString,
						listType);

				Iterator<Threads> iterator = forumOrdinaryTopList.iterator();
				while (iterator.hasNext()) {
					Threads topThread = iterator
							.next();
					arrayList.add(topThread);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Parsing comments data list
	 * 
	 * @param result
	 * @return
	 */
	public List<Comment> parseCommentsList(String result) {

		// The list is created before parsing, so once errCode passes, a malformed body yields an
		// empty list, not null.
		List<Comment> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<Comment>();

			Type listType = new TypeToken<LinkedList<Comment>>() {
			}.getType();
			Gson gson = new Gson();
			String jsonComments = null;
			LinkedList<Comment> commentsList = null;
			Comment comment = null;

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				// The total count sits once under info and is copied onto every Comment. Example:
				// count "57" with a comments array of 10 gives 10 Comment objects, each with count
				// "57". A missing count throws before any comment is added.
				String commentCount = info.getString("count");
				JSONArray comments = info.getJSONArray("comments");

				Logger.d("comments :" + comments);

				jsonComments = comments.toString();

				commentsList = gson.fromJson(jsonComments, listType);

				Iterator<Comment> iterator = commentsList.iterator();
				while (iterator.hasNext()) {
					comment = iterator.next();
					comment.setCount(commentCount);
					arrayList.add(comment);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return arrayList;

	}

	/**
	 * Parsing of data through potential post content
	 * 
	 * @param result
	 * @return
	 */
	public static Object[] parseThreadContents(String result) {

		// Returns a two-slot array. Slot 0 is a list holding exactly one MyThread mapped from the
		// whole info object, and slot 1 is the ThreadPic list from info.attachs. Null comes back
		// only when canGetData fails.
		Object[] obj = null;

		if (canGetData(result)) {

			obj = new Object[2];

			List<MyThread> arrayList = new ArrayList<MyThread>();
			List<ThreadPic> arrayThreadPic = new ArrayList<ThreadPic>();

			Type listType = null;
			Gson gson = null;
			String arrayAttachs = null;
			JSONArray attachs = null;

			listType = new TypeToken<LinkedList<ThreadPic>>() {
			}.getType();

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");

				String jsonContent = info.toString();
				gson = new Gson();
				MyThread content = gson
						.fromJson(jsonContent, MyThread.class);
				arrayList.add(content);

				attachs = info.getJSONArray("attachs");
				arrayAttachs = attachs.toString();
				LinkedList<ThreadPic> threadPicsList = gson.fromJson(
						arrayAttachs, listType);

				Iterator<ThreadPic> iterator = threadPicsList.iterator();
				while (iterator.hasNext()) {
					ThreadPic threadPic = iterator.next();
					arrayThreadPic.add(threadPic);
				}

				// Both slots are filled only after attachs has been read, so a missing attachs
				// array leaves both null even though the thread itself was parsed.
				obj[0] = arrayList;
				obj[1] = arrayThreadPic;

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return obj;

	}

	/**
	 * Parsing users to register data
	 * 
	 * @param result
	 * @return
	 */
	public String parseUserRegister(String result) {

		// The same String carries either the server's errMessage or info.uid. Callers need
		// canGetData to tell which one it is. No response gives null.
		String userId = null;

		if (result == null) {
			// 请求失败，没有应答
		} else if (!canGetData(result)) {
			// Non-JSON text also ends up in this branch; the JSONObject constructor throws and
			// userId stays null.
			try {
				userId = new JSONObject(result).getString("errMessage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				userId = new JSONObject(result).getJSONObject("info")
						.getString("uid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return userId;

	}

	/**
	 * Parsing the user information update data
	 * 
	 * @param result
	 * @return
	 */
	public List<User> parseUserInfo(String result) {

		// Wraps the single User mapped from info in a one-element list. An info that is missing or
		// not an object leaves the list empty.
		List<User> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<User>();

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");

				String jsonContent = info.toString();

				Gson gson = new Gson();
				User userInfo = gson.fromJson(jsonContent, User.class);
				arrayList.add(userInfo);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Parse baby information data
	 * 
	 * @param result
	 * @return
	 */
	public List<Baby> parseBabyInfo(String result) {

		List<Baby> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<Baby>();

			try {
				JSONArray data = new JSONObject(result).getJSONArray("info");

				String jsonContent = data.toString();

				Gson gson = new Gson();
				Type type = new TypeToken<List<Baby>>() {
				}.getType();
				// Gson's result replaces the empty list created above. That empty list survives
				// only when info is missing or is not an array.
				arrayList = gson.fromJson(jsonContent, type);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Analytical number of likes
	 * 
	 * @param result
	 * @return
	 */
	public static int parseLike(String result) {

		// Stays 0 when the check fails or info.like is missing, so 0 also stands for no answer.
		int like = 0;

		if (canGetData(result)) {

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				// get(...).toString() takes the value whether it arrives as a number or a string:
				// both 12 and "12" give 12. Text that is not a plain integer, such as "12.0",
				// makes Integer.valueOf throw NumberFormatException, which this catch does not
				// cover.
				String value = info.get("like").toString();
				like = Integer.valueOf(value);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return like;

	}

	/**
	 * Returns to add gold coins data
	 * 
	 * @param result
	 * @return
	 */
	public int parseAddMoney(String result) {

		// Same pattern as parseLike, but the number comes from info.days. It returns 0 when the
		// check fails or the field is missing.
		int money = 0;

		if (canGetData(result)) {

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				String value = info.get("days").toString();
				money = Integer.valueOf(value);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return money;

	}

	/**
	 * Parsing users to own data quantity of gold coins
	 * 
	 * @param result
	 * @return
	 */
	public String parseMoney(String result) {

		// Keeps info.money as text, unlike parseLike and parseAddMoney, which convert to int. Null
		// means the check failed or the field was absent.
		String money = null;

		if (canGetData(result)) {

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				money = info.getString("money");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return money;

	}

	/**
	 * Resolve error message
	 * 
	 * @param result
	 * @return
	 */
	public static String parseErrCode(String result) {

		String errCode = null;

		if (canGetData(result)) {

			try {
				JSONObject data = new JSONObject(result);
				errCode = data.getString("errMessage");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return errCode;

	}

	/**
	 * Parsing error message
	 * 
	 * @param result
	 * @return
	 */
	public static String parseErrMsg(String result) {

		// Returns errMessage only when canGetData rejects the response. A response with errCode
		// "0" gives null.
		String errMsg = null;

		if (!canGetData(result)) {

			try {
				errMsg = new JSONObject(result).getString("errMessage");
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {

			try {
				JSONObject data = new JSONObject(result);
				if (!canGetData(result)) {
					errMsg = data.getString("errMessage");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return errMsg;

	}

	/**
	 * Baby information update after your baby's return
	 * 
	 * @param result
	 * @return
	 */
	public String parseBabyIdAfterUpdate(String result) {

		// Returns info.bid as text, or null when the check fails or bid is absent.
		String bid = null;

		if (canGetData(result)) {

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				bid = info.getString("bid");

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return bid;

	}

	/**
	 * Resolve all of your letters call back data
	 * 
	 * @param result
	 * @return
	 */
	public List<Message> parseAllMsg(String result) {

		List<Message> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<Message>();

			Type listType = new TypeToken<LinkedList<Message>>() {
			}.getType();
			Gson gson = null;
			String jsonMsg = null;
			LinkedList<Message> messageList = null;
			Message message = null;

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				// count and unread are read once from info and copied onto every Message. Both
				// must be present: a missing one throws before any message is added, and the list
				// stays empty.
				String count = info.getString("count");
				String unread = info.getString("unread");
				JSONArray messages = info.getJSONArray("messages");

				gson = new Gson();
				jsonMsg = messages.toString();

				messageList = gson.fromJson(jsonMsg, listType);

				Iterator<Message> iterator = messageList.iterator();
				while (iterator.hasNext()) {
					message = iterator.next();
					message.setCount(count);
					message.setUnread(unread);
					arrayList.add(message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Parsing data of the user's comments
	 * 
	 * @param result
	 * @return
	 */
	public List<UserComments> parseUserComments(String result) {

		List<UserComments> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<UserComments>();

			Type listType = new TypeToken<LinkedList<UserComments>>() {
			}.getType();
			Gson gson = null;
			String jsonComments = null;
			LinkedList<UserComments> commentsList = null;
			UserComments comment = null;

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				// Same layout as parseCommentsList but mapped to UserComments. info.count is
				// copied onto each item, and a missing count leaves the list empty.
				String count = info.getString("count");
				JSONArray comments = info.getJSONArray("comments");

				gson = new Gson();
				jsonComments = comments.toString();

				commentsList = gson.fromJson(jsonComments, listType);

				Iterator<UserComments> iterator = commentsList.iterator();
				while (iterator.hasNext()) {
					comment = iterator.next();
					comment.setCount(count);
					arrayList.add(comment);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Parsing ownership that data published
	 * 
	 * @param result
	 * @return
	 */
	public List<Theme> parseThemes(String result) {

		List<Theme> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<Theme>();

			Type listType = new TypeToken<LinkedList<Theme>>() {
			}.getType();
			Gson gson = null;
			String jsonComments = null;
			LinkedList<Theme> themesList = null;
			Theme theme = null;

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				// The items come from info.threads, mapped to Theme, and each one gets info.count
				// copied onto it.
				String count = info.getString("count");
				JSONArray threads = info.getJSONArray("threads");

				gson = new Gson();
				jsonComments = threads.toString();

				themesList = gson.fromJson(jsonComments, listType);

				Iterator<Theme> iterator = themesList.iterator();
				while (iterator.hasNext()) {
					theme = iterator.next();
					theme.setCount(count);
					arrayList.add(theme);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Parsing Search data
	 * 
	 * @param result
	 * @return
	 */
	public List<BBSSearch> parseSearch(String result) {

		List<BBSSearch> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<BBSSearch>();

			Type listType = new TypeToken<LinkedList<BBSSearch>>() {
			}.getType();
			Gson gson = new Gson();
			String jsonThreads = null;
			LinkedList<BBSSearch> searchList = null;
			BBSSearch search = null;

			try {
				JSONObject data = new JSONObject(result);
				JSONObject info = data.getJSONObject("info");
				// Search hits live under info.threads and map to BBSSearch. Unlike the comment and
				// theme parsers, no count is copied onto the items.
				JSONArray threads = info.getJSONArray("threads");

				Logger.d("comments :" + threads);

				jsonThreads = threads.toString();

				searchList = gson.fromJson(jsonThreads, listType);

				Iterator<BBSSearch> iterator = searchList.iterator();
				while (iterator.hasNext()) {
					search = iterator.next();
					arrayList.add(search);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}

	/**
	 * Find your search information data
	 * 
	 * @param result
	 * @return
	 */
	public List<String> parseInformationSearch(String result) {

		List<String> arrayList = null;

		if (canGetData(result)) {

			arrayList = new ArrayList<String>();

			Type listType = new TypeToken<LinkedList<String>>() {
			}.getType();
			Gson gson = new Gson();
			String jsonInfo = null;
			LinkedList<String> searchList = null;
			String text = null;

			try {
				// info is a plain array of strings here; for example ["a","b"] gives [a, b]. An
				// info object throws instead and leaves the list empty.
				JSONArray info = new JSONObject(result).getJSONArray("info");

				jsonInfo = info.toString();

				searchList = gson.fromJson(jsonInfo, listType);

				Iterator<String> iterator = searchList.iterator();
				while (iterator.hasNext()) {
					text = iterator.next();
					arrayList.add(text);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		return arrayList;

	}
	
	
	/**
	 * Parsing Users of third-party login data, whether registered
	 * @param result
	 * @return
	 */
	public static String parseThird_partyRegister(String result){
		String info = null;
		// Same shape as parseUserRegister: errMessage on an error, otherwise the info value as
		// text. No response gives null.
		if (result == null) {
			// 请求失败，没有应答
		} else if (!canGetData(result)) {
			// Non-JSON text lands here too and leaves info null after the constructor throws.
			try {
				info = new JSONObject(result).getString("errMessage");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try{
				info = new JSONObject(result).getString("info").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return info;
	}
	
	/**
	 * Parsing the info or error message
	 * @param result
	 * @return
	 */
	public static String parseDelThread(String result){
		String info = null;
		// Returns the error message when errCode is not "0", otherwise info. If info cannot be
		// read, the raw response text is returned unchanged. No response gives null.
		if ((info = canGetDataString(result)) != null) {
			// The error text replaces result so that one return serves both outcomes.
			result = info;
		} else if (result != null) {
			// Example: for text that is not JSON, canGetDataString returns null, the constructor
			// below throws, and the same text goes back to the caller. A failing errCode without
			// errMessage also reaches this branch.
			try{
				info = new JSONObject(result).getString("info");
				result = info;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Parsing data upvotes
	 * @param result
	 * @return
	 */
	public static String[] parseDelThreadValue(String result){
		// On error, [0] is errMessage and [1] is "". Otherwise [0] is favor and [1] is likeCount.
		// Both slots stay null if either field is missing, since they are set only after both
		// reads, and when there is no response.
		String[] infoStr = new String[2];
		String favor = "",likeCount="";
		// favor first holds the result of the error check. It is overwritten with info.favor only
		// on the success path.
		if ((favor = canGetDataString(result)) != null) {
			infoStr[0] = favor;
			infoStr[1] = likeCount;
		} else if (result != null) {
			try {
				// Example: {"errCode":"0","info":{"favor":"1","likeCount":"8"}} gives ["1","8"].
				JSONObject jsonInfo = new JSONObject(result).getJSONObject("info");
				favor = jsonInfo.getString("favor");
				likeCount = jsonInfo.getString("likeCount");
				infoStr[0] = favor;
				infoStr[1] = likeCount;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return infoStr;
	}
	
	/**
	 * Parsing upgrade data
	 * @param result
	 * @return
	 */
	public List<Level> parseLevel(String result){

		List<Level> arrayList = null;
		if(canGetData(result)){
			arrayList = new ArrayList<Level>();
			Type listType = new TypeToken<LinkedList<Level>>() {
			}.getType();
			try {
				// The level list sits two objects deep, at info.group. A missing info or group
				// throws and leaves the list empty.
				JSONArray group = new JSONObject(result).getJSONObject("info").getJSONArray("group");
				Gson gson = new Gson();
				String jsonLevel = group.toString();
				LinkedList<Level> listLevel = gson.fromJson(jsonLevel, listType);
				Iterator<Level> iterator = listLevel.iterator();
				while(iterator.hasNext()){
					Level level = iterator.next();
					arrayList.add(level);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
	/**
	 * Parsing credibility data
	 * 
	 * @param result
	 * @return
	 */
	public String parseCredit(String result) {

		// Returns info.credit as text, or null when the check fails or credit is absent.
		String credit = null;

		if (canGetData(result)) {
			try {
				credit = new JSONObject(result).getJSONObject("info").getString("credit");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return credit;
	}
	

	/**
	 * Parses whether the info field reports success
	 * @param Result
	 * @return
	 */
	public boolean parseInfo(String Result){
		// true only when errCode is "0" and info reads as "true" or as an empty string. Any other
		// info text, a missing info or a failed check gives false; for example, info "false" gives
		// false.
		boolean flag = false;

		if(canGetData(Result)){
			try {
				String info =  new JSONObject(Result).getString("info");
				if(info.equals("true") || info.equals("")){
					flag = true;
				}else{
					flag = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} 	 
		return flag;
	}
	
	/**
	 * Parsing the data collected
	 * @param result
	 * @return
	 */
	public List<Threads> parseCollection(String result){
		List<Threads> arrayList = null;
		if(canGetData(result)){
			arrayList = new ArrayList<Threads>();
			Type listType = new TypeToken<LinkedList<Threads>>(){
			}.getType();
			try {
				// Saved threads sit at info.favors.threads. A missing level anywhere on that path
				// throws and leaves the list empty.
				JSONArray threads = new JSONObject(result).getJSONObject("info").getJSONObject("favors").getJSONArray("threads");
				Gson gson = new Gson();
				String jsonCollection = threads.toString();
				LinkedList<Threads> listCollection = gson.fromJson(jsonCollection, listType);
				Iterator<Threads> iterator = listCollection.iterator();
				while(iterator.hasNext()){
					Threads collection = iterator.next();
					arrayList.add(collection);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}
	
	/**
	 * Parse the data collected IDs
	 * @param result
	 * @return
	 */
	public String[] parseCollectionTid(String result){
		// Returns null rather than an empty array when the check fails and when tids is empty or
		// missing, so callers must test for null. Example: tids ["5","9"] gives {"5","9"}.
		String[] tids = null;
		if(canGetData(result)){
			List<String> listTids = new ArrayList<String>();
			Type listType = new TypeToken<LinkedList<String>>(){
			}.getType();
			try {
				JSONArray jsArray = new JSONObject(result).getJSONObject("info").getJSONObject("favors").getJSONArray("tids");
				Gson gson = new Gson();
				String jsonTids = jsArray.toString();
				LinkedList<String> listCollection = gson.fromJson(jsonTids, listType);
				Iterator<String> iterator = listCollection.iterator();
				while(iterator.hasNext()){
					String collection = iterator.next();
					listTids.add(collection);
				}
				if(listTids!=null && listTids.size()>0){
					// Copies the list into an array of the same length, keeping the server's
					// order.
					tids = new String[listTids.size()];
					for(int i=0;i<listTids.size();i++){
						tids[i] = listTids.get(i);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return tids;
	}
	
	/**
	 * Parsing unread data
	 * @param result
	 * @return
	 */
	public UnReadcount parseUnReadcount(String result){
		UnReadcount readcount = null;
		if (!canGetData(result)) {
			// Nothing to do
		} else {
			// This placeholder is replaced by Gson's object. It is returned as is, with default
			// fields, only when info cannot be read. A null result means the errCode check failed.
			readcount	= new UnReadcount();
			try {
				JSONObject info = new JSONObject(result).getJSONObject("info");
				Gson gson = new Gson();
				readcount = gson.fromJson(info.toString(), UnReadcount.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return readcount;
	}
	
}
