/*
 * Lists search results in a RecyclerView as one text line per row, showing either a product title
 * or a person's first name depending on the search type given at construction. getItemViewType
 * picks item, load-more or no-data from each entry's flags; this adapter has no header type.
 * flushFilter snapshots the live list, and setFilter then rebuilds that caller-owned list in place
 * from the snapshot; until a snapshot exists setFilter does nothing.
 */
package com.syrodor.syrodor.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.DotsProgressBar;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends
		RecyclerView.Adapter<SearchListAdapter.ViewHolder> {
	private static final int TYPE_NO_DATA = 0;
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_LOAD_MORE = 2;
	private Context mContext;
	private List<ProductDetails> mListProductDetails;
	private BaseListener.OnListItemClickListener mListener;
	/**
	 * Chooses the text shown and searched: 1 means product titles, 2 means first names.
	 */
	private int mSearchType;
	private List<ProductDetails> mBackUpListProductDetails;

	public SearchListAdapter(Context context,
			List<ProductDetails> listProductDetails,
			BaseListener.OnListItemClickListener listener, int searchType) {
		mContext = context;
		mListProductDetails = listProductDetails;
		mListener = listener;
		mSearchType = searchType;
	}

	@Override
	public SearchListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		ViewHolder holder = null;
		View v;
		if (viewType == TYPE_ITEM) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_search_item, parent, false);
			holder = new SearchListAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_NO_DATA) {
			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.row_no_product, parent, false);
			holder = new SearchListAdapter.ViewHolder(v, viewType);

		} else if (viewType == TYPE_LOAD_MORE) {
			// The load-more row is a padded progress widget built in code.
			v = new DotsProgressBar(mContext);
			int padding = (int) mContext.getResources().getDimension(
					R.dimen.padding_common);
			v.setPadding(padding, padding, padding, padding);
			holder = new SearchListAdapter.ViewHolder(v, viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(SearchListAdapter.ViewHolder holder,
			final int position) {
		if (holder.Holderid == TYPE_ITEM) {

			if (mListProductDetails.size() > position) {
				final ProductDetails productDetails = mListProductDetails
						.get(position);
				// search type 1 lists products, 2 lists people
				if (mSearchType == 1) {
					holder.tvTitle.setText(productDetails.getTitle());
				} else if (mSearchType == 2) {
					holder.tvTitle.setText(productDetails.getFirstName());
				}

				// Re-attached on each bind; the listener gets the holder's position at click time.
				holder.setClickListener(new RecyclerViewListClickListener() {
					@Override
					public void onClick(View v, int position, boolean isLongClick) {
						mListener.onListItemButtonClick(v, position,
								ListItemClickedButtonEnum.ROW_CLICK);
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		return mListProductDetails.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Footer is tested before no-data, so an entry with both flags becomes the load-more row.
		return mListProductDetails.get(position).isFooter ? TYPE_LOAD_MORE
				: mListProductDetails.get(position).isNoData ? TYPE_NO_DATA
						: TYPE_ITEM;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private TextView tvTitle;
		private int Holderid;
		private RecyclerViewListClickListener clickListener;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);

			// Only item rows look up a view and take clicks; no-data and load-more rows keep their
			// own layout as is.
			if (ViewType == TYPE_ITEM) {
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvTitle.setTypeface(App.getInstance().getFontNormal());
				itemView.setOnClickListener(this);
				Holderid = TYPE_ITEM;

			} else if (ViewType == TYPE_NO_DATA) {
				Holderid = TYPE_NO_DATA;
			} else {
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

	/**
	 * Flush filter.
	 */
	public void flushFilter() {
		// Copies the live list; setFilter reads from this copy, so a filter can be widened again
		// later.
		mBackUpListProductDetails = new ArrayList<ProductDetails>();
		mBackUpListProductDetails.addAll(mListProductDetails);
		notifyDataSetChanged();
	}

	// Do search.
	@SuppressLint("DefaultLocale")
	public void setFilter(String queryText) {
		// Without a snapshot from flushFilter there is nothing to filter from, so the list is left
		// as it is.
		if (mListProductDetails == null || mBackUpListProductDetails == null) {
			return;
		}
		mListProductDetails.clear();
		for (ProductDetails item : mBackUpListProductDetails) {
			String searchText = null;
			// Type 1 matches on the title; every other type matches on the first name, which
			// differs from binding, where only type 2 shows the first name.
			if (mSearchType == 1) {
				String title = item.getTitle();
				if (title != null) {
					searchText = title.toLowerCase();
				}
			} else {
				String firstName = item.getFirstName();
				if (firstName != null) {
					searchText = firstName.toLowerCase();
				}
			}

			// Items with no title or name never match. An empty query matches every other item,
			// since every string contains the empty string.
			if (searchText != null
					&& searchText.contains(queryText.toLowerCase())) {
				mListProductDetails.add(item);
			}
		}
		notifyDataSetChanged();
	}

}
