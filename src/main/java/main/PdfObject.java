package main;

import java.io.Serializable;

/**
 * A favourite article as the old app version stored it (serialized under this class name).
 */
public class PdfObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title = "";
	private String abstractUrl = "";
	private String authors = "";
	private String meta = "";
	private int expectedSize;
	private String pdfUrl = "";

	public String getTitle() {
		return title;
	}

	public String getAbstractUrl() {
		return abstractUrl;
	}

	public String getAuthors() {
		return authors;
	}

	public String getMeta() {
		return meta;
	}

	public int getExpectedSize() {
		return expectedSize;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}
}
