/*
 * Serializable data holder for one tag: an id and a title plus optional background, left and right
 * drawable resource ids and a checked flag, all read and written through plain getters and
 * setters.
 */
package com.android.custom.widget.tagview;

import java.io.Serializable;

public class Tag implements Serializable {
	
	/**
	 * A fixed serial version lets stored or passed tags still deserialize after compatible changes
	 * to the class.
	 */
	private static final long serialVersionUID = 2684657309332033242L;
	
	private int id;
	private String title;
	/**
	 * Resource ids stay 0 when never set, and Android never assigns 0 to a real resource.
	 */
	private int backgroundResId;
	private int leftDrawableResId;
	private int rightDrawableResId;
	private boolean isChecked;
	
	/**
	 * The no-argument constructor leaves the title null, the id 0 and the tag unchecked.
	 */
	public Tag() {
		super();
	}
	
	public Tag(int id, String title) {
		super();
		this.id = id;
		this.title = title;
	}
	
	public int getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * @return the backgroundResId
	 */
	public int getBackgroundResId() {
		return backgroundResId;
	}
	
	/**
	 * @param backgroundResId the backgroundResId to set
	 */
	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	/**
	 * @return the leftDrawableResId
	 */
	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}

	/**
	 * @param leftDrawableResId the leftDrawableResId to set
	 */
	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}

	/**
	 * @return the rightDrawableResId
	 */
	public int getRightDrawableResId() {
		return rightDrawableResId;
	}

	/**
	 * @param rightDrawableResId the rightDrawableResId to set
	 */
	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

}
