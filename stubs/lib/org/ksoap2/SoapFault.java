/*
 * A stand-in for ksoap2, which is not served: its SoapFault, with only the members the app calls.
 */
package org.ksoap2;

import java.io.IOException;

/**
 * Stand-in for ksoap2's SoapFault: a SOAP Fault the server answered, with its faultcode and
 * faultstring.
 */
public class SoapFault extends IOException {

	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring) {
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
