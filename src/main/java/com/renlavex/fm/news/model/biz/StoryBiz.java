/*
 * Loads one book's stories from a remote endpoint keyed by category id and turns them into Story
 * objects. It also passes story lists to a favourites dialog or to MediaBiz for playback. getStory
 * formats the URL and fetches the text, then getStoryListByDTO has Gson parse the "artical" array
 * into StoryDTOs and maps each one to a Story. A null response, text without "artical", or a
 * missing or non-array "artical" yields null rather than an empty list. Malformed JSON surfaces as
 * a NullPointerException that wraps the JSONException.
 */
package com.renlavex.fm.news.model.biz;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.renlavex.fm.media.activity.biz.MediaBiz;
import com.renlavex.fm.my.activity.biz.dialog.ShowFavoriteListDialog;
import com.renlavex.fm.news.model.Story;
import com.renlavex.fm.news.model.dto.AttachDTO;
import com.renlavex.fm.news.model.dto.StoryDTO;
import com.renlavex.fm.util.web.URLHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryBiz {

	/**
	 * getResult fills %s with the book id, e.g. bookId 12 gives category_id=12.
	 */
	final String Story_LIST_URL = "http://api.example/api2.60.php?controller=Plate&action=GetThreads&category_id=%s";


	// 单个收藏Dialog
	public void showFavoriteDialog(Context context, List<Story> mStoryList) {
		Dialog dialog = new ShowFavoriteListDialog(context, mStoryList);
		dialog.show();

	}

	//启动MediaService播放
	public void startMediaServiceToPlay(Context context, List<Story> storyList) {
		// Passes index 0, so playback starts at the first story in the list.
		startMediaServiceToPlay(context, storyList, 0);
	}
	
	//启动MediaService播放
	public void startMediaServiceToPlay(Context context, List<Story> storyList, int playIndex) {
		//开始启动MediaService
		new MediaBiz().startActivity2Play(context, storyList, playIndex);
	}

	/**
	 * Returns null when the fetch returns null or the text holds no usable "artical" array.
	 */
	public List<Story> getStory(int bookId) {
		Log.d("QND", "每次获取书册-------------------------------");
		String result = getResult(bookId);
		if (result == null)
			return null;
		return getStoryListByDTO(result);
	}

	public static List<Story> getStoryListByDTO(String result) throws NullPointerException {
		List<Story> storyList = new ArrayList<Story>();
		List<StoryDTO> storyListDTOByResult = getStoryListDTOByResult(result);
		if(storyListDTOByResult == null)
			return null;
		for (StoryDTO storyDTO : storyListDTOByResult) {
			storyList.add(StoryAdpter(storyDTO));
		}
		return storyList;
	}

	/**
	 * Maps tid to storyid, title to bookname, content to time and subject to name. Each "mp3"
	 * attachment sets the media path and each "img" attachment sets the picture path, so with
	 * several of one type the last one wins. Other types are ignored. The attach list and every
	 * type must be non-null.
	 */
	private static Story StoryAdpter(StoryDTO dto) {
		Story story = new Story();
		story.setStoryid(dto.getTid());
		story.setBookname(dto.getTitle());
		
		story.setTime(dto.getContent());
		story.setName(dto.getSubject());
		
		List<AttachDTO> attach = dto.getAttach();
		for (AttachDTO attachDTO : attach) {
			if(attachDTO.getType().equals("mp3")){
				story.setMediaPath(attachDTO.getAttachurl());
			}
			if(attachDTO.getType().equals("img")){
				story.setPicPath(attachDTO.getAttachurl());
			}
		}
		
		return story;
	}

	private String getResult(int bookId) {
		String url = String.format(Story_LIST_URL, bookId);
		return URLHelper.getResultByUrl(url);
	}

	private static List<StoryDTO> getStoryListDTOByResult(String result) throws NullPointerException {
		try {
			List<StoryDTO> list = null;
			// This cheap text check runs on the whole response, so result must be non-null. The
			// word may also appear only as a value, which is why optJSONArray checks the real key
			// below and gives null when it is absent or not an array.
			boolean isThere = result.contains("artical");
			if(!isThere){
				Log.d("VIEW","错误json数据报错：：："+result+"------------");
			}else{
				JSONObject obj = new JSONObject(result);
				JSONArray articalList = obj.optJSONArray("artical");
				if(articalList != null){
					Gson gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic type List<StoryDTO>, so
					// Gson builds StoryDTO elements instead of untyped maps.
					Type collectionType = new TypeToken<List<StoryDTO>>() {
					}.getType();
					list = gson.fromJson(articalList.toString(), collectionType);
				}
			}
			return list;
		} catch (JSONException e) {
			// Callers receive an unchecked NullPointerException whose getCause() is the parse
			// error, matching the throws clause.
			NullPointerException npe = new NullPointerException();
			npe.initCause(e);
			npe.printStackTrace();
			throw npe;
			// 将checked异常 转换成 RuntimeException
		}

	}
}
