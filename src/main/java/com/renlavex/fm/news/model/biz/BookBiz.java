/*
 * Fetches book catalogues from three remote endpoints (bookshelf, by age and recommended) and
 * turns the JSON text into Book trees. Each fetch method gets the raw text through
 * getBookListResult and returns null at once if that text is null. Otherwise it caches the text in
 * the "BABYFM_DATA" shared preferences under its own key and hands it to the static
 * getBookListByDTOList. That method extracts the "artical" array into BookDTOs and maps each one
 * to a parent Book holding child Books.
 */
package com.renlavex.fm.news.model.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.renlavex.fm.news.model.Book;
import com.renlavex.fm.news.model.dto.BookDTO;
import com.renlavex.fm.util.Logger;
import com.renlavex.fm.util.web.URLHelper;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookBiz {

	final String BOOK_LIST_URL = "http://api.example/api2.60.php?controller=Plate&action=GetSubPlateL2&category_id=1";
	final String BOOK_AGE_LIST_URL = "http://api.example/api2.60.php?controller=Plate&action=GetSubPlate&category_id=1";
	final String RECOMMEND_LIST_URL = "http://api.example/api2.60.php?controller=Plate&action=GetRecommend2";

	/**
	 * The raw response is committed under BABYFM_BOOKSHEIF_DATA before parsing, so the cached copy
	 * is kept even when parsing yields an empty list. commit writes synchronously.
	 */
	public List<Book> getBookList(Context mContext) {
		Log.d("QND", "进入书架：");
		String result = getBookListResult(BOOK_LIST_URL);
		if (result == null)
			return null;
		Log.d("QND", "书架：" + result);
		SharedPreferences spf = mContext.getSharedPreferences("BABYFM_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString("BABYFM_BOOKSHEIF_DATA", result);
		ed.commit();
		return getBookListByDTOList(result);
	}
	
	public List<Book> getAgeBookList(Context mContext) {
		String result = getBookListResult(BOOK_AGE_LIST_URL);
		if (result == null)
			return null;
		// Appends the raw response to a text file at the root of external storage. Any exception
		// from that write is printed and swallowed, so caching and parsing still go ahead.
		try {
			OutputStream os = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
					+ "20211测试文件12" + ".txt", true); // 建立一个输出流对象
			try {
				os.write(result.getBytes());
			} finally {
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cached under its own key, BABYFM_AGE_DATA, so it does not overwrite the bookshelf or
		// recommend data.
		SharedPreferences spf = mContext.getSharedPreferences("BABYFM_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString("BABYFM_AGE_DATA", result);
		ed.commit();
		return getBookListByDTOList(result);
	}
	
	/**
	 * Same flow as getBookList, but the text is cached under BABYFM_RECOMMEND_DATA.
	 */
	public List<Book> getRecommendList(Context mContext) {
		Log.d("QND", "进入推荐：");
		String result = getBookListResult(RECOMMEND_LIST_URL);
		if (result == null)
			return null;
		Log.d("QND", "推荐：" + result);
		SharedPreferences spf = mContext.getSharedPreferences("BABYFM_DATA", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString("BABYFM_RECOMMEND_DATA", result);
		ed.commit();
		return getBookListByDTOList(result);
	}

	/**
	 * Never returns null. Malformed JSON or JSON without an "artical" array yields an empty list,
	 * and each DTO becomes one top-level Book.
	 */
	public static List<Book> getBookListByDTOList(String result) {
		List<Book> bookList = new ArrayList<Book>();
		ArrayList<BookDTO> bookListDTOByResult = getBookListDTOByResult(result);
		for (BookDTO bookDTO : bookListDTOByResult) {
			bookList.add(bookAdpter(bookDTO));
		}
		return bookList;
	}

	/**
	 * Builds a two-level tree. The parent takes category_id, title and the four image URLs. Each
	 * entry of getData() becomes a child with the same fields plus desctext. Every category_id
	 * must parse as an int, or a NumberFormatException escapes through getBookListByDTOList.
	 * getData() and each child's level are dereferenced without a null check.
	 */
	private static Book bookAdpter(BookDTO dto) {
		
		Book book = new Book();
		book.setBookId(Integer.parseInt(dto.getCategory_id()));
		book.setTitle(dto.getTitle());

		book.setPicPathIcon(dto.getPic_url());
		book.setPicPathBig(dto.getHeng_big_pic_url());
		book.setPicPathSmall(dto.getHeng_pic_url());
		book.setPicPathRecommend(dto.getHeng_pic_url_top());

		List<Book> bookList = new ArrayList<Book>();
		for (int i = 0; i < dto.getData().size(); i++) {
			Book childBook = new Book();

			BookDTO bookDTOData = dto.getData().get(i);
			
			childBook.setBookId(Integer.parseInt(bookDTOData.getCategory_id()));
			childBook.setTitle(bookDTOData.getTitle());
			childBook.setDesctext(bookDTOData.getDesctext());
			
			childBook.setPicPathIcon(bookDTOData.getPic_url());
			childBook.setPicPathBig(bookDTOData.getHeng_big_pic_url());
			childBook.setPicPathSmall(bookDTOData.getHeng_pic_url());
			childBook.setPicPathRecommend(bookDTOData.getHeng_pic_url_top());
			
			// Level "1" marks the child as new and "2" as hot. Any other value sets neither flag.
			String level = bookDTOData.getLevel();
			if(level.equals("1")){
				childBook.setNew(true);
			}else if(level.equals("2")){
				childBook.setHot(true);
			}
			Logger.d("bookDTOData:" + bookDTOData);
			Logger.d("book:" + childBook);
			bookList.add(childBook);
		}

		book.setBookList(bookList);
		return book;
	}

	private String getBookListResult(String url) {
		return URLHelper.getResultByUrl(url);
	}

	/**
	 * org.json locates the "artical" array, then each element is turned back into text and parsed
	 * by Gson into a BookDTO. A missing key or malformed text throws before the loop adds
	 * anything, so the catch returns the empty list.
	 */
	private static ArrayList<BookDTO> getBookListDTOByResult(String result) {
		ArrayList<BookDTO> dtoList = new ArrayList<BookDTO>();
		Gson gson = new Gson();
		try {
			JSONObject obj = new JSONObject(result);
			JSONArray artical = obj.getJSONArray("artical");
			Logger.d("artical.toString():" + artical.toString());
			for (int i = 0; i < artical.length(); i++) {
				BookDTO bookDTO = gson.fromJson(artical.get(i).toString(), BookDTO.class);
				dtoList.add(bookDTO);
			}
			return dtoList;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dtoList;
	}
}
