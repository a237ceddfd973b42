package com.renlanix.shivchannel;

public class News {
	int id;
	String name;
	String date;
	String link;
	String code;
	String seen;

	public News(String name, String date, String link, String code, String seen) {
		this.name = name;
		this.date = date;
		this.link = link;
		this.code = code;
		this.seen = seen;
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

	public String getCode() {
		return code;
	}

	public String getSeen() {
		return seen;
	}
}
