/*
 * Makes one GetAds SOAP call and returns the response as text. invokeArz wraps an empty request in
 * a SOAP 1.1 envelope flagged for .NET and posts it to URL with the namespace-plus-method action.
 * It then reads the reply as a primitive.
 */
package ir.BRARENEX;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CallWebService {

	final static String mailMethod = "GetAds";
	private static String NAMESPACE = "http://tempuri.org/";
	/**
	 * The base comes from the server.base system property, with a fallback if the property is
	 * unset. pageIndex is fixed at 1.
	 */
	private static String URL = System.getProperty("server.base", "https://ads-service.example/") + "Service/GetAds/?pageIndex=1" ;
	private static String SOAP_ACTION = "http://tempuri.org/";

	public static String invokeArz() {

		SoapObject request = new SoapObject(NAMESPACE, mailMethod);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); envelope.dotNet = true; envelope.setOutputSoapObject(request);
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL); String result = "";

		try {
			androidHttpTransport.call(SOAP_ACTION + mailMethod, envelope);
			// A reply that is not a primitive throws ClassCastException here, which is caught
			// below.
			SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
			result = response.toString();
		} catch (Exception exception) {
		}

		// Any failure, whether transport, parsing or cast, leaves this as "", the same value an
		// empty reply would give.
		return result;
	}
}
