/*
 * Holds one journal article's title, authors, meta line, PDF and summary URLs, PDF size and id. It
 * is filled either through setters or from a property-list dictionary, and toDicitionary writes
 * most of these fields back. Identity is by id alone: equals and hashCode both use it, and equals
 * also accepts a plain id string.
 */
package com.aldadex.actaorthopaedica.allIssues;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

public class Article  extends PlistObject implements Serializable {
	private String id;
	private String title;
	private String authors;
	private String meta;
	private String pdfUrl;
	private String absUrl;
	private int volume;
	private int number;
	private int pdfSize;

	/**
	 * Volume and number start at -1 here, while the dictionary constructor leaves them at 0.
	 */
	public Article() {
		title = "";
		volume = -1;
		number = -1;
	}
	
	public Article(NSDictionary dic) {
		title = getStringFromDic("art_title", dic);
		pdfUrl = getStringFromDic("PDF_URL", dic);
		absUrl = getStringFromDic("summary_URL", dic);
		authors = getStringFromDic("authors", dic);
		// Every "Acta Orthopaedica " occurrence is removed, e.g. "Acta Orthopaedica 81(2)" becomes
		// "81(2)".
		meta = getStringFromDic("art_meta", dic).replace("Acta Orthopaedica ", "");
		id = getStringFromDic("id", dic);
		pdfSize = getIntegerFromDic("expected_size", dic);
		// When the id read is empty and a PDF URL is present, the id becomes the PDF file name,
		// e.g. ".../pdf/12345.pdf" gives "12345.pdf".
		if (id.length() == 0 && pdfUrl.length() > 0) {
			id = pdfUrl.substring(pdfUrl.lastIndexOf("/")+1);
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthors() {
		return authors;
	}

	public void setAuthors(String authors) {
		this.authors = authors;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public String getAbsUrl() {
		return absUrl;
	}

	public void setAbsUrl(String absUrl) {
		this.absUrl = absUrl;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public int getPdfSize() {
		return pdfSize;
	}

	public void setPdfSize(int pdfSize) {
		this.pdfSize = pdfSize;
	}

	/**
	 * Compares the descriptive fields only; id, pdfSize, volume and number are not checked.
	 */
	public boolean otherAttributesEqual(Article art) {
		return (art.title.equals(title)
				&& art.pdfUrl.equals(pdfUrl)
				&& art.absUrl.equals(absUrl)
				&& art.authors.equals(authors)
				&& art.meta.equals(meta)
				);
	}

	/**
	 * Uses the same keys the dictionary constructor reads; pdfSize, volume and number are not
	 * written.
	 */
	public NSDictionary toDicitionary() {
		NSDictionary dic = new NSDictionary();
		if (addToDictionary(title)) dic.put("art_title", title);
		if (addToDictionary(pdfUrl)) dic.put("PDF_URL", pdfUrl);
		if (addToDictionary(absUrl)) dic.put("summary_URL", absUrl);
		if (addToDictionary(authors)) dic.put("authors", authors);
		if (addToDictionary(meta)) dic.put("art_meta", meta);
		if (addToDictionary(id)) dic.put("id", id);
		return dic;
	}
	
	@Override
	public int hashCode() {
		return id.hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean e;
		// A String argument is treated as an id, so an Article can be matched directly against an
		// id value.
		if (o instanceof String) {
			String inId = (String) o;
			e = id.equals(inId);
		} else if (o instanceof Article) {
			Article inArt = (Article) o;
			e = id.equals(inArt.getId());
		} else
			e = super.equals(o);
		return e;
	}
}
