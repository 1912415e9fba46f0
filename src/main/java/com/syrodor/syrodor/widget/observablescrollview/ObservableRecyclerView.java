package com.syrodor.syrodor.widget.observablescrollview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The marketplace list; the screen uses it as a plain RecyclerView.
 */
public class ObservableRecyclerView extends RecyclerView {

	public ObservableRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
