/*
 * Converts between a BBKeyChainPo and a UTF-8 XML stream using Android's pull parser and
 * serializer. getKeyChain walks the events to the end of the document, and every item start tag
 * adds one entry keyed by its key attribute, so a repeated key keeps its last value. Tags with
 * other names, the root included, are passed over. saveKeyChain writes the entries under one root
 * element in the map's iteration order.
 */
package com.jalnoren.bbmodule.plugin.box.service;

import android.util.Xml;

import com.jalnoren.bbmodule.plugin.box.po.BBKeyChainPo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 用pull解析器读写keychain文件：
 * &lt;keychain&gt;&lt;item key="name"&gt;value&lt;/item&gt;...&lt;/keychain&gt;
 * Both methods close the stream they are given.
 */
public class PullBBUserDefaultService {
	private static final String ROOT = "keychain";
	private static final String ITEM = "item";
	private static final String KEY = "key";

	public static BBKeyChainPo getKeyChain(InputStream inputStream) throws Exception {
		HashMap<String, String> infos = new HashMap<String, String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && ITEM.equals(parser.getName())) {
					String key = parser.getAttributeValue(null, KEY);
					// nextText reads the element's text and leaves the parser on the item end tag,
					// so the following next() moves on past it.
					infos.put(key, parser.nextText());
				}
				event = parser.next();
			}
		} finally {
			inputStream.close();
		}
		BBKeyChainPo keyChainPo = new BBKeyChainPo();
		keyChainPo.setInfos(infos);
		return keyChainPo;
	}

	public static void saveKeyChain(BBKeyChainPo keyChainPo, OutputStream outputStream) throws Exception {
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(outputStream, "UTF-8");
			// The true argument writes standalone="yes" into the XML declaration.
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, ROOT);
			for (Map.Entry<String, String> info : keyChainPo.getInfos().entrySet()) {
				serializer.startTag(null, ITEM);
				serializer.attribute(null, KEY, info.getKey());
				serializer.text(info.getValue());
				serializer.endTag(null, ITEM);
			}
			serializer.endTag(null, ROOT);
			serializer.endDocument();
		} finally {
			outputStream.close();
		}
	}
}
