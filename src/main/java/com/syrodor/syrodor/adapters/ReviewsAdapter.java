/*
 * Lists reviews in a RecyclerView, each showing the reviewer's round photo, name and review text,
 * plus header, load-more and empty-state rows chosen by flags on each entry. getItemViewType picks
 * a type per entry, onCreateViewHolder builds the matching view, and the ViewHolder records that
 * type in Holderid for onBindViewHolder to branch on. A row click goes to the listener as
 * ROW_CLICK with the row's position at click time.
 */
package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.DotsProgressBar;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;
import com.syrodor.syrodor.widget.RoundedImageView;

import java.util.List;

public class ReviewsAdapter extends
		RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {
	private static final int TYPE_NO_DATA = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_LOAD_MORE = 2;
	private static final int TYPE_HEADER = 3;
	private Context mContext;
	private List<RegistrationRequesResponse> mListReview;
	private BaseListener.OnListItemClickListener mListener;
	/**
	 * Round profile icon shown while a photo loads or when a reviewer has none.
	 */
	private Drawable mBlankDrawable;
	private String mNoDataText;

	public ReviewsAdapter(Context context,
			List<RegistrationRequesResponse> listReview,
			BaseListener.OnListItemClickListener listener) {
		mContext = context;
		mListReview = listReview;
		mListener = listener;
		mBlankDrawable = mContext.getResources().getDrawable(
				R.drawable.ic_profile_round_list);
		// Fixed empty-state text, read once here and reused for every no-data row.
		mNoDataText = context.getResources().getString(R.string.no_product_msg);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = null;
		View v;
		if (viewType == TYPE_HEADER) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_header_placeholder, parent, false);
			holder = new ReviewsAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_reviews, parent, false);
			holder = new ReviewsAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_NO_DATA) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_no_product, parent, false);
			holder = new ReviewsAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_LOAD_MORE) {
			// The load-more row is a padded progress widget built in code instead of inflated.
			v = new DotsProgressBar(mContext);
			int padding = (int) mContext.getResources().getDimension(
					R.dimen.padding_common);
			v.setPadding(padding, padding, padding, padding);
			holder = new ReviewsAdapter.ViewHolder(v, viewType);
		}
		// Any view type other than the four constants leaves holder null.
		return holder;
	}

	@Override
	public void onBindViewHolder(ReviewsAdapter.ViewHolder holder,
			final int position) {
		if (holder.Holderid == TYPE_ITEM) {

			// Positions past the end of the list are left unbound.
			if (mListReview.size() > position) {

				RegistrationRequesResponse review = mListReview
						.get(position);

				String imgUrl = review.getSmallProfilePhoto();
				// Only rows with a photo URL start a download. Rows without one hide the spinner and
				// show the blank icon.
				if (imgUrl != null) {
					holder.pbProfilePic.setVisibility(View.VISIBLE);
					// Reset before the download so a recycled row does not keep the previous
					// reviewer's photo.
					holder.rivProfilePic.setImageDrawable(mBlankDrawable);
					// No bitmap callback is passed, so no center crop happens here as it does for
					// product rows.
					App.getInstance()
							.getImageLoader()
							.displayImage(imgUrl, holder.rivProfilePic,
									holder.pbProfilePic, 1);
				} else {
					holder.pbProfilePic.setVisibility(View.GONE);
					holder.rivProfilePic.setImageDrawable(mBlankDrawable);
				}

				// The first and last names are joined with one space.
				holder.tvName.setText(review.getFirstName() + " "
						+ review.getLastName());
				holder.tvDate.setText(review.getTimeDiff());
				holder.tvDate.setVisibility(View.GONE);

				String description = review.getReview();
				// The visibility is set in both branches so a recycled row that had hidden text
				// shows it again when the next review has some.
				if (description.trim().length() == 0) {
					holder.tvDescription.setVisibility(View.GONE);
				} else {
					holder.tvDescription.setVisibility(View.VISIBLE);
					holder.tvDescription.setText(description);
				}

				// A new listener is set on each bind; it reports the holder's position at click
				// time.
				holder.setClickListener(new RecyclerViewListClickListener() {
					@Override
					public void onClick(View v, int position, boolean isLongClick) {
						mListener.onListItemButtonClick(v, position,
								ListItemClickedButtonEnum.ROW_CLICK);
					}
				});
			}
		} else if (holder.Holderid == TYPE_NO_DATA) {
			holder.tvNoProductInfo.setText(mNoDataText);
		}
	}

	@Override
	public int getItemCount() {
		return mListReview.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Flags are checked in order header, footer, no-data; an entry with none set is a review
		// row.
		return mListReview.get(position).isHeader ? TYPE_HEADER
				: mListReview.get(position).isFooter ? TYPE_LOAD_MORE
						: mListReview.get(position).isNoData ? TYPE_NO_DATA
								: TYPE_ITEM;
	}

	/**
	 * Holds one row's views; fields for other row types stay null, and Holderid records which set
	 * was filled.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {

		private RoundedImageView rivProfilePic;
		private TextView tvName;
		private TextView tvDescription;
		private TextView tvDate;

		private ProgressBar pbProfilePic;
		private int Holderid;
		private RecyclerViewListClickListener clickListener;
		private TextView tvNoProductInfo;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);

			if (ViewType == TYPE_ITEM) {

				rivProfilePic = (RoundedImageView) itemView
						.findViewById(R.id.rivProfilePic);
				tvName = (TextView) itemView.findViewById(R.id.tvName);
				tvDescription = (TextView) itemView
						.findViewById(R.id.tvDescription);
				tvDate = (TextView) itemView.findViewById(R.id.tvDate);

				pbProfilePic = (ProgressBar) itemView
						.findViewById(R.id.pbProfilePic);

				tvName.setTypeface(App.getInstance().getFontBlack());
				tvDate.setTypeface(App.getInstance().getFontNormal());
				tvDescription.setTypeface(App.getInstance().getFontNormal());

				// Only review rows are clickable; other row types never get a listener.
				itemView.setOnClickListener(this);
				Holderid = TYPE_ITEM;

			} else if (ViewType == TYPE_NO_DATA) {
				tvNoProductInfo = (TextView) itemView
						.findViewById(R.id.tvNoProductInfo);
				tvNoProductInfo.setTypeface(App.getInstance().getFontNormal());
				Holderid = TYPE_NO_DATA;
			} else if (ViewType == TYPE_HEADER) {
				Holderid = TYPE_HEADER;
			} else {
				// Every type other than item, no-data or header ends up tagged as load-more.
				Holderid = TYPE_LOAD_MORE;
			}
		}

		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			clickListener.onClick(v, getPosition(), false);
		}

	}
}
