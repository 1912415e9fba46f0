package com.syrodor.syrodor.temp;

/**
 * Receives the vertical scroll of a profile tab, so the header and the other tabs can follow.
 */
public interface ScrollTabHolder {
	public void scrollY(int scrollY, int listPosition);
}
