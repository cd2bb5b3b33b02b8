/*
 * User comment kinds keyed by int ID from 0 to 4; find returns null for an unknown ID.
 */
package com.norridex.cumulus.constants;

public enum UserCommentType {
	ICON(0),
	RECTANGLE(1),
	POLYGON(2),
	TIME_SEGMENT(3),
	DISCUSSION(4);
	
	private int id;

	private UserCommentType(int id) {
		this.id = id;
	}
	
	public static UserCommentType find(int id) {
		for (UserCommentType urlMode : values()) {
			if (urlMode.id == id) {
				return urlMode;
			}
		}
		
		return null;
	}
	
	public int getID() {
		return id;
	}
}
