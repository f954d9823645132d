/*
 * Converts colours between "#rrggbb" hex text, "rgb(r,g,b)" text and separate channel ints, and
 * supplies a fixed palette of Items.
 */
package ir.BRARENEX.Common;

import ir.BRARENEX.Model.Item;

import java.util.ArrayList;
import java.util.List;

public class ucColor {
	public int Red;
	public int Green;
	public int Blue;

	public ucColor() {
	}

	/**
	 * Parses hex with or without "#"; e.g. "#1a2b3c" gives Red 26, Green 43, Blue 60. Bits above
	 * the low 24 are dropped by the masks.
	 */
	public ucColor(String strColor) {
		long color = Long.parseLong(strColor.replace("#", ""), 16);
		this.Red = (int) ((color >> 16) & 0xFF);
		this.Green = (int) ((color >> 8) & 0xFF);
		this.Blue = (int) ((color >> 0) & 0xFF);
	}

	/**
	 * Same parsing as the constructor, e.g. "#1a2b3c" gives "rgb(26,43,60)".
	 */
	public static String ToRGBString(String strColor) {
		String Result = "rgb(";
		long color = Long.parseLong(strColor.replace("#", ""), 16);

		Result += String.valueOf((int) ((color >> 16) & 0xFF)) + ",";
		Result += String.valueOf((int) ((color >> 8) & 0xFF)) + ",";
		Result += String.valueOf((int) ((color >> 0) & 0xFF)) + ")";

		return Result;
	}

	/**
	 * Strips "rgb", parentheses and spaces, and needs exactly three comma parts, otherwise it
	 * returns ""; e.g. "rgb(26, 43, 60)" gives "#1a2b3c".
	 */
	public static String ToHexString(String strColor) {
		String Result = "#";
		strColor = strColor.replace("rgb", "").replace("(", "")
				.replace(")", "").replace(" ", "");

		String[] sp = strColor.split(",");
		if (sp.length == 3) {
			Result += ToHex(Integer.parseInt(sp[0]));
			Result += ToHex(Integer.parseInt(sp[1]));
			Result += ToHex(Integer.parseInt(sp[2]));
		} else
			Result = "";

		return Result;
	}

	/**
	 * Clamps to 0..255, then writes two lowercase digits; e.g. 26 gives q[1]+q[10] = "1a", 300
	 * gives "ff", -5 gives "00".
	 */
	public static String ToHex(int n) {
		String Result;
		if (n == 0) {
			Result = "00";
		} else {
			n = Math.max(0, n);
			n = Math.min(n, 255);
			String[] q = new String[] { "0", "1", "2", "3", "4", "5", "6",
					"7", "8", "9", "a", "b", "c", "d", "e", "f" };
			Result = q[(n - n % 16) / 16] + q[n % 16];
		}

		return Result;
	}

	/**
	 * Strips the rgb wrapper and spaces and parses three comma parts; a non-numeric part throws
	 * NumberFormatException.
	 */
	public static void GetRGB(String Color, int red, int green, int blue) {
		Color = Color.replace("rgb", "").replace("(", "").replace(")", "")
				.replace(" ", "");
		String[] CS = Color.split(",");

		if (CS.length == 3) {
			int r = Integer.valueOf(CS[0]);
			int g = Integer.valueOf(CS[1]);
			int b = Integer.valueOf(CS[2]);
		}
	}

	/**
	 * Builds a new list on each call of twelve Items in fixed order, each with only Color set.
	 */
	public static List<Item> GetMyColors() {

		Item item;
		List<Item> lst = new ArrayList<Item>();

		item = new Item();
		item.Color = "#555555";
		lst.add(item);

		item = new Item();
		item.Color = "#c4e17f";
		lst.add(item);

		item = new Item();
		item.Color = "#fecf71";
		lst.add(item);

		item = new Item();
		item.Color = "#f0776c";
		lst.add(item);

		item = new Item();
		item.Color = "#c9302c";
		lst.add(item);

		item = new Item();
		item.Color = "#db9dbe";
		lst.add(item);

		item = new Item();
		item.Color = "#c49cde";
		lst.add(item);

		item = new Item();
		item.Color = "#6f5499";
		lst.add(item);

		item = new Item();
		item.Color = "#669ae1";
		lst.add(item);

		item = new Item();
		item.Color = "#02c0f9";
		lst.add(item);

		item = new Item();
		item.Color = "#ffffff";
		lst.add(item);

		item = new Item();
		item.Color = "#000000";
		lst.add(item);

		return lst;
	}
}
