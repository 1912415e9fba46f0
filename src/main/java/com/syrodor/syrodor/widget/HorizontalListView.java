package com.syrodor.syrodor.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A short list laid out in a row that scrolls sideways. It shows every view of its adapter and
 * rebuilds them when the adapter's data changes; the rows handle their own clicks.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout mRow;
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		addView(mRow);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mAdapter.registerDataSetObserver(mObserver);
		fillRow();
	}

	private void fillRow() {
		mRow.removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mRow.addView(mAdapter.getView(i, null, mRow));
		}
	}
}
