package com.aldadex.general.cme.objects;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * A self test as answered by the CME user: the option chosen for each question, and when.
 */
public class CMESelfTestAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int selfTestId;
	private ArrayList<String> answers;
	private Date answered = new Date();

	public CMESelfTestAnswer(int selfTestId, ArrayList<String> answers) {
		this.selfTestId = selfTestId;
		this.answers = answers;
	}

	public int getSelfTestId() {
		return selfTestId;
	}

	/** The day answered, as "yyyy-MM-dd". */
	public String getDateStringAnswered() {
		return new SimpleDateFormat("yyyy-MM-dd").format(answered);
	}
}
