/*
 * Keeps only the id of the self test these statistics belong to, read from the "self_test_id" key;
 * nothing else from the entry is stored.
 */
package com.aldadex.general.cme.objects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * The statistics of one self test (cme_statistics.plist).
 */
public class CMEStatistics extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int selfTestId;

	public CMEStatistics(NSDictionary dic) {
		selfTestId = getIntegerFromDic("self_test_id", dic);
	}

	public int getSelfTestId() {
		return selfTestId;
	}
}
