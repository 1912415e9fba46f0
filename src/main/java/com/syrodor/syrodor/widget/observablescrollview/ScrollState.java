package com.syrodor.syrodor.widget.observablescrollview;

/**
 * Direction of the last drag when the finger is lifted.
 */
public enum ScrollState {
	STOP, UP, DOWN
}
