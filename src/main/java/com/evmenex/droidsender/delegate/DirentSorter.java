package com.evmenex.droidsender.delegate;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders a listing: by name (pinyin of Chinese names) for sortOrder 1, by time, older first (3)
 * or newer first (4).
 */
public final class DirentSorter {
	public static int sortOrder = 1;

	public static void sort(List<Global.DirentObj> list) {
		Comparator comparator;
		if (sortOrder == 3 || sortOrder == 4)
			comparator = new DirentTimeComparator(new Global(), sortOrder);
		else
			comparator = new DirentPinyinComparator(new Global());
		Collections.sort(list, comparator);
	}
}
