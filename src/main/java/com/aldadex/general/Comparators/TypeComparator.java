package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/** Orders PdfObjects by the lowercased short type. */
public class TypeComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		String s1 = ((PdfObject) o1).getTypeShort().toLowerCase();
		String s2 = ((PdfObject) o2).getTypeShort().toLowerCase();
		return StringComparatorHelper.compare(s1, s2);
	}

}
