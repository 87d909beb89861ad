package com.aldadex.general.formView;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A section of a form plist (e.g. form_event.plist).
 */
public class FormSectionObject extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private ArrayList<Field> fields = new ArrayList<Field>();

	public FormSectionObject(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		for (NSDictionary d : getDicsFromArray("fields", dic)) {
			fields.add(new Field(d));
		}
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<Field> getFields() {
		return fields;
	}

	/** A field of a section: the name it is sent under, its label, and whether it is a check box (else text). */
	public static class Field extends PlistObject {

		private static final long serialVersionUID = 1L;

		private String key;
		private String title;
		private boolean check;

		public Field(NSDictionary dic) {
			key = getStringFromDic("key", dic);
			title = getStringFromDic("title", dic);
			check = getStringFromDic("type", dic).equals("check");
		}

		public String getKey() {
			return key;
		}

		public String getTitle() {
			return title;
		}

		public boolean isCheck() {
			return check;
		}
	}
}
