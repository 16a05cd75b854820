/*
 * Plain holder for an int index and a String path; the share tasks read getPath to pick what to
 * share.
 */
package com.rallarel.imageLib.Main;

public class GalleryItem {

	private int index;
	private String path;

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

}
