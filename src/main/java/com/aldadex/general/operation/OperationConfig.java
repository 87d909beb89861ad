package com.aldadex.general.operation;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * The root of an operation config plist: the operation's title, the about plist holding the info
 * objects its activities open, and the follow-up activities. operationDate is set when reminders
 * are turned on (OperationListView keeps the config as JSON then).
 */
public class OperationConfig extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String infoPlistName;
	private ArrayList<Operation> operations = new ArrayList<Operation>();
	private Date operationDate;

	public OperationConfig(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		infoPlistName = getStringFromDic("info_plist", dic);
		for (NSDictionary d : getDicsFromArray("operations", dic)) {
			operations.add(new Operation(d));
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getInfoPlistName() {
		return infoPlistName;
	}

	public ArrayList<Operation> getOperations() {
		return operations;
	}

	public void setOperationDate(Date operationDate) {
		this.operationDate = operationDate;
	}
}
