package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/** Orders PdfObjects by the lowercased room name. */
public class RoomComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		String s1 = ((PdfObject) o1).getRoomName().toLowerCase();
		String s2 = ((PdfObject) o2).getRoomName().toLowerCase();
		return StringComparatorHelper.compare(s1, s2);
	}

}
