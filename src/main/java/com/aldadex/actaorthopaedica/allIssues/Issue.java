package com.aldadex.actaorthopaedica.allIssues;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One issue of a year plist: its title, cover image and its articles (key "articles").
 */
public class Issue extends PlistObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String cover;
	private ArrayList<Article> articles = new ArrayList<Article>();

	public Issue(NSDictionary dic) {
		title = getStringFromDic("title", dic);
		cover = getStringFromDic("cover", dic);
		for (NSDictionary d : getDicsFromArray("articles", dic)) {
			articles.add(new Article(d));
		}
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public ArrayList<Article> getArticles() {
		return articles;
	}

	public void setArticles(ArrayList<Article> articles) {
		this.articles = articles;
	}
}
