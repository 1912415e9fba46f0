package com.syrodor.syrodor.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for paged lists: calls onLoadMore when a downward scroll brings the last rows
 * into sight. The caller decides whether a next page is due.
 */
public abstract class RecyclerViewOnScrollListener extends RecyclerView.OnScrollListener {

	private static final int VISIBLE_THRESHOLD = 5;

	private LinearLayoutManager mLayoutManager;

	public RecyclerViewOnScrollListener(LinearLayoutManager layoutManager) {
		mLayoutManager = layoutManager;
	}

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		super.onScrolled(recyclerView, dx, dy);
		if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= mLayoutManager.getItemCount()) {
			onLoadMore();
		}
	}

	public abstract void onLoadMore();
}
