/*
 * Parses a login response into either an error message or a user. canGetData here returns
 * errMessage when errCode is not "0" and null otherwise, the same contract as
 * ParseJson.canGetDataString. parseLoginData uses that result to decide which slot of its two-slot
 * answer to fill.
 */
package com.renlavex.fm.bbs.hunluan;

import com.renlavex.fm.my.model.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonData {
	
	/**
	 * Determine whether can get data from net
	 * 
	 * @param result
	 * @return
	 */
	public static String canGetData(String result) {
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
	 * Parsing login data
	 * 
	 * @param result
	 * @return
	 */
	public static Object[] parseLoginData(String result) {
		// Slot 0 is the error message and slot 1 a one-element User list. Both stay null for null,
		// empty or non-JSON text. Example: {"errCode":"1","errMessage":"bad"} gives ["bad", null].
		Object[] data = new Object[2];
		String msg;
		if ((msg=canGetData(result)) != null) {
			data[0] = msg;
			data[1] = null;
		} else {
			data[0] = null;
			List<User> arrayList = new ArrayList<User>();
			if (result != null) {
				try {
					if(!result.equals("")){
						JSONObject info = new JSONObject(result).getJSONObject("info");
						String jsonContent = info.toString();
						Gson gson = new Gson();
						User userInfo = gson.fromJson(jsonContent, User.class);
						arrayList.add(userInfo);
						data[1] = arrayList;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return data;
	}
	
	
}
