/*
 * getItemViewType sorts each entry into one of four row kinds. onCreateViewHolder inflates the
 * matching layout, or builds a padded dots view for the loading row. onBindViewHolder fills only
 * message rows. Every holder shares one click listener, which turns the id of the clicked view
 * into a ListItemClickedButtonEnum and passes it, with the row position, to the outside listener.
 * The message list belongs to the caller and is read again on every count, type and bind call.
 */
package com.syrodor.syrodor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrodor.syrodor.R;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.widget.DotsProgressBar;
import com.syrodor.syrodor.widget.RecyclerViewListClickListener;

import java.util.List;

/**
 * Chat messages: the user's own on the right with his photo, the other user's on the left with
 * theirs. A message of type "image" holds the image URL and shows the picture. An entry flagged
 * isHeader is the "load earlier messages" row, one flagged isFooter the loading dots.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ViewHolder> {

	/**
	 * These values are also what ViewHolder.Holderid stores, so the holder and onBindViewHolder
	 * branch on the same numbers.
	 */
	private static final int TYPE_MY = 0;
	private static final int TYPE_OTHER = 1;
	private static final int TYPE_LOAD_MORE = 2;
	private static final int TYPE_LOADING = 3;

	private Context mContext;
	private List<ChatMessage> mListChatMessages;
	private BaseListener.OnListItemClickListener mListener;
	/**
	 * mMyUserId is compared with each message's fromId to choose the side; the two photo URLs fill
	 * every row on their side.
	 */
	private String mMyUserId, mMyPhoto, mOtherPhoto;

	/**
	 * The name and the swap/bid type are not shown: rows show the photos only.
	 */
	public ChatAdapter(Context context, List<ChatMessage> listChatMessages,
			BaseListener.OnListItemClickListener listener, String myUserId, String myPhoto,
			String name, String otherPhoto, String swapOrBidType) {
		this.mContext = context;
		this.mListChatMessages = listChatMessages;
		this.mListener = listener;
		this.mMyUserId = myUserId;
		this.mMyPhoto = myPhoto;
		this.mOtherPhoto = otherPhoto;
	}

	/**
	 * Only the chat image, the other user's photo and the load-more row register clicks, so the
	 * final else branch is reached only from the load-more row.
	 */
	private RecyclerViewListClickListener mClickListener = new RecyclerViewListClickListener() {

		@Override
		public void onClick(View v, int position, boolean isLongClick) {
			if (v.getId() == R.id.ivChatImage) {
				mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.PARTICULAR_IMAGE_CLICK);
			} else if (v.getId() == R.id.ivProfilePicOther) {
				mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.PROFILE_PIC_CLICK);
			} else {
				mListener.onListItemButtonClick(v, position, ListItemClickedButtonEnum.LOAD_MORE_CLICK);
			}
		}
	};

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v;
		if (viewType == TYPE_MY) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_my, parent, false);
		} else if (viewType == TYPE_OTHER) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_message_other, parent, false);
		} else if (viewType == TYPE_LOAD_MORE) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_load_more, parent, false);
		} else {
			// The loading row has no layout and no child views; its holder looks up nothing.
			v = new DotsProgressBar(mContext);
			int padding = (int) mContext.getResources().getDimension(R.dimen.padding_common);
			v.setPadding(padding, padding, padding, padding);
		}
		ViewHolder holder = new ViewHolder(v, viewType);
		holder.setClickListener(mClickListener);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Header and footer rows have no message content, so they are left as they were created.
		if (holder.Holderid == TYPE_MY || holder.Holderid == TYPE_OTHER) {
			ChatMessage chatMessage = mListChatMessages.get(position);
			String photo = holder.Holderid == TYPE_MY ? mMyPhoto : mOtherPhoto;
			// When the photo URL is null no load is started, and a recycled row keeps whatever
			// image it showed before.
			if (photo != null) {
				App.getInstance().getImageLoader().displayImage(photo, holder.ivProfilePic, null, 1);
			}
			if ("image".equalsIgnoreCase(chatMessage.getMsgType())) {
				holder.tvChatMessage.setVisibility(View.GONE);
				holder.ivChatImage.setVisibility(View.VISIBLE);
				// The placeholder is set before the load so that a recycled row does not show the
				// previous message's picture while the new one arrives. The progress bar is handed
				// to the loader along with the image view.
				holder.ivChatImage.setImageResource(R.drawable.no_image);
				holder.pbChatImage.setVisibility(View.VISIBLE);
				App.getInstance().getImageLoader().displayImage(chatMessage.getMsg(), holder.ivChatImage,
						holder.pbChatImage, 1);
			} else {
				holder.ivChatImage.setVisibility(View.GONE);
				holder.pbChatImage.setVisibility(View.GONE);
				holder.tvChatMessage.setVisibility(View.VISIBLE);
				holder.tvChatMessage.setText(chatMessage.getMsg());
			}
		}
	}

	@Override
	public int getItemCount() {
		return mListChatMessages.size();
	}

	@Override
	public int getItemViewType(int position) {
		ChatMessage chatMessage = mListChatMessages.get(position);
		// Footer is tested before header, so an entry flagged both becomes the loading row.
		// Message entries need a non-null fromId, because equals is called on it.
		return chatMessage.isFooter ? TYPE_LOADING
				: chatMessage.isHeader ? TYPE_LOAD_MORE
						: chatMessage.getFromId().equals(mMyUserId) ? TYPE_MY : TYPE_OTHER;
	}

	/**
	 * Holderid records the row type. Message rows take clicks on the image and, on the other
	 * user's side, on the photo; the load-more row takes clicks on the whole row.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ImageView ivProfilePic;
		private TextView tvChatMessage;
		private ImageView ivChatImage;
		private ProgressBar pbChatImage;
		private RecyclerViewListClickListener clickListener;

		/**
		 * Fixed when the holder is created, because a RecyclerView reuses holders only for the
		 * same view type.
		 */
		private int Holderid;

		public ViewHolder(View itemView, int ViewType) {
			super(itemView);
			Holderid = ViewType;
			if (ViewType == TYPE_MY || ViewType == TYPE_OTHER) {
				// Own rows use ivProfilePicMy, which gets no click listener. Only
				// ivProfilePicOther maps to PROFILE_PIC_CLICK.
				ivProfilePic = (ImageView) itemView.findViewById(ViewType == TYPE_MY ? R.id.ivProfilePicMy
						: R.id.ivProfilePicOther);
				tvChatMessage = (TextView) itemView.findViewById(R.id.tvChatMessage);
				ivChatImage = (ImageView) itemView.findViewById(R.id.ivChatImage);
				pbChatImage = (ProgressBar) itemView.findViewById(R.id.pbChatImage);
				tvChatMessage.setTypeface(App.getInstance().getFontNormal());
				ivChatImage.setOnClickListener(this);
				if (ViewType == TYPE_OTHER) {
					ivProfilePic.setOnClickListener(this);
				}
			} else if (ViewType == TYPE_LOAD_MORE) {
				((TextView) itemView).setTypeface(App.getInstance().getFontNormal());
				itemView.setOnClickListener(this);
			}
		}

		public void setClickListener(RecyclerViewListClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			// getPosition is read at click time, so the position reported is the one the row holds
			// now, not the one it had when it was bound.
			clickListener.onClick(v, getPosition(), false);
		}
	}
}
