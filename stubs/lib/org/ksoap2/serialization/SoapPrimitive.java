/*
 * A stand-in for ksoap2, which is not served: its SoapPrimitive, with only the members the app calls.
 */
package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's SoapPrimitive: a simple value of an answer (an element's text), with the
 * element's namespace and name; toString() is the text.
 */
public class SoapPrimitive {

	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
