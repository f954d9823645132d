/*
 * A stand-in for ksoap2, which is not served: its SoapEnvelope, with only the members the app calls.
 */
package org.ksoap2;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Stand-in for ksoap2's SoapEnvelope: a SOAP 1.1 envelope (VER11). write() puts bodyOut in an
 * Envelope/Body; parse() reads an answer's Envelope/Body into bodyIn: what the subclass makes of the
 * body's first element.
 */
public class SoapEnvelope {

	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	public Object bodyOut;
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/**
	 * ksoap2 writes through an XmlSerializer; this one builds the text itself and writes UTF-8
	 * bytes to the stream.
	 */
	public void write(OutputStream out) throws IOException {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
		writeBody(xml);
		xml.append("</v:Body></v:Envelope>");
		out.write(xml.toString().getBytes("UTF-8"));
	}

	public void parse(InputStream in) throws IOException {
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			document = factory.newDocumentBuilder().parse(in);
		} catch (ParserConfigurationException e) {
			throw new IOException(e);
		} catch (SAXException e) {
			throw new IOException("Not an XML answer: " + e.getMessage(), e);
		}
		Element envelope = document.getDocumentElement();
		if (!isEnv(envelope, "Envelope"))
			throw new IOException("Not a SOAP envelope: " + envelope.getNodeName());
		Element body = firstChild(envelope, "Body");
		if (body == null)
			throw new IOException("SOAP envelope without Body");
		// A SOAP Fault is read like any answer here; ksoap2 turns it into a SoapFault exception.
		bodyIn = parseBody(firstChild(body, null));
	}

	/** Writes bodyOut into the Body; an envelope of this class has nothing to write. */
	protected void writeBody(StringBuilder xml) {
	}

	/** Makes bodyIn of the Body's first element (null when the Body is empty). */
	protected Object parseBody(Element content) {
		return content;
	}

	/** The first child element with this local name (any name when null). */
	protected static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		}
		return null;
	}

	protected static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static boolean isEnv(Element element, String localName) {
		return ENV.equals(element.getNamespaceURI()) && localName.equals(element.getLocalName());
	}
}
