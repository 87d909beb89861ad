/*
 * Orders PdfObjects by the lowercased name of their first category, using StringComparatorHelper
 * for the string comparison. Objects with no categories come before all others. Only the first
 * category counts, and a first argument that is not a PdfObject compares as equal.
 */
package com.aldadex.general.Comparators;

import com.aldadex.general.objects.PdfObject;

import java.util.Comparator;

public class CategoryComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		int result = 0;
		if (o1 instanceof PdfObject) {
			PdfObject p1 = (PdfObject) o1;
			PdfObject p2 = (PdfObject) o2;

			// Objects without categories sort first
			if (p1.getCategories().size() == 0 && p2.getCategories().size() == 0) {
				result = 0;
			} else if (p1.getCategories().size() == 0) {
				result = -1;
			} else if (p2.getCategories().size() == 0) {
				result = 1;
			} else {
				String s1 = p1.getCategories().get(0).getName().toLowerCase();
				String s2 = p2.getCategories().get(0).getName().toLowerCase();
				result = StringComparatorHelper.compare(s1, s2);
			}
		}
		return result;
	}

}
