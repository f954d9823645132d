/*
 * Declares an empty class with no fields or methods.
 */
package ir.BRARENEX.Common;

public class UrlHelper {

}
