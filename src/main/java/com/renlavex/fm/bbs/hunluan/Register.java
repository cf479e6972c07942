package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

public class Register {
	
	/**
	 * Checks whether a third-party user is registered
	 * @param context
	 * @param value
	 * @return
	 */
	public static String sinaThird_partyRegister(Context context, Object...value) {
		
		// Returns errMessage when the isRegister call reports an error, otherwise the info value,
		// in the same String.
		String result = new UrlValue().getDataAccordingUrl(context, "user", "isRegister", value);
		String info = ParseJson.parseThird_partyRegister(result);
		
		return info;
		
	}
	
}
