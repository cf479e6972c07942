/*
 * Builds the tree with a stack of open containers: array and dict push on start and pop on end, so
 * the top of the stack is always the container that the next value belongs to. The text of the
 * last key element is remembered and used as the name for the following value, array or boolean.
 * Character data is gathered across characters() calls and cleared at each element boundary.
 * startDocument resets all state, so one instance can parse again.
 */
package com.renlavex.fm.bbs.hunluan;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 解析 assets/area.plist（Apple plist）为 Area 树：
 * array 为 ArrayList&lt;Area&gt;，dict 为 Area，key 之后的 string/integer 以 Area.put(key, 值) 存入，
 * dict 中的 array（key 为 "child"）为下级地区，true/false 以 put(key, boolean) 存入。
 * 最外层的 array（省）即 getArrayResult() 的结果。
 */
public class AreaPlistHandler extends DefaultHandler {

	/** 正在解析的容器：ArrayList<Area> 或 Area */
	private LinkedList<Object> stack = new LinkedList<Object>();
	/**
	 * Set to the first array opened, which is the outermost one.
	 */
	private ArrayList<Area> arrayResult;
	private String key;
	private StringBuilder text = new StringBuilder();

	public ArrayList<Area> getArrayResult() {
		return arrayResult;
	}

	/**
	 * 不下载 plist 的 DTD（www.apple.com），按空文档处理。
	 */
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}

	@Override
	public void startDocument() throws SAXException {
		stack.clear();
		arrayResult = null;
		key = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Without namespace awareness localName can be empty, so qName is used instead.
		String name = localName != null && localName.length() > 0 ? localName : qName;
		// Clearing here keeps whitespace between tags out of the next value.
		text.setLength(0);
		Object top = stack.peek();
		if (name.equals("array")) {
			ArrayList<Area> list = new ArrayList<Area>();
			// An array inside a dict is stored under the last key, for example "child". An array
			// directly inside another array is pushed but not attached to its parent.
			if (top instanceof Area) {
				((Area) top).put(key, list);
			}
			if (arrayResult == null) {
				arrayResult = list;
			}
			stack.push(list);
		} else if (name.equals("dict")) {
			Area area = new Area();
			if (top instanceof ArrayList) {
				((ArrayList<Area>) top).add(area);
			}
			stack.push(area);
		} else if (name.equals("true") || name.equals("false")) {
			// true and false are empty elements, so the value comes from the tag name itself.
			if (top instanceof Area && key != null) {
				((Area) top).put(key, name.equals("true"));
			}
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String name = localName != null && localName.length() > 0 ? localName : qName;
		if (name.equals("array") || name.equals("dict")) {
			stack.pop();
		} else if (name.equals("key")) {
			// The key stays set until the next key element; it is not cleared after a value uses
			// it.
			key = text.toString().trim();
		} else if (name.equals("string") || name.equals("integer")) {
			Object top = stack.peek();
			// string and integer are both stored as trimmed Strings; integers are not converted to
			// numbers.
			if (top instanceof Area && key != null) {
				((Area) top).put(key, text.toString().trim());
			}
		}
		text.setLength(0);
	}
}
