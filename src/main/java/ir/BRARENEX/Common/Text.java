/*
 * Null-tolerant helpers: Valid turns null into "", and ValidInt returns 0 for null, empty or
 * unparseable text.
 */
package ir.BRARENEX.Common;

public class Text {
	public static String Valid(String Text) {
		return (Text == null) ? "" : Text;
	}

	public static int ValidInt(String Text) {
		int Result = 0;
		try {
			Result = (Text == null || Text.equals("")) ? 0 : Integer
					.valueOf(Text);
		} catch (Exception ex) {
		}
		return Result;
	}
}
