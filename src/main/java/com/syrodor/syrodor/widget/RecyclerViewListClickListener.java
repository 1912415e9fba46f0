package com.syrodor.syrodor.widget;

import android.view.View;

/**
 * Click callback that the RecyclerView holders hand on, with the row position and whether the
 * click was a long one.
 */
public interface RecyclerViewListClickListener {
	public void onClick(View view, int position, boolean isLongClick);
}
