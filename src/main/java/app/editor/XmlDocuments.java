/*
 * Loads and saves XmlSerializable objects as XML through Android's pull parser and serializer,
 * using UTF-8 for both files and strings. Reading parses the input into an XmlNode tree and asks
 * ElementRegistry to create an object for the root tag in the given format. The object then reads
 * its attributes between setInitializing(true) and setLoaded(true). Writing looks up the tag
 * through the object's registered creator and writes the header, then has the object write its
 * open tag, children and close tag. A non-null indent adds CRLF line breaks and four spaces per
 * nesting level.
 */
package app.editor;

import android.text.TextUtils;
import android.util.Xml;

import com.syrovia.common.AppLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.data.XmlNode;

import app.editor.ElementRegistry.CreatorEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class XmlDocuments {
	/**
	 * Shares the registry's logger, so serialization errors go to the same log.
	 */
	static public final AppLogger log = ElementRegistry.log;

	static public interface XmlFormat {}

	static public interface XmlTagged {
		Object getValue(XmlFormat fmt);
		String getTagName();
	}

	public interface XmlSerializable {
		boolean isSerializable();
		void setInitializing(boolean enabled);
		void setLoaded(boolean loaded);
		void readAttributes(Iterable<XmlNode> attributes) throws XmlPullParserException;
		Iterable<Property> getProperties();
		/**
		 * Implementations pass indent on to nested writes so the layout stays consistent.
		 */
		void writeChildren(XmlSerializer xs, String indent /* null: no indentation */, Iterable<Property> properties) throws IOException;
		void writeOpenTag(XmlSerializer xs, String tagName, Iterable<Property> properties) throws IOException;
		void writeCloseTag(XmlSerializer xs, String tagName, Iterable<Property> properties) throws IOException;
	}

	static public XmlSerializable fromElement(XmlNode node, XmlFormat xmlFormat) throws XmlPullParserException {
		// Returns null for a null node, for a tag the registry cannot create, and for a created
		// object that is not XmlSerializable.
		if (node == null) return null;
		Object obj = ElementRegistry.createByTag(xmlFormat, node.name);
		if (obj instanceof XmlSerializable) {
			XmlSerializable serializable = (XmlSerializable) obj;
			// The initializing flag is set before the attributes are read, and loaded is set only
			// after reading finishes without an exception.
			serializable.setInitializing(true);
			serializable.readAttributes(node.children);
			serializable.setLoaded(true);
			return serializable;
		}
		return null;
	}

	/**
	 * A null or empty name and a missing file both give null, while parse errors and other
	 * IOExceptions propagate. The stream is closed in every case, and a failure to close is
	 * printed rather than thrown.
	 */
	static public XmlSerializable loadFile(String fileName, XmlFormat fmt) throws XmlPullParserException, IOException {
		if (TextUtils.isEmpty(fileName)) return null;
		FileInputStream in = null;
		try {
			// init the parser
			XmlPullParser parser = Xml.newPullParser();
			in = new FileInputStream(fileName);
			parser.setInput(in, "UTF-8");
			return loadFromParser(parser, fmt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	static public XmlSerializable loadFromParser(XmlPullParser parser, XmlFormat fmt) throws XmlPullParserException, IOException {
		// Parses one element starting at the parser's current position and builds the object from
		// it.
		XmlNode xmlNode = XmlNode.parseElement(parser);
		return fromElement(xmlNode, fmt);
	}

	/**
	 * Objects whose class has no registered creator are logged and not written.
	 */
	static public boolean saveFile(XmlSerializable xs, String path) throws IOException {
		if (xs == null) return false;
		CreatorEntry ce = ElementRegistry.findCreator(xs.getClass());
		if (ce == null) {
			log.error("Serialize object without class creator info: " + xs.toString());
			return false;
		}
		return writeFile(xs, path, ce.tagName);
	}

	/**
	 * A null or empty path gives false, as does a file that cannot be opened. The indent "" turns
	 * on line breaks starting at column zero. A failure to close the stream propagates as an
	 * IOException.
	 */
	static public boolean writeFile(XmlSerializable xs, String path, String tagName) throws IOException {
		if (TextUtils.isEmpty(path)) return false;
		FileOutputStream out = null;
		try {
			// init the serializer
			XmlSerializer serializer = Xml.newSerializer();
			out = new FileOutputStream(path);
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument("UTF-8", true);	// xml header
			serializer.text("\r\n");
			if (!writeElement(xs, serializer, tagName, "")) return false;

			// Write the closing tag and the end of the document.
			serializer.endDocument();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) out.close();
		}
	}

	/**
	 * Writes into an existing serializer, taking the tag from the object's registered creator.
	 */
	static public boolean writeObject(XmlSerializable xs, XmlSerializer xmlSerializer, String indent) throws IOException {
		if (xs == null) return false;
		CreatorEntry ce = ElementRegistry.findCreator(xs.getClass());
		if (ce == null) {
			log.error("Serialize object without class creator info: " + xs.toString());
			return false;
		}
		return writeElement(xs, xmlSerializer, ce.tagName, indent);
	}

	/**
	 * A null object gives false. A non-serializable object gives true with nothing written, so
	 * callers treat skipping as success. Properties are fetched once and shared by all three
	 * writes. With indent "    ", the open and close tags sit at 4 spaces and the children at 8,
	 * and each line ends with CRLF; a null indent stays null for the children.
	 */
	static public boolean writeElement(XmlSerializable xs, XmlSerializer xmlSerializer, String tagName, String indent) throws IOException {
		if (xs == null) return false;
		if (!xs.isSerializable()) return true;
		Iterable<Property> properties = xs.getProperties();
		if (indent != null) xmlSerializer.text(indent);
		xs.writeOpenTag(xmlSerializer, tagName, properties);
		if (indent != null) xmlSerializer.text("\r\n");
		xs.writeChildren(xmlSerializer, indent != null ? indent + "    " : null, properties);
		if (indent != null) xmlSerializer.text(indent);
		xs.writeCloseTag(xmlSerializer, tagName, properties);
		if (indent != null) xmlSerializer.text("\r\n");
		return true;
	}

	/**
	 * Serializer failures are printed and swallowed. The indent writes are inside the try, so this
	 * method lets no exception escape to the caller.
	 */
	static public void writeEndTag(XmlSerializer serializer, String tagName, String indent) throws IOException {
		try {
			if (indent != null) serializer.text(indent);
			serializer.endTag(null, tagName);
			if (indent != null) serializer.text("\r\n");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes only leading XmlNode attributes and stops at the first item that is not an attribute
	 * node, so attributes must come before children. Null attribute text is written as "". The tag
	 * is left open for writeEndTag.
	 */
	static public void writeStartTag(XmlSerializer xmlSerializer, String tagName, Iterable<?> attributes, String indent) throws IOException {
		if (indent != null) xmlSerializer.text(indent);
		xmlSerializer.startTag(null, tagName);
		if (attributes != null) {
			for (Object attribute : attributes) {
				if (!(attribute instanceof XmlNode)) break;
				XmlNode attr = (XmlNode)attribute;
				if (!attr.isAttribute()) break;
				xmlSerializer.attribute(null, attr.name, StringUtils.nullToEmpty(attr.text));
			}
		}
		if (indent != null) xmlSerializer.text("\r\n");
	}

	/**
	 * Opens a tag with no attributes; it still has to be closed with writeEndTag.
	 */
	static public void writeEmptyStartTag(XmlSerializer xmlSerializer, String tagName, String indent) throws IOException {
		writeStartTag(xmlSerializer, tagName, null, indent);
	}

	/**
	 * Writes a complete element, turning null text into "". Errors from the tag and text calls are
	 * printed and swallowed, but the indent writes outside the try can still throw.
	 */
	static public void writeTextElement(XmlSerializer xmlSerializer, String tagName, String string, String indent) throws IOException {
		if (indent != null) xmlSerializer.text(indent);
		try {
			xmlSerializer.startTag(null, tagName);
			xmlSerializer.text(StringUtils.nullToEmpty(string));
			xmlSerializer.endTag(null, tagName);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		if (indent != null) xmlSerializer.text("\r\n");
	}

	/**
	 * Gives null for a null object or for a class with no registered creator.
	 */
	static public String toXml(XmlSerializable xs) throws IOException {
		if (xs == null) return null;
		CreatorEntry ce = ElementRegistry.findCreator(xs.getClass());
		if (ce == null) {
			log.error("Serialize object without class creator info: " + xs.toString());
			return null;
		}
		return toXmlWithTag(xs, ce.tagName);
	}

	/**
	 * Writes without indentation and decodes the buffer as UTF-8, so the result begins with the
	 * XML declaration.
	 */
	static public String toXmlWithTag(XmlSerializable xs, String tagName) throws IOException {
		ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(byteArray, "UTF-8");
		serializer.startDocument("UTF-8", true);	// xml header
		if (!writeElement(xs, serializer, tagName, null)) return null;

		// Write the closing tag and the end of the document.
		serializer.endDocument();

		return byteArray.toString("UTF-8");
	}

	/**
	 * A null or empty string gives null; otherwise the string is encoded as UTF-8 bytes and parsed
	 * as loadFile does.
	 */
	static public XmlSerializable fromXml(String xml, XmlFormat xmlFormat) throws XmlPullParserException, IOException {
		if (TextUtils.isEmpty(xml)) return null;
		ByteArrayInputStream byteArray = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(byteArray, "UTF-8");
		return loadFromParser(parser, xmlFormat);
	}
}
