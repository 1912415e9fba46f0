/*
 * Keeps the full list and a filtered list, and getView and getCount read the filtered one. The
 * Filter builds a new match list from the full list in performFiltering. It swaps that list in and
 * refreshes in publishResults. getText supplies the string both for display and for the text put
 * into the field when a suggestion is picked.
 */
package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.syrodor.syrodor.common.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Suggestions for an AutoCompleteTextView. An entry is shown by its "description" when it is a
 * map, otherwise by its text. Typed text matches an entry when each of its space-separated words
 * occurs anywhere in the entry, in any case and order: "berlin mitte" matches "Mitte, Berlin".
 */
public class FilterWithSpaceAdapter<T> extends BaseAdapter implements Filterable {

	private Context mContext;
	private int mLayoutResId, mTextViewResId;
	private List<T> mListAll;
	/**
	 * At first this is the same list object as mListAll. Each publish replaces it with a new list,
	 * so filtering never changes mListAll.
	 */
	private List<T> mListFiltered;

	public FilterWithSpaceAdapter(Context context, int layoutResId, int textViewResId, List<T> list) {
		this.mContext = context;
		this.mLayoutResId = layoutResId;
		this.mTextViewResId = textViewResId;
		this.mListAll = list;
		this.mListFiltered = list;
	}

	private String getText(Object item) {
		// String.valueOf turns a missing or null "description" into the text "null", which is then
		// shown and matched.
		return item instanceof Map ? String.valueOf(((Map<?, ?>) item).get("description")) : item.toString();
	}

	@Override
	public int getCount() {
		return mListFiltered.size();
	}

	@Override
	public T getItem(int position) {
		return mListFiltered.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(mTextViewResId);
		textView.setTypeface(App.getInstance().getFontNormal());
		textView.setText(getText(getItem(position)));
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	private Filter mFilter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<T> listMatches = new ArrayList<T>();
			// A null constraint gives no words, so every entry matches. Trimming first keeps split
			// from producing an empty first word. For example, "  Berlin  mitte " becomes
			// ["berlin", "mitte"]. An empty constraint splits to [""], and since every text
			// contains "", all entries match too.
			String[] words = constraint == null ? new String[0]
					: constraint.toString().toLowerCase(Locale.getDefault()).trim().split("\\s+");
			for (T item : mListAll) {
				String text = getText(item).toLowerCase(Locale.getDefault());
				boolean isMatch = true;
				for (String word : words) {
					// Once a word is missing, && skips the remaining contains checks for this
					// entry.
					isMatch = isMatch && text.contains(word);
				}
				if (isMatch) {
					listMatches.add(item);
				}
			}
			FilterResults results = new FilterResults();
			results.values = listMatches;
			results.count = listMatches.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mListFiltered = (List<T>) results.values;
			notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// Picking a map entry writes its description into the field rather than the map's
			// toString.
			return getText(resultValue);
		}
	};
}
