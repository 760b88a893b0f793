package com.renvotro.db;

/**
 * One row of the favorites table: its id and the stored text (a ride id).
 */
public class Favorites {
	private long id;
	private String comment;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
