package com.aldadex.general.Comparators;

import java.util.Comparator;

/** Orders strings alphabetically, ignoring case. */
public class StringComparator implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		return StringComparatorHelper.compare(s1.toLowerCase(), s2.toLowerCase());
	}

}
