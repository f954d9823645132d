/*
 * A stand-in for ksoap2, which is not served: its SoapSerializationEnvelope, with only the members the
 * app calls.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;

/**
 * Stand-in for ksoap2's SoapSerializationEnvelope: writes the SoapObject to call as the Body's
 * method element (in its namespace: as the default namespace when dotNet is set, as the prefix n0
 * otherwise) and gives back the result of the answer: the first child element of the
 * &lt;method&gt;Response element, as a SoapPrimitive of its text.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The answer's result (null when the response element is empty); a SOAP Fault is thrown. */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		return bodyIn;
	}

	@Override
	protected void writeBody(StringBuilder xml) {
		SoapObject call = (SoapObject) bodyOut;
		String namespace = escape(call.namespace);
		if (dotNet)
			xml.append('<').append(call.name).append(" xmlns=\"").append(namespace).append("\" />");
		else
			xml.append("<n0:").append(call.name).append(" xmlns:n0=\"").append(namespace).append("\" />");
	}

	@Override
	protected Object parseBody(Element content) {
		if (content == null)
			return null;
		Element result = firstChild(content, null);
		if (result == null)
			return null;
		return new SoapPrimitive(result.getNamespaceURI(), result.getLocalName(), result.getTextContent());
	}
}
