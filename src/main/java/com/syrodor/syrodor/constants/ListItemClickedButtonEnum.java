package com.syrodor.syrodor.constants;

/**
 * What was clicked in a list row, handed to BaseListener.OnListItemClickListener.
 */
public enum ListItemClickedButtonEnum {
	ROW_CLICK,
	LONG_CLICK,
	ADD_PHOTO_CLICK,
	DELETE_CLICK,
	LOAD_MORE_CLICK,
	PARTICULAR_IMAGE_CLICK,
	PROFILE_PIC_CLICK
}
