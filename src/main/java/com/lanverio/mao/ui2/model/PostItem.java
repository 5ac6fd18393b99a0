package com.lanverio.mao.ui2.model;

/**
 * One notice post as PostSuccessListener reads it from the server reply. Plain mutable fields
 * with no validation; the strings stay null until set.
 */
public final class PostItem {
	public int id;
	public String category;
	public String packageName;
	public String language;
	public String title;
	public String contentPlain;
	public String contentSimple;
	public String content;
	public String email;
	public String url;
	public String createdAt;
	public String updatedAt;

	public PostItem() {
	}
}
