/*
 * A stand-in for ksoap2, which is not served: its SoapSerializationEnvelope, with only the members the
 * app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the SoapObject to call as the Body's
 * method element (its namespace as the default namespace, as with dotNet set, which the app sets)
 * and gives back the result of the answer: the first child element of the &lt;method&gt;Response
 * element, as a SoapPrimitive of its text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The answer's result (null when the response element is empty). */
	public Object getResponse() {
		return bodyIn;
	}

	@Override
	protected void writeBody(StringBuilder xml) {
		SoapObject call = (SoapObject) bodyOut;
		xml.append('<').append(call.name).append(" xmlns=\"").append(escape(call.namespace)).append("\" />");
	}

	@Override
	protected Object parseBody(Element content) {
		if (content == null)
			return null;
		Element result = firstChild(content, null);
		if (result == null)
			return null;
		// Always a SoapPrimitive of the text, even for a complex result; ksoap2 gives a SoapObject
		// there.
		return new SoapPrimitive(result.getNamespaceURI(), result.getLocalName(), result.getTextContent());
	}
}
