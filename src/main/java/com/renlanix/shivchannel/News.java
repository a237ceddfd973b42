/*
 * Plain holder for one news item: name, date, link, message and image link are set by the
 * constructor, while id stays 0 until DatabaseHandler fills it from a table row.
 */
package com.renlanix.shivchannel;

public class News {
	int id;
	String name;
	String date;
	String link;
	String message;
	String imageLink;

	public News(String name, String date, String link, String message, String imageLink) {
		this.name = name;
		this.date = date;
		this.link = link;
		this.message = message;
		this.imageLink = imageLink;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getLink() {
		return link;
	}

	public String getMessage() {
		return message;
	}

	public String getImageLink() {
		return imageLink;
	}
}
