/* Stand-in for the U8 aggregation SDK's Arrays helper (an outside framework not served by any
 * registry); not the real framework. Only contain(), which OutSeaUser calls. */
package com.u8.sdk.utils;

public class Arrays {

	public static boolean contain(String[] array, String value) {
		for (String item : array) {
			if (item.equals(value))
				return true;
		}
		return false;
	}

}
