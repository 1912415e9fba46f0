package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.common.App;

/**
 * Spinner rows showing the given texts in the given colour, in the app's normal font.
 */
public class SpinnerCurrencyAdapter extends ArrayAdapter<String> {

	private int mTextColor;

	/**
	 * The spinner's view id is not needed: rows always use item_spinner_text.
	 */
	public SpinnerCurrencyAdapter(Context context, int spinnerId, String[] items, int textColor) {
		super(context, R.layout.item_spinner_text, items);
		mTextColor = textColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setTextStyle((TextView) super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setTextStyle((TextView) super.getDropDownView(position, convertView, parent));
	}

	private TextView setTextStyle(TextView textView) {
		textView.setTextColor(mTextColor);
		textView.setTypeface(App.getInstance().getFontNormal());
		return textView;
	}
}
