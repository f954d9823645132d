/*
 * A stand-in for ksoap2, which is not served: its SoapObject, with only the members the app calls.
 */
package org.ksoap2.serialization;

/**
 * Stand-in for ksoap2's SoapObject: the call to make, a method name in a namespace (the app adds no
 * parameters).
 */
public class SoapObject {

	final String namespace;
	final String name;

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}
}
