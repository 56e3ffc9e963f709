/*
 * Holds an XML element tree in which each attribute is stored as a child node of type Attribute,
 * placed ahead of the element children. The parse entry points set up an XmlPullParser and pass it
 * to parseElement, which recurses once per nested start tag. The write entry points set up an
 * XmlSerializer and pass it to writeElement, which recurses the same way. Name lookups are
 * case-insensitive linear scans over children. A node keeps type Property until a child element is
 * added during parsing, which turns it into a Container.
 */
package com.syrovia.data;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.SortedArrayList;
import com.syrovia.common.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * XML标签节点的类定义
 */
public class XmlNode {
	/**
	 * Line break and per-level indent that writeElement emits only when it is given a non-null
	 * indent string.
	 */
	public static final String NEWLINE = "\r\n";
	public static final String INDENT = "    ";

	/**
	 * Attribute nodes are written as XML attributes, Property nodes as text content, and Container
	 * nodes as nested elements; getValue never matches a Container.
	 */
	public enum NodeType {
		Attribute,
		Property,
		Container,
	}

	public final String name;

	/**
	 * Single shared instance that getChildren returns for every node without children.
	 */
	@SuppressWarnings("NonConstantFieldWithUpperCaseName")
	public static final SortedArrayList<XmlNode> EMPTY_LIST = new SortedArrayList<XmlNode>();

	/**
	 * 标签属性关联的文本
	 */
	public String text = null;
	/**
	 * 标签类型
	 */
	public NodeType type = NodeType.Property;

	/**
	 * 标签内的子标签列表（首先是属性，然后是正常标签）
	 */
	public SortedArrayList<XmlNode> children = null;

	/**
	 * 构造函数，用名称构造一个属性
	 * 
	 * @param aName
	 *            标签名称（属性名称）
	 */
	public XmlNode(String aName) {
		name = aName;
	}

	/**
	 * 构造函数，自定义属性
	 * 
	 * @param aName
	 *            标签名称（属性名称）
	 * @param aText
	 *            标签内容（属性值）
	 * @param aType
	 *            节点类型
	 */
	public XmlNode(String aName, String aText, NodeType aType) {
		name = aName;
		text = aText;
		type = aType;
	}

