package com.syrodor.syrodor.bean;

/**
 * One row of the navigation drawer: its title, its two icons (normal and selected), whether it is
 * the selected row, and a count shown as a badge when above zero.
 */
public class DrawerListItem {

	private String title;
	private int iconNormal;
	private int iconSelected;
	private int count;
	private boolean selected;

	public DrawerListItem(String title, int iconNormal, int iconSelected) {
		this.title = title;
		this.iconNormal = iconNormal;
		this.iconSelected = iconSelected;
	}

	public String getTitle() {
		return title;
	}
	public int getIconNormal() {
		return iconNormal;
	}
	public int getIconSelected() {
		return iconSelected;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
