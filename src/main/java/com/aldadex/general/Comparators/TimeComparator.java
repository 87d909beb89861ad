package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

/** Orders PdfObjects by their start time. */
public class TimeComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		PdfObject p1 = (PdfObject) o1;
		PdfObject p2 = (PdfObject) o2;
		return (p1.getStartHour() * 60 + p1.getStartMinute()) - (p2.getStartHour() * 60 + p2.getStartMinute());
	}

}
