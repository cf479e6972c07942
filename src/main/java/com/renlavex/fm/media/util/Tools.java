/*
 * Turns emoji tokens, written as "[s:" plus 1 to 3 digits plus "]", into inline images in a
 * SpannableString; contentChange turns the escaped token text back. The two emoji methods differ
 * only in how the image is aligned.
 */
package com.renlavex.fm.media.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools {

	/**
	 * 将"_uss_"转回"[s:"，将"_uee"转回"]"
	 */
	public static String contentChange(String content) {
		// Reverses the escaping done by the emoji methods, for example turning "_uss_12_uee" back
		// into "[s:12]".
		return content.replaceAll("_uss_", "[s:").replaceAll("_uee", "]");
	}

	/**
	 * 将表情id中的"[s:"转为"_uss_"，"]"转为"_uee"，并转换为spannablestring
	 * */
	public static SpannableString emojiToString(Context mcontext, String content) {
		// 将“[s:”设置为“_uss_”，将“]”设置为“_uee”，是为了防止正则表达式识别错误
		String tempString = content.replaceAll("\\[s:", "_uss_").replaceAll("\\]", "_uee");

		SpannableString spannableString = new SpannableString(tempString);

		// Matches the escaped form, so "[s:12]" becomes "_uss_12_uee" and matches, while
		// "[s:1234]" has four digits and gets no image.
		Pattern mPattern = Pattern.compile("_uss_[0-9]{1,3}_uee", Pattern.CASE_INSENSITIVE);
		Matcher mmatcher = mPattern.matcher(spannableString);

		String packageName = mcontext.getPackageName();
		Resources res = mcontext.getResources();
		while (mmatcher.find()) {

			String key = mmatcher.group();
			// The whole token, such as "_uss_12_uee", names a string resource whose value is the
			// drawable's name.
			int stringid = res.getIdentifier(key, "string", packageName);
			int id = 0;
			
			// A token with no string resource falls back to the face116 drawable.
			if(stringid != 0)
				id = res.getIdentifier(mcontext.getString(stringid), "drawable", packageName);
			else
				id = res.getIdentifier("face116", "drawable", packageName);
			
			// The image covers the token's characters, but the text itself keeps the escaped form.
			// If no drawable exists, the token shows as plain text.
			if (id != 0)
				spannableString.setSpan(new ImageSpan(mcontext, id , ImageSpan.ALIGN_BOTTOM) , mmatcher.start(), mmatcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}
	
	/**
	 * 将表情id中的"[s:"转为"_uss_"，"]"转为"_uee"，并转换为spannablestring（基线对齐）
	 * */
	public static SpannableString emojiToString_base(Context mcontext, String content) {
		// 将“[s:”设置为“_uss_”，将“]”设置为“_uee”，是为了防止正则表达式识别错误
		String tempString = content.replaceAll("\\[s:", "_uss_").replaceAll("\\]", "_uee");

		SpannableString spannableString = new SpannableString(tempString);

		Pattern mPattern = Pattern.compile("_uss_[0-9]{1,3}_uee", Pattern.CASE_INSENSITIVE);
		Matcher mmatcher = mPattern.matcher(spannableString);

		String packageName = mcontext.getPackageName();
		Resources res = mcontext.getResources();
		while (mmatcher.find()) {

			String key = mmatcher.group();
			int stringid = res.getIdentifier(key, "string", packageName);
			int id = 0;
			
			if(stringid != 0)
				id = res.getIdentifier(mcontext.getString(stringid), "drawable", packageName);
			else
				id = res.getIdentifier("face116", "drawable", packageName);
			
			if (id != 0)
				spannableString.setSpan(new ImageSpan(mcontext, id , ImageSpan.ALIGN_BASELINE) , mmatcher.start(), mmatcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return spannableString;
	}

}
