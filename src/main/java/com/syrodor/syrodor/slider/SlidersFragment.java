/*
 * Shows one intro slide built from three resource ids: an image, a title string and a description
 * string. newInstance stores the ids straight in fields, and onCreateView applies them to the
 * inflated views. onSaveInstanceState and onCreate carry the ids across recreation, because a
 * fragment rebuilt by the system starts with the fields at 0.
 */
package com.syrodor.syrodor.slider;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.common.BaseFragment;

/**
 * This is single Slider means single fragment.
 */
public final class SlidersFragment extends BaseFragment {

	/**
	 * Resource ids for the image and the two strings, looked up only when the view is built.
	 */
	private int mImageIcon, mHeader, mDesc;
	private ImageView ivSliderHeader;
	private TextView tvSliderTitle, tvSliderDescription;

	/**
	 * To get instance of this Class.
	 *
	 * @param image image to be shown
	 * @param header title text
	 * @param description description text.
	 * @return instance of this class.
	 */
	public static SlidersFragment newInstance(int image, int header,
			int description) {
		SlidersFragment fragment = new SlidersFragment();

		fragment.mImageIcon = image;
		fragment.mHeader = header;
		fragment.mDesc = description;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_sliders, container,
				false);

		initControls(view);

		ivSliderHeader.setImageResource(mImageIcon);
		// getString throws if an id is not a string resource, so header and description must be
		// string ids.
		tvSliderTitle.setText(getBaseActivity().getString(mHeader));
		tvSliderDescription.setText(getBaseActivity().getString(mDesc));

		return view;
	}

	private void initControls(View view) {
		ivSliderHeader = (ImageView) view.findViewById(R.id.ivSliderHeader);
		tvSliderTitle = (TextView) view.findViewById(R.id.tvSliderTitle);
		tvSliderDescription = (TextView) view
				.findViewById(R.id.tvSliderDescription);

		tvSliderTitle.setTypeface(App.getInstance().getFontNormal());
		tvSliderDescription.setTypeface(App.getInstance().getFontNormal());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ids are restored only on recreation; on first creation the values set by newInstance
		// stay.
		if (savedInstanceState != null) {
			mImageIcon = savedInstanceState.getInt("mImageIcon");
			mHeader = savedInstanceState.getInt("mHeader");
			mDesc = savedInstanceState.getInt("mDesc");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mImageIcon", mImageIcon);
		outState.putInt("mHeader", mHeader);
		outState.putInt("mDesc", mDesc);
	}

}
