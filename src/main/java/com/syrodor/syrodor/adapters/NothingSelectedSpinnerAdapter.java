package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syrodor.syrodor.R;

/**
 * Wraps a spinner adapter and puts a "nothing selected" row before its entries: position 0 shows
 * the given layout with a hint and cannot be picked from the drop-down; position n shows the
 * wrapped entry n - 1 in the given colour.
 */
public class NothingSelectedSpinnerAdapter extends BaseAdapter {

	private static final int EXTRA = 1;

	private SpinnerAdapter mAdapter;
	private int mNothingSelectedLayout;
	private Context mContext;
	private int mTextColor;

	/**
	 * The entries are the wrapped adapter's, so the items array is not kept.
	 */
	public NothingSelectedSpinnerAdapter(SpinnerAdapter spinnerAdapter, int nothingSelectedLayout,
			Context context, String[] items, int textColor) {
		this.mAdapter = spinnerAdapter;
		this.mNothingSelectedLayout = nothingSelectedLayout;
		this.mContext = context;
		this.mTextColor = textColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are not reused: the placeholder and the entries come from different layouts.
		if (position == 0) {
			TextView tvNothingSelected = (TextView) LayoutInflater.from(mContext).inflate(mNothingSelectedLayout,
					parent, false);
			tvNothingSelected.setHint(R.string.adapters_select_category);
			return tvNothingSelected;
		}
		View view = mAdapter.getView(position - EXTRA, null, parent);
		((TextView) view).setTextColor(mTextColor);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The placeholder row is an empty view, so the drop-down lists the real entries only.
		return position == 0 ? new View(mContext) : mAdapter.getDropDownView(position - EXTRA, null, parent);
	}

	@Override
	public int getCount() {
		return mAdapter.getCount() + EXTRA;
	}

	@Override
	public Object getItem(int position) {
		return position == 0 ? null : mAdapter.getItem(position - EXTRA);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return position != 0;
	}
}
