/*
 * A tree node for an area, holding its id, name, joined name, parent id and children, together
 * with ways to find one. The put overloads set fields by key name and choose a field by the
 * value's type. getAreaArrayList builds the tree by parsing assets area.plist with
 * AreaPlistHandler, and the static findAreaById searches that tree depth-first. The instance
 * findAreaById instead reads the id from the area database through a shared AreasDaoImpl and
 * copies the row into a new Area with no children.
 */
package com.renlavex.fm.bbs.hunluan;

import android.content.Context;

import com.renlavex.fm.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Area {
	private String areaid;
	private ArrayList<Area> child;
	private String joinname;
	private String name;
	private String parentid;

	@Override
	public String toString() {
		return "Area [areaid=" + areaid + ", child=" + child + ", joinname="
				+ joinname + ", name=" + name + ", parentid=" + parentid + "]";
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public ArrayList<Area> getChild() {
		return child;
	}

	public void setChild(ArrayList<Area> child) {
		this.child = child;
	}

	public String getJoinname() {
		return joinname;
	}

	public void setJoinname(String joinname) {
		this.joinname = joinname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	/**
	 * Keys other than the four listed are ignored.
	 */
	public void put(String key, String value) {
		if (key.equals("areaid")) {
			areaid = value;
		} else if (key.equals("joinname")) {
			joinname = value;
		} else if (key.equals("name")) {
			name = value;
		} else if (key.equals("parentid")) {
			parentid = value;
		}
	}

	public void put(String key, ArrayList<Area> obj) {
		if (key.equals("child")) {
			child = obj;
		}
	}

	/**
	 * Boolean values are accepted and discarded.
	 */
	public void put(String key, boolean b) {

	}

	/**
	 * Appends to child whatever the key is, so child must already be set by put("child", ...) or
	 * the constructor; otherwise this throws.
	 */
	public void put(String key, Area dict) {
		child.add(dict);
	}
	
	/**
	 * dao is static and created lazily from this instance's context. The first lookup must go
	 * through the Context overload, which sets context; after that, every Area reuses the same
	 * dao.
	 */
	private static AreasDaoImpl dao;
	private Context context;
	public Area findAreaById(String id) {
		Area area = null;
		if (dao == null) {
			dao = new AreasDaoImpl(context);
		}
		// Ids shorter than six characters return null without a query. The id is parsed as an
		// Integer, so non-numeric text throws.
		if (id != null && id.length() >= 6) {
			Areas areas = dao.get(Integer.valueOf(id));
			if (areas != null) {
				area = new Area(String.valueOf(areas.getAreaid()),null, String.valueOf(areas.getJoinname()), String.valueOf(areas.getName()), String.valueOf(areas.getParentid()));
			}
		}
		
		return area;
	}
	

	/**
	 * Searches depth-first in list order and returns the first exact string match. Any area whose
	 * id starts with a different two-character province prefix is skipped together with its
	 * children: for id "110105", an area "120000" is never descended. Null ids, or ids of two
	 * characters or fewer, are not filtered.
	 */
	public static Area findAreaById(ArrayList<Area> array, String id) {
		if (id == null || id.length() < 6) {
			return null;
		}
		if (array == null) {
			return null;
		}
		String mId;
		Area mArea;
		for (Area area : array) {
			Logger.d("id:" + id + " area:" + area);
			mId = area.getAreaid();
			if (mId != null && mId.length() > 2
					&& !mId.substring(0, 2).equals(id.substring(0, 2))) {
				// 筛选掉不符合省级的数据
				Logger.d("continue id:" + id + " area:" + area);
				continue;
			}
			if (mId != null && mId.equals(id)) {
				return area;
			}
			if ((mArea = findAreaById(area.getChild(), id)) != null) {
				return mArea;
			}
			try {
				area.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	public Area findAreaById(Context mContext,String id) {
		this.context = mContext;
		return this.findAreaById(id);
	}

	/**
	 * Parse and IO errors are only printed, and the method returns whatever the handler has
	 * collected by then.
	 */
	public static ArrayList<Area> getAreaArrayList(Context mContext) {
		SAXParserFactory factorys = SAXParserFactory.newInstance();
		AreaPlistHandler plistHandler = new AreaPlistHandler();
		SAXParser saxparser;
		try {
			saxparser = factorys.newSAXParser();
			saxparser.parse(mContext.getAssets().open("area.plist"),
					plistHandler);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		return plistHandler.getArrayResult();
	}

	/**
	 * Names follow list order. A null list gives null, not an empty array.
	 */
	public static String[] getAllAreaName(ArrayList<Area> array) {
		String[] str = null;
		if (array == null) {
			return str;
		} else {
			str = new String[array.size()];
			for (int i = 0; i < array.size(); i++) {
				str[i] = array.get(i).getName();
			}
		}
		return str;
	}
	
	public Area(String areaid, ArrayList<Area> child, String joinname, String name, String parentid){
		this.areaid = areaid;
		this.child = child;
		this.joinname = joinname;
		this.name = name;
		this.parentid = parentid;		
	}

	public Area() {
	}
}
