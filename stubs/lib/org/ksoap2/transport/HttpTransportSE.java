/*
 * A stand-in for ksoap2, which is not served: its HttpTransportSE, with only the members the app
 * calls.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ksoap2's HttpTransportSE: a SOAP 1.1 call over HTTP. It POSTs the envelope to the
 * URL (Content-Type text/xml, the SOAPAction header) and parses the answer into the envelope. An
 * HTTP error is an IOException.
 */
public class HttpTransportSE {

	private static final int TIMEOUT = 20000;

	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		envelope.write(request);
		byte[] body = request.toByteArray();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			// Always text/xml in this stub, whatever the envelope's SOAP version; ksoap2 sends
			// application/soap+xml for a SOAP 1.2 envelope.
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();

			int status = connection.getResponseCode();
			if (status >= 400)
				throw new IOException("HTTP request failed, HTTP status: " + status);
			InputStream in = connection.getInputStream();
			try {
				envelope.parse(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