	/**
	 * XML对象读取
	 * 
	 * @param is
	 *            输入流
	 * @return 返回读取到的XML对象，读取失败则返回null
	 */
	public static XmlNode parse(InputStream is) throws XmlPullParserException, IOException {
		// Only FileNotFoundException is swallowed here; other parser and IO exceptions propagate,
		// and the caller keeps ownership of the stream.
		if (is == null)
			return null;

		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			return parseElement(parser);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * XML文件对象读取
	 * 
	 * @param aFileName
	 *            XML文件路径
	 * @return 返回XML文件对象，读取失败则返回null
	 */
	public static XmlNode parseFile(String aFileName) throws XmlPullParserException, IOException {
		if (TextUtils.isEmpty(aFileName))
			return null;

		// Unlike parse, this method opens the stream itself, and the finally block closes it.
		FileInputStream fis = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			fis = new FileInputStream(aFileName);
			parser.setInput(fis, "UTF-8");
			return parseElement(parser);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null)
				fis.close();
		}
		return null;
	}

	/**
	 * 解析一个XML元素，生成一个XmlNode对象
	 * 
	 * @param aParser
	 *            指定XML解析器
	 * @return 返回XML元素
	 */
	public static XmlNode parseElement(XmlPullParser aParser) throws XmlPullParserException, IOException {
		// Skips ahead to the next start tag; if the document ends first, there is no element to
		// build.
		if (!seekEventType(aParser, XmlPullParser.START_TAG))
			return null;

		XmlNode retval = new XmlNode(aParser.getName());
		// 复制属性列表到容器结构内
		int nCount = aParser.getAttributeCount();
		if (nCount > 0) {
			retval.children = new SortedArrayList<XmlNode>();
			for (int i = 0; i < nCount; ++i)
				retval.children.add(new XmlNode(aParser.getAttributeName(i), aParser.getAttributeValue(i), NodeType.Attribute));
		}

		// Skipping comments lets `<a><!--x-->hi</a>` still read "hi" as its text.
		int eventType = aParser.next();
		while (eventType == XmlPullParser.COMMENT) {
			eventType = aParser.next();
		}
		switch (eventType) {
		case XmlPullParser.END_TAG:
			// An empty element such as `<a/>` gets "" rather than null, so it can be told apart
			// from a node with element children.
			retval.text = "";
			return retval;
		case XmlPullParser.TEXT:
			retval.text = aParser.getText();

			// Text is kept only if the end tag follows straight after it. Otherwise the text was
			// whitespace before a child tag, and the event just read feeds the loop below.
			eventType = aParser.next();
			switch (eventType) {
			case XmlPullParser.END_TAG:
				return retval;

			default:
				// 如果是中间有其他类型，则认为前面阅读的不是本标签内的文本，而是其他标签之间的空白文本，继续向下执行
				retval.text = null;
				break;
			}
			break;

		default:
			break;
		}

		// 开始中间循环
		while (eventType != XmlPullParser.END_DOCUMENT) {
			// Each recursive call consumes its child up to that child's end tag, so the first
			// END_TAG seen at this level closes the current element. Text between child elements
			// is dropped.
			switch (eventType) {
			case XmlPullParser.TEXT:
			case XmlPullParser.COMMENT:
				break;

			case XmlPullParser.END_TAG:
				return retval;// 如果是结束标签，则返回当前对象

			case XmlPullParser.START_TAG:
				// 调用嵌套函数，解析下级子对象
				XmlNode node = parseElement(aParser);
				if (node != null) {
					if (retval.children == null)
						retval.children = new SortedArrayList<XmlNode>();
					retval.children.add(node);
					retval.type = NodeType.Container;
				} else {
					return null;// 执行出错，返回null
				}
				break;

			default:
				// Any unexpected event fails the whole parse, and each enclosing call also returns
				// null.
				return null;// 执行出错，返回null
			}
			eventType = aParser.next();
		}

		// Reached only if the document ends before this element's end tag; the node built so far
		// is returned.
		return retval;
	}

	/**
	 * Advances from the current event until it matches or END_DOCUMENT is reached, then reports
	 * whether the parser rests on the wanted event.
	 */
	public static boolean seekEventType(XmlPullParser aParser, int eventType) throws XmlPullParserException, IOException {
		for (int itType = aParser.getEventType(); itType != eventType; itType = aParser.next()) {
			if (itType == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		return aParser.getEventType() == eventType;
	}

	/**
	 * XML 字符串解析
	 * 
	 * @param aXmlString
	 *            XML文本
	 * @return 返回XML文件对象，读取失败则返回null
	 */
	public static XmlNode parseString(String aXmlString) throws XmlPullParserException, IOException {
		if (TextUtils.isEmpty(aXmlString))
			return null;

		// The string is encoded to UTF-8 so the bytes match the encoding declared to the parser.
		ByteArrayInputStream bais = new ByteArrayInputStream(aXmlString.getBytes("UTF-8"));

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(bais, "UTF-8");
		return parseElement(parser);
	}

	/**
	 * 查找下级子标签或属性
	 * 
	 * @param aChildName
	 *            下级子标签或属性的名字
	 * @return 参数直接对应的子项
	 */
	public XmlNode findChild(String aChildName) {
		// Returns the first match among attributes and element children alike, so "id" finds an
		// attribute ID or an element <Id>, whichever comes first.
		if (children == null)
			return null;
		if (TextUtils.isEmpty(aChildName))
			return null;
		for (XmlNode node : children) {
			if (aChildName.equalsIgnoreCase(node.name))
				return node;
		}
		return null;
	}

	/**
	 * 查找指定名字的所有下级子标签列表
	 * 
	 * @param aChildName
	 *            指定子标签的名字
	 * @return 参数直接对应的子项列表
	 */
	public SortedArrayList<XmlNode> findChildren(String aChildName) {
		// The result is always a new list, never null; it is empty when there are no children or
		// the name is empty.
		SortedArrayList<XmlNode> retval = new SortedArrayList<XmlNode>();

		if (children == null)
			return retval;
		if (TextUtils.isEmpty(aChildName))
			return retval;

		// 顺序查找集合中的对象
		for (XmlNode node : children) {
			if (aChildName.equalsIgnoreCase(node.name))
				retval.add(node);
		}

		return retval;
	}

	/**
	 * 获取XML结点内容，优先从“Content”属性内获取内容，否则直接从文本中取
	 * 
	 * @return 返回本XML结点内容文本
	 */
	public String getContent() {
		// An empty or missing Content value falls back to the element's own text.
		String retval = getValue("Content");
		return TextUtils.isEmpty(retval) ? text : retval;
	}

	/**
	 * 获取指定属性对应的字符串值
	 * 
	 * @param aKey
	 *            指定属性名称
	 * @return 返回名称对应的字符串值，若不存在则返回null
	 */
	public String getValue(String aKey) {
		return getValue(aKey, true);
	}

	/**
	 * 获取指定属性对应的字符串值
	 * 
	 * @param aKey
	 *            指定属性名称
	 * @param aAcceptAttribute
	 *            是否接受属性名称
	 * @return 返回名称对应的字符串值，若不存在则返回null
	 */
	public String getValue(String aKey, boolean aAcceptAttribute) {
		if (children == null)
			return null;
		if (TextUtils.isEmpty(aKey))
			return null;
		for (XmlNode item : children) {
			switch (item.type) {
			// When attributes are accepted, this case falls through into the Property name test.
			case Attribute:// 不接受属性时跳过属性标签
				if (!aAcceptAttribute)
					continue;
			case Property:
				if (aKey.equalsIgnoreCase(item.name))
					return item.text;
				break;
			default:// 其他标签无需判断
				break;
			}

		}
		return null;
	}

	public boolean isAttribute() {
		return type == NodeType.Attribute;
	}

	@Override
	public int hashCode() {
		// Only the name is hashed, so every node with the same name has the same hash.
		return name.hashCode();
	}

	public SortedArrayList<XmlNode> getChildren() {
		return children == null ? EMPTY_LIST : children;
	}

	/**
	 * 将本XML文件节点对象保存到输出流
	 * 
	 * @param aStream
	 *            指定输出流
	 * @param aIndent
	 *            缩进字符串，若为null则不输出换行和缩进
	 * @return 保存成功则返回true，否则返回false
	 */
	public boolean write(OutputStream aStream, String aIndent) throws IOException {
		// The stream is left open. A non-null indent adds a line break after the XML declaration.
		if (aStream == null)
			return false;

		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(aStream, "UTF-8");
			serializer.startDocument("UTF-8", true);

			if (aIndent != null)
				serializer.text(NEWLINE);
			if (!writeElement(serializer, aIndent))
				return false;

			serializer.endDocument();
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 将本XML文件节点对象保存到指定文件路径
	 * 
	 * @param aFileName
	 *            要保存的文件路径
	 * @return 保存成功则返回true，否则返回false
	 */
	public boolean writeToFile(String aFileName) throws IOException {
		if (TextUtils.isEmpty(aFileName))
			return false;

		FileOutputStream fos = null;
		try {
			XmlSerializer serializer = Xml.newSerializer();
			fos = new FileOutputStream(aFileName);
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.text(NEWLINE);
			// Starting at indent "" puts the root at column 0, and each nesting level adds INDENT.
			if (!writeElement(serializer, ""))
				return false;

			serializer.endDocument();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fos != null)
				fos.close();
		}
		return false;
	}

	/**
	 * 保存指定XML节点对象
	 * 
	 * @param aSerializer
	 *            XML序列化对象
	 * @param aIndent
	 *            缩进字符串，若为null则不输出换行和缩进
	 * @return 保存成功则返回true，否则返回false
	 */
	public boolean writeElement(XmlSerializer aSerializer, String aIndent) throws IOException {
		if (aIndent != null) {
			aSerializer.text(aIndent);
		}
		aSerializer.startTag(null, name);
		if (children != null) {
			// The loop stops at the first non-attribute child, so any attributes placed after
			// element children are not written.
			for (XmlNode item : children) {
				if (!item.isAttribute())
					break;
				aSerializer.attribute(null, item.name, StringUtils.nullToEmpty(item.text));
			}
		}
		if (type == NodeType.Container) {
			if (aIndent != null) {
				aSerializer.text(NEWLINE);
			}
			// With a null indent, children also get null, so the whole subtree is written without
			// line breaks.
			String childIndent = null;
			if (aIndent != null) {
				childIndent = aIndent + INDENT;
			}
			for (XmlNode item : children) {
				if (item.isAttribute())
					continue;
				if (!item.writeElement(aSerializer, childIndent))
					return false;
			}
			if (aIndent != null) {
				aSerializer.text(aIndent);
			}
		} else {
			// A non-Container node writes only its attributes and its text, with null text written
			// as empty.
			aSerializer.text(StringUtils.nullToEmpty(text));
		}
		aSerializer.endTag(null, name);
		if (aIndent != null) {
			aSerializer.text(NEWLINE);
		}
		return true;
	}

	@Override
	public String toString() {
		// Written without indentation; returns null if any child write fails or an IOException
		// occurs.
		try {
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(output, "UTF-8");
			serializer.startDocument("UTF-8", true);
			if (!writeElement(serializer, null))
				return null;
			serializer.endDocument();
			return output.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

}
