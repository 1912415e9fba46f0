/*
 * Shows a one-to-one chat for a swap or a bid deal, with a header card for the traded products
 * above a message list. onCreateView works out the room id and which party is the sender. It then
 * starts the header request or requests, the first page of history over HTTP, and a socket
 * connection that joins the room. Live messages, including echoes of this user's own sends, arrive
 * through mChatListener, and mListChatMessages is shared by the adapter, the history loader and
 * that listener. Sends go through callSendMessageTaskWebSocket, which allows one pending send at a
 * time and schedules a GeMessageStatusTask to resend or release it after five seconds. Images,
 * addresses, phone and bank details are gathered through dialogs or other activities and come back
 * through onActivityResult before being sent as messages.
 */
package com.syrodor.syrodor.chat;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.nkzawa.emitter.Emitter;
import com.syrodor.syrodor.R;
import com.syrodor.syrodor.adapters.ChatAdapter;
import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.apputility.Utility;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.bean.SwapProductInfo;
import com.syrodor.syrodor.common.App;
import com.syrodor.syrodor.constants.ListItemClickedButtonEnum;
import com.syrodor.syrodor.drawerpanel.DrawerActivity;
import com.syrodor.syrodor.drawerpanel.DrawerItemFragment;
import com.syrodor.syrodor.google.address.GPSTracker;
import com.syrodor.syrodor.http.HttpConnectionUtil;
import com.syrodor.syrodor.products.ImageFullScreenActivity;
import com.syrodor.syrodor.products.ProductOthersDetailsActivity;
import com.syrodor.syrodor.profile.ProfileOtherUserActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The FAB buttons, fabContainer, expanded, expandFab/collapseFab, calculateOffset and mPreferences
 * are used here but not declared here, so they are inherited from the parent fragment.
 */
public class ChatFragment extends ChatAnimationFragment {

    private RecyclerView rvChat;
    private EditText etMessage;
    private ImageButton ibSend;

    /**
     * The signed-in user's side of the deal, chosen in onCreateView; mReceiverId holds the other
     * party.
     */
    private String mSenderId;
    private String mReceiverId;
    private String mSwapOrBidType;
    /**
     * Swap id or bid id, depending on the type. It names the socket room for join, read-mark and
     * send, and is the swap id sent with swap header requests.
     */
    private String mRoomId;
    private String mReceiverName;

    private ChatAdapter mAdapter;
    private SwapBidsInfo mSwapBidsInfo;
    /**
     * Header price formatter with DOWN rounding, so prices are truncated rather than rounded:
     * 12.349 shows as "12.34" and 7.0 as "7".
     */
    private DecimalFormat df;
    /**
     * Read once at creation and may be null; the bid header request checks for null, while the
     * swap header request passes it on unchanged.
     */
    private Location mLocationCurrent;

    private RelativeLayout rlBidsLayoutHeader;
    private LinearLayout llSwapLayoutHeader;
    private ImageView ivProductOther;
    private ImageView ivProductMy;
    private TextView tvNameOther;
    private TextView tvTotalItemsOther;
    private TextView tvPriceOther;
    private TextView tvDistanceOther;
    private TextView tvDistanceMy;
    private TextView tvNameMy;
    private TextView tvTotalItemsMy;
    private TextView tvPriceMy;
    private ImageView ivProductBids;
    private TextView tvNameBids;
    private TextView tvPriceBids;
    private TextView tvDistanceBids;
    /**
     * Set just before the camera starts. The request 1234 result reads the photo from this Uri and
     * does not use the returned intent.
     */
    private Uri mCameraUri;
    private LinearLayoutManager mLayoutManager;
    /**
     * Product shown in the bid header. It stays null until the bid header request succeeds, so
     * header taps before then do nothing.
     */
    private ProductDetails mProductDetails;

    /**
     * The fields set directly here are overwritten from the arguments in onCreateView, so the
     * arguments Bundle is what actually drives the chat.
     */
    public static ChatFragment newInstance(SwapBidsInfo swapBidInfo, String swapOrBidType) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.mSwapBidsInfo = swapBidInfo;
        chatFragment.mSwapOrBidType = swapOrBidType;
        // Kept in the arguments too, so a fragment the system recreates opens the same chat.
        Bundle args = new Bundle();
        args.putParcelable("SwapBidsInfo", swapBidInfo);
        args.putString("swapOrBidType", swapOrBidType);
        chatFragment.setArguments(args);
        return chatFragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// inflate the layout
		View view = inflater.inflate(R.layout.fragment_chat, container, false);
		// Must run first, because every step below reads or writes the views it looks up.
		initControls(view);
        mSwapBidsInfo = getArguments().getParcelable("SwapBidsInfo");
        mSwapOrBidType = getArguments().getString("swapOrBidType");
        calculateOffset();
        df = new DecimalFormat("##.##");
        df.setRoundingMode(RoundingMode.DOWN);
        // One location fix for the whole session; header distances are requested with it and are
        // not refreshed later.
        mLocationCurrent = new GPSTracker(getBaseActivity()).getLocation();
        // The type comparison ignores case, so "swap" and "SWAP" both use the swap id; any other
        // value is treated as a bid.
        if (mSwapOrBidType.equalsIgnoreCase("swap")) {
            mRoomId = mSwapBidsInfo.getSwapId();
        } else {
            mRoomId = mSwapBidsInfo.getBidId();
        }
        // The signed-in user may be either end of the deal. For example, with toId "7", fromId "9"
        // and stored UserId "7", the sender is "7" and the receiver is "9"; any other UserId makes
        // fromId the sender.
        if (mSwapBidsInfo.getToId().equalsIgnoreCase(mPreferences.getString("UserId"))) {
            mSenderId = mSwapBidsInfo.getToId();
            mReceiverId = mSwapBidsInfo.getFromId();
        } else {
            mSenderId = mSwapBidsInfo.getFromId();
            mReceiverId = mSwapBidsInfo.getToId();
        }
        mReceiverName = mSwapBidsInfo.getFirstName() + " " + mSwapBidsInfo.getLastName();

        if (getBaseActivity() instanceof DrawerActivity) {
            getDrawerItemFragment().setDrawerItemheader(mReceiverName);
        }
        // The adapter must be attached before callChatContentWebService runs, because
        // addLoadMoreView calls notifyDataSetChanged on it.
        mAdapter = new ChatAdapter(getBaseActivity(), mListChatMessages, mListItemClickListener, mPreferences.getString("UserId"), mPreferences.getString("ProfilePhoto"), "Robin", mSwapBidsInfo.getSmallUserPhoto(), mSwapOrBidType);
		rvChat.setAdapter(mAdapter);
        mLayoutManager = new LinearLayoutManager(getBaseActivity());
        // Stacking from the end keeps a short history pinned to the bottom, next to the input box,
        // as in a chat.
        mLayoutManager.setStackFromEnd(true);
		rvChat.setLayoutManager(mLayoutManager);
        // For a swap, each party's products are fetched in a separate request.
        // mSwapWebServiceCompleteListener waits for both before filling the header.
        if (mSwapOrBidType.equalsIgnoreCase("swap")) {
            rlBidsLayoutHeader.setVisibility(View.GONE);
            callChatHeaderSwapWebService(mSenderId);
            callChatHeaderSwapWebService(mReceiverId);
        } else {
            llSwapLayoutHeader.setVisibility(View.GONE);
            // A bid has a single product, so one request keyed by the deal id is enough.
            callChatHeaderBidWebService(mSenderId, mSwapBidsInfo.getDealId());
        }
        // History is fetched over HTTP while the socket joins the room for live messages; the room
        // is then marked as read for the sender.
        callChatContentWebService();
        connectSocket();
        SocketUtil.callReadMark(mSenderId, mSwapOrBidType, mRoomId);
        // setting click listeners
        ibAttachment.setOnClickListener(mClickListener);
        ibBankShare.setOnClickListener(mClickListener);
        ibCall.setOnClickListener(mClickListener);
        ibLocation.setOnClickListener(mClickListener);
        ibCamera.setOnClickListener(mClickListener);
        ibGallery.setOnClickListener(mClickListener);
		ibSend.setOnClickListener(mClickListener);
        llSwapLayoutHeader.setOnClickListener(mClickListener);
        rlBidsLayoutHeader.setOnClickListener(mClickListener);
		return view;
	}

    /**
     * Registers mChatListener, announces the sender to the socket, then joins the room with both
     * party ids. GeMessageStatusTask calls this again after a disconnect to rebuild the connection
     * before resending.
     */
    private void connectSocket() {
        SocketUtil.connectSocket(mChatListener);
        SocketUtil.callConnectedEventSocket(mSenderId);
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromId(mSenderId);
        chatMessage.setToId(mReceiverId);
        SocketUtil.callJoinRoom(chatMessage, mRoomId);
    }

	/**
	 * Looks up every view this fragment uses, including the inherited FAB buttons, and sets the
	 * header fonts: bold for names and prices, normal for counts and most distances.
	 */
	private void initControls(View view) {
		rvChat = (RecyclerView)view.findViewById(R.id.rvChat);
        fabContainer = (ViewGroup)view.findViewById(R.id.fab_container);
		ibAttachment = (ImageButton)view.findViewById(R.id.ibAttachment);
		ibBankShare = view.findViewById(R.id.ibBankShare);
        ibCall = view.findViewById(R.id.ibCall);
        ibLocation = view.findViewById(R.id.ibLocation);
        ibCamera = view.findViewById(R.id.ibCamera);
        ibGallery = view.findViewById(R.id.ibGallery);
		etMessage = (EditText)view.findViewById(R.id.etMessage);
		ibSend = (ImageButton)view.findViewById(R.id.ibSend);
        rlBidsLayoutHeader = (RelativeLayout)view.findViewById(R.id.rlBidsLayoutHeader);
        llSwapLayoutHeader = (LinearLayout)view.findViewById(R.id.llSwapLayoutHeader);
        ivProductOther = (ImageView)view.findViewById(R.id.ivProductOther);
        ivProductMy = (ImageView)view.findViewById(R.id.ivProductMy);
        tvNameOther = (TextView)view.findViewById(R.id.tvNameOther);
        tvTotalItemsOther = (TextView)view.findViewById(R.id.tvTotalItemsOther);
        tvPriceOther = (TextView)view.findViewById(R.id.tvPriceOther);
        tvDistanceOther = (TextView)view.findViewById(R.id.tvDistanceOther);
        tvDistanceMy = (TextView)view.findViewById(R.id.tvDistanceMy);
        tvNameMy = (TextView)view.findViewById(R.id.tvNameMy);
        tvTotalItemsMy = (TextView)view.findViewById(R.id.tvTotalItemsMy);
        tvPriceMy = (TextView)view.findViewById(R.id.tvPriceMy);

        ivProductBids = (ImageView)view.findViewById(R.id.ivProductBids);
        tvNameBids = (TextView)view.findViewById(R.id.tvNameBids);
        tvPriceBids = (TextView)view.findViewById(R.id.tvPriceBids);
        tvDistanceBids = (TextView)view.findViewById(R.id.tvDistanceBids);

        tvNameOther.setTypeface(App.getInstance().getFontBold());
        tvPriceOther.setTypeface(App.getInstance().getFontBold());
        tvDistanceOther.setTypeface(App.getInstance().getFontBold());
        tvTotalItemsOther.setTypeface(App.getInstance().getFontNormal());

        tvNameMy.setTypeface(App.getInstance().getFontBold());
        tvPriceMy.setTypeface(App.getInstance().getFontBold());
        tvTotalItemsMy.setTypeface(App.getInstance().getFontNormal());
        tvDistanceMy.setTypeface(App.getInstance().getFontNormal());

        tvNameBids.setTypeface(App.getInstance().getFontBold());
        tvPriceBids.setTypeface(App.getInstance().getFontBold());
        tvDistanceBids.setTypeface(App.getInstance().getFontNormal());

        ivProductMy.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ivProductOther.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        ivProductBids.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

    /**
     * A single listener for all buttons and both headers; it branches on the clicked view's
     * identity.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void onClick(View v) {
			if(v == ibAttachment) {
				// The attachment button toggles the FAB menu, and the flag records which state it
				// is now in.
				expanded = !expanded;
				if (expanded) {
					expandFab();
				} else {
					collapseFab();
				}
			} else if(v == ibSend) {
                // Without a network, the send is refused with a toast and the text stays in the
                // box.
                if (!Utility.isInternetAvailable(getBaseActivity())) {
                    Toast.makeText(getBaseActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
                } else if (etMessage.getText().toString().trim().length() > 0 && !mIsSocketCalling) {
                    callSendMessageTaskWebSocket("text", etMessage.getText().toString().trim());
				}
			} else if(v == llSwapLayoutHeader) {
                // The swap offers screen returns through request code 1244; an "isEdited" result
                // reloads the swap header.
                ChatSwapOffersActivity.launch(getBaseActivity(), ChatFragment.this, llSwapLayoutHeader, mListSwapDetailsHeader, mSenderId, mReceiverId, mReceiverName, mRoomId, 1244);
            } else if(v == rlBidsLayoutHeader) {
                // Only the other user's product opens its detail screen; the favourite state
                // returns through request code 1242.
                if (mProductDetails != null && (!mProductDetails.getUserId().equalsIgnoreCase(mSenderId))) {
                    ProductOthersDetailsActivity.launchForResult(getBaseActivity(), ChatFragment.this, null, mProductDetails, mReceiverId, mReceiverName, 1242);
                }
            } else {
				if(v == ibBankShare) {
                    showPhoneBankDialog(getString(R.string.bank_title), getString(R.string.bank_desc), getString(R.string.bank_hint), "bank");
				} else if(v == ibLocation) {
                    // A saved address is pasted into the box without being sent. Without one, the
                    // map picker is opened and its result comes back as request code 1243.
                    String strAddress = mPreferences.getString("Address");
                    if (strAddress == null || strAddress.trim().length() <= 0) {
                        GoogleMapAddressActivity.launchForResult(getBaseActivity(), ChatFragment.this, 1243);
                    } else {
                        String location = strAddress.trim();
                        etMessage.setText(location);
                    }
				} else if(v == ibCamera) {
                    // A blank file Uri is given to the camera as its output target, and the result
                    // handler later reads the photo from it.
                    mCameraUri = Utility.getCameraPhotoBlankFileUri(null);
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
                    cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    getBaseActivity().startActivityForResult(ChatFragment.this, cameraIntent, 1234, new Bundle());
                } else if(v == ibGallery) {
                    // Before KitKat the result is resolved to a file path (code 1235). From KitKat
                    // on, ACTION_OPEN_DOCUMENT is used (code 1236), and its result is decoded
                    // through the content resolver instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        Intent intent = new Intent();
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        Intent galleryIntent = Intent.createChooser(intent, getString(R.string.pick_images));
                        getBaseActivity().startActivityForResult(ChatFragment.this, galleryIntent, 1235, new Bundle());
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        // Filter to only show results that can be "opened", such as a
                        // file (as opposed to a list of contacts or timezones)
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        // Filter to show only images, using the image MIME data type.
                        intent.setType("image/*");
                        getBaseActivity().startActivityForResult(ChatFragment.this, intent, 1236, new Bundle());
                    }
				} else if(v == ibCall) {
                    showPhoneBankDialog(getString(R.string.phone_title), getString(R.string.phone_desc), getString(R.string.phone), "phone");
				}
				// Each of the four menu actions closes the menu. The flag was true while the menu
				// was open, so flipping it leaves it false to match collapseFab.
				expanded = !expanded;
				collapseFab();
			}
		}
	};

    /**
     * True from the moment a message is sent until any socket message arrives or the latest status
     * task gives up. While it is true, further text and image sends are skipped.
     */
    private boolean mIsSocketCalling = false;
    private Emitter.Listener mChatListener = new Emitter.Listener() {
        @Override
        public void call(final Object... response) {
            // Socket events can still arrive after the fragment has been detached; they are
            // dropped then, because getBaseActivity and the views would not be usable.
            if (isAdded()) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any incoming message clears the pending flag, whether it is this
                            // user's echo or a message from the other party.
                            mIsSocketCalling = false;
                            JSONObject jsonChatObj = (JSONObject) response[0];
                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setFromId(jsonChatObj.getString("fromId"));
                            chatMessage.setToId(jsonChatObj.getString("toId"));
                            chatMessage.setMsg(jsonChatObj.getString("msg"));
                            chatMessage.setMsgType(jsonChatObj.getString("msgType"));
                            mListChatMessages.add(chatMessage);
                            scrollToBottom();
                            // Only this user's own echo clears the box. GeMessageStatusTask treats
                            // a box that still holds the sent text as "no echo yet".
                            if (jsonChatObj.getString("fromId").equals(mSenderId)) {
                                etMessage.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    };

    // The status task of the latest send: only it may give the send up.
    private GeMessageStatusTask mLastStatusTask;

    // Resends the message over a fresh socket if no echo arrived in time; with no text to resend
    // (it went already, or it was an image) the latest send is given up so the next can go.
    private class GeMessageStatusTask implements Runnable {
        private String messageType;
        private String message;

        private GeMessageStatusTask(String messageType, String message) {
            this.messageType = messageType;
            this.message = message;
        }

        @Override
        public void run() {
            if (isAdded()) {
                getBaseActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: "hi" is sent, no echo arrives within five seconds and the box
                        // still reads "hi". The socket is then rebuilt, "hi" is sent again with a
                        // new task scheduled, and the box is cleared. Image sends carry the
                        // uploaded photo value instead of the box text, so they take the else
                        // branch.
                        if (mIsSocketCalling && GeMessageStatusTask.this.message.equalsIgnoreCase(etMessage.getText().toString().trim())) {
                            SocketUtil.disconnectSocket(mChatListener);
                            connectSocket();
                            callSendMessageTaskWebSocket(messageType, message);
                            etMessage.setText("");
                        } else if (GeMessageStatusTask.this == mLastStatusTask) {
                            mIsSocketCalling = false;
                        }
                    }
                });
            }
        }
    }

    /**
     * Marks a send as pending, emits the message to the room, then schedules its status check.
     * Both the send button and a finished image upload come through here.
     */
    private void callSendMessageTaskWebSocket(String messageType, String message) {
        mIsSocketCalling = true;
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromId(mSenderId);
        chatMessage.setToId(mReceiverId);
        chatMessage.setMsg(message);
        chatMessage.setMsgType(messageType);
        SocketUtil.callSendMessage(chatMessage, mSwapOrBidType, mRoomId);
        // A Handler built without arguments binds to the current thread's Looper, so this must be
        // called from a thread that has one, such as the UI thread.
        Handler msgHandler = new Handler();
        mLastStatusTask = new GeMessageStatusTask(messageType, message);
        msgHandler.postDelayed(mLastStatusTask, 5000);
    }

    /**
     * After a normal load or a live message, scrolls to the last row. After a load-more page, the
     * flag is reset and the view scrolls to row 1, just below row 0 (the header or first message).
     * Live messages that arrive while a page is still loading trigger no scroll.
     */
    private void scrollToBottom() {
        mAdapter.notifyDataSetChanged();
        if (!mLoadMoreWebServiceCalling) {
            rvChat.scrollToPosition(mListChatMessages.size() - 1);
        } else if (!mWebServiceCalling) {
            mLoadMoreWebServiceCalling = false;
            rvChat.scrollToPosition(1);
        }
    }

    /**
     * One dialog serves both phone and bank sharing; type picks which saved preference fills the
     * field and whether the entry is saved afterwards.
     */
    private void showPhoneBankDialog(String strTitle, String strDescription, String strHint, final String type) {
        final Dialog titleDescDialog = new Dialog(getBaseActivity());
        titleDescDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        titleDescDialog.setContentView(R.layout.dialog_chat_send);
        TextView tvTitle = (TextView)titleDescDialog.findViewById(R.id.tvTitle);
        TextView tvDescription = (TextView)titleDescDialog.findViewById(R.id.tvDescription);
        final EditText etChatDialog = (EditText)titleDescDialog.findViewById(R.id.etChatDialog);
        TextView tvOk = (TextView)titleDescDialog.findViewById(R.id.tvOk);
        tvTitle.setTypeface(App.getInstance().getFontMedium());
        tvDescription.setTypeface(App.getInstance().getFontNormal());
        etChatDialog.setTypeface(App.getInstance().getFontNormal());
        tvOk.setTypeface(App.getInstance().getFontNormal());
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK copies the entry into the input box and presses send. The send therefore goes
                // through the same internet, blank and pending checks as a typed message.
                etMessage.setText(etChatDialog.getText());
                ibSend.performClick();
                // The phone number is saved only when none is stored yet, so it can prefill the
                // dialog next time; bank details are only read here, never written.
                if (type.equalsIgnoreCase("phone")) {
                    String strPhone = mPreferences.getString("ContactNo");
                    if (strPhone == null || (strPhone != null && strPhone.trim().length() == 0)) {
                        mPreferences.putString("ContactNo", etChatDialog.getText().toString().trim());
                    }
                }
                titleDescDialog.dismiss();
            }
        });
        titleDescDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleDescDialog.dismiss();
            }
        });
        tvTitle.setText(strTitle);
        tvDescription.setText(strDescription);
        etChatDialog.setHint(strHint);
        if (type.equalsIgnoreCase("phone")) {
            etChatDialog.setText(mPreferences.getString("ContactNo"));
        } else if (type.equalsIgnoreCase("bank")) {
            etChatDialog.setText(mPreferences.getString("BankInfo"));
        }
        titleDescDialog.show();
    }

    /**
     * Dispatches on the request codes used when launching: 1234 camera, 1235 legacy gallery, 1236
     * document picker, 1243 address picker, 1244 swap offers and 1242 product details.
     */
    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Cancelled results are ignored, so a camera launch that is backed out of leaves
            // mCameraUri unused.
            if(resultCode == Activity.RESULT_OK) {
                if (requestCode == 1235) {
                    Uri originalUri = intent.getData();
                    String imagePath = Utility.getPhotoRealPathFromUri(getBaseActivity(), originalUri);
                    imagePath = Utility.rotateImage(imagePath);
                    showPreviewImageDialog(imagePath);
                } else if (requestCode == 1236) {
                    Uri originalUri = intent.getData();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getBaseActivity().getContentResolver(), originalUri);
                    // The 1236 branch reads a content Uri rather than a file path. The decoded
                    // bitmap is handed to Utility.saveToSDCard, and its returned path is used for
                    // the preview and upload.
                    String imagePath = Utility.saveToSDCard(bitmap, null);
                    imagePath = Utility.rotateImage(imagePath);
                    showPreviewImageDialog(imagePath);
                } else if (requestCode == 1234) {
                    String imagePath = Utility.getPhotoRealPathFromUri(getBaseActivity(), mCameraUri);
                    imagePath = Utility.rotateImage(imagePath);
                    showPreviewImageDialog(imagePath);
                } else if (requestCode == 1243) {
                    String address = intent.getExtras().getString("address");
                    etMessage.setText(address);
                } else if (requestCode == 1244) {
                    boolean isEdited = intent.getBooleanExtra("isEdited", false);
                    if (isEdited) {
                        // The list and the counter must be reset before the two requests.
                        // Otherwise the old products would remain, and the counter would go 3, 4
                        // and never hit 2, so the header would never redraw.
                        mListSwapDetailsHeader = new ArrayList<>();
                        twoTimesCallCheck = 0;
                        callChatHeaderSwapWebService(mSenderId);
                        callChatHeaderSwapWebService(mReceiverId);
                    }
                } else if (requestCode == 1242) {
                    // mProductDetails is non-null here, because the detail screen can only be
                    // opened from the header once it is loaded.
                    String isFavoured = intent.getStringExtra("isFavoured");
                    mProductDetails.setIsFavoured(isFavoured);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
		} catch (OutOfMemoryError e) {
            e.printStackTrace();
		}
    }

    /**
     * Full-screen preview of the chosen or captured image; Send uploads it and Cancel just closes
     * the dialog.
     */
    private void showPreviewImageDialog(final String imagePath) {
        final Dialog dialog = new Dialog(getBaseActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_preview);
        ImageView ivPreview = (ImageView) dialog.findViewById(R.id.ivPreview);
        ivPreview.setImageBitmap(Utility.getBitmapDesiredSize(imagePath));
        ivPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        View.OnClickListener dialogClickListener = new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.btnCancel) {
                    dialog.dismiss();
                } else if (viewId == R.id.btnSend) {
                    callImageUploadtWebService(imagePath);
                    dialog.dismiss();
                }
            }
        };
        dialog.findViewById(R.id.btnSend).setOnClickListener(dialogClickListener);
        dialog.findViewById(R.id.btnCancel).setOnClickListener(dialogClickListener);
        dialog.show();
    }

    /**
     * Uploads the image with a progress dialog that cannot be cancelled. Once it succeeds, the
     * upload listener posts it to the chat as an "image" message.
     */
    private void callImageUploadtWebService(String imagePath) {
        SwapBidsInfo swapBidInfo = new SwapBidsInfo();
        swapBidInfo.setShowProgressDialog(true);
        swapBidInfo.setProgressCancellable(false);
        swapBidInfo.setURL("http://api.tradeapp.example/?c=deal&func=new_image_comment");
        swapBidInfo.setUserId(mSenderId);
        swapBidInfo.setProductPhoto(imagePath);
        HttpConnectionUtil.callWebService(swapBidInfo, getBaseActivity(), mUploadWebServiceCompleteListener);
    }

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mUploadWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                SwapBidsInfo swapBidInfo = (SwapBidsInfo) baseObject;
                // If a text send is still pending when the upload finishes, the uploaded image is
                // not posted as a message.
                if (!mIsSocketCalling) {
                    callSendMessageTaskWebSocket("image", swapBidInfo.getProductPhoto());
                }
            }
        }
    };

    /**
     * Handles taps inside chat rows: full-screen image, the other user's profile, and the
     * load-more header.
     */
    private BaseListener.OnListItemClickListener mListItemClickListener = new BaseListener.OnListItemClickListener() {
        @SuppressLint("NewApi")
        @Override
        public void onListItemButtonClick(View view, int position, ListItemClickedButtonEnum listItemClickedButtonEnum, Object... objects) {
            if (listItemClickedButtonEnum == ListItemClickedButtonEnum.PARTICULAR_IMAGE_CLICK) {
                ArrayList<String> listPhoto = new ArrayList<>();
                // For an image message, msg holds the image reference, so it is shown full screen
                // as a one-item list opened at index 0.
                String message = mListChatMessages.get(position).getMsg();
                listPhoto.add(message);
                ImageFullScreenActivity.launch(getBaseActivity(), view, listPhoto, 0);
            } else if (listItemClickedButtonEnum == ListItemClickedButtonEnum.PROFILE_PIC_CLICK) {
                int viewId = view.getId();
                if (viewId == R.id.ivProfilePicOther) {
                    ProfileOtherUserActivity.launch(getBaseActivity(), mReceiverId, mReceiverName);
                }
            } else if (listItemClickedButtonEnum == ListItemClickedButtonEnum.LOAD_MORE_CLICK) {
                // Example: with total_page 4, load-more works while page_no is 1 or 2, taking it
                // to 3. After that no more pages are requested, and the completion listener stops
                // adding the header.
                if (!mWebServiceCalling && page_no < total_page - 1) {
                    page_no++;
                    // Removes the load-more header at row 0; callChatContentWebService then puts
                    // the loading footer in its place.
                    mListChatMessages.remove(0);
                    mLoadMoreWebServiceCalling = true;
                    callChatContentWebService();
                }
            }
        }
    };

    /**
     * True while a history page request runs; it blocks load-more and, in scrollToBottom, holds
     * the scroll after a load-more until the page arrives.
     */
    private boolean mWebServiceCalling = false;
    private boolean mRefreshWebServiceCalling = false;
    /**
     * Chooses between prepending older messages and appending, and scrolls to row 1 instead of the
     * end once the page has loaded.
     */
    private boolean mLoadMoreWebServiceCalling = false;
    private int page_no = 1;
    private int total_page = 1;
    private List<ChatMessage> mListChatMessages = new ArrayList<ChatMessage>();
    /**
     * Handles every history page. Row 0 is always the footer added by addLoadMoreView, so it is
     * removed before new rows are inserted.
     */
    private BaseListener.OnWebServiceCompleteListener<BaseBean> mOnWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            try {
                mWebServiceCalling = false;
                mListChatMessages.remove(0);
                if (mRefreshWebServiceCalling) {
                    mListChatMessages.clear();
                    mRefreshWebServiceCalling = false;
                }
                if (baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                    SwapBidsInfo swapBidInfo = (SwapBidsInfo) baseObject;
                    List<ChatMessage> listChatMessage = swapBidInfo.getListChat();
                    if (listChatMessage != null && listChatMessage.size() > 0) {
                        // Older pages go above the current messages; the first load appends to the
                        // empty list.
                        if (mLoadMoreWebServiceCalling) {
                            mListChatMessages.addAll(0, listChatMessage);
                        } else {
                            mListChatMessages.addAll(listChatMessage);
                        }
                    }
                    total_page = Integer.parseInt(swapBidInfo.getTotalPage());
                    if (total_page > 1) {
                        // Example: with total_page 4, pages 1 and 2 get a load-more header at row
                        // 0 and page 3 does not. When total_page is 1, no header is ever added.
                        if (!(page_no == total_page - 1)) {
                            ChatMessage headerBean = new ChatMessage();
                            headerBean.isHeader = true;
                            mListChatMessages.add(0, headerBean);
                        }
                    }
                }
                scrollToBottom();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Requests page page_no of history for this deal, keyed by swap id or bid id according to the
     * type.
     */
    private void callChatContentWebService() {
        mWebServiceCalling = true;
        // The footer goes in before the request, which keeps the completion listener's remove(0)
        // paired with it.
        addLoadMoreView();
        SwapBidsInfo swapBidInfo = new SwapBidsInfo();
        swapBidInfo.setShowProgressDialog(false);
        swapBidInfo.setProgressCancellable(true);
        swapBidInfo.setURL("http://api.tradeapp.example/?c=message&func=get_chat_content");
        swapBidInfo.setUserId(mPreferences.getString("UserId"));
        swapBidInfo.setPage(page_no);
        swapBidInfo.setSwapOrBidType(mSwapOrBidType);
        if (mSwapOrBidType.equalsIgnoreCase("swap")) {
            swapBidInfo.setSwapId(mSwapBidsInfo.getSwapId());
        } else {
            swapBidInfo.setBidId(mSwapBidsInfo.getBidId());
        }
        HttpConnectionUtil.callWebService(swapBidInfo, getBaseActivity(), mOnWebServiceCompleteListener);
    }

    /**
     * Inserts a loading row at the top of the list. Only the top can grow during paging, because
     * older messages are loaded there.
     */
    private void addLoadMoreView() {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.isFooter = true;
        mListChatMessages.add(0, chatMessage);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Both parties' swap products, gathered from two separate requests; setSwapHeaderValueToViews
     * splits them by user id.
     */
    private ArrayList<SwapProductInfo> mListSwapDetailsHeader = new ArrayList<>();

    /**
     * Counts successful swap header responses. The header is drawn on the second one, so if either
     * request fails, the header stays empty.
     */
    private int twoTimesCallCheck = 0;

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mSwapWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            // Responses are ignored after detach or on failure, and in both cases the counter does
            // not advance.
            if (isAdded() && baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                SwapBidsInfo swapBidInfo = (SwapBidsInfo) baseObject;
                List<SwapProductInfo> listSwapDetails = swapBidInfo.getListSwapDetails();
                if (listSwapDetails != null && listSwapDetails.size() > 0) {
                    mListSwapDetailsHeader.addAll(listSwapDetails);
                }
                twoTimesCallCheck++;
                if (twoTimesCallCheck == 2) {
                    setSwapHeaderValueToViews();
                }
            }
        }
    };

    private BaseListener.OnWebServiceCompleteListener<BaseBean> mBidsWebServiceCompleteListener = new BaseListener.OnWebServiceCompleteListener<BaseBean>() {
        @Override
        public void onWebServiceComplete(BaseBean baseObject) {
            if (isAdded() && baseObject.getStatusMsg().equalsIgnoreCase("SUCCESS")) {
                ProductDetails productDetails = (ProductDetails)baseObject;
                setBidsHeaderValueToViews(productDetails);
            }
        }
    };

    /**
     * Called once per party with the same swap id; both results go to
     * mSwapWebServiceCompleteListener.
     */
    private void callChatHeaderSwapWebService(String userId) {
        SwapBidsInfo swapBidInfo = new SwapBidsInfo();
        swapBidInfo.setShowProgressDialog(false);
        swapBidInfo.setProgressCancellable(false);
        swapBidInfo.setURL("http://api.tradeapp.example/?c=deal&func=get_product_in_swap");
        swapBidInfo.setUserId(userId);
        swapBidInfo.setSwapId(mRoomId);
        swapBidInfo.setLocation(mLocationCurrent);
        HttpConnectionUtil.callWebService(swapBidInfo, getBaseActivity(), mSwapWebServiceCompleteListener);
    }

    private void callChatHeaderBidWebService(String userId, String dealId) {
        ProductDetails productDetails = new ProductDetails();
        productDetails.setShowProgressDialog(false);
        productDetails.setProgressCancellable(false);
        productDetails.setURL("http://api.tradeapp.example/?c=deal&func=get_deal_info");
        productDetails.setUserId(userId);
        productDetails.setDealId(dealId);
        // Coordinates are sent only when a location fix was obtained.
        if (mLocationCurrent != null) {
            productDetails.setLatitude(String.valueOf(mLocationCurrent.getLatitude()));
            productDetails.setLongitude(String.valueOf(mLocationCurrent.getLongitude()));
        }
        HttpConnectionUtil.callWebService(productDetails, getBaseActivity(), mBidsWebServiceCompleteListener);
    }

    /**
     * Fills the sender's side, then the other party's side. Each side shows its first product's
     * title and photo, plus a count and summed price for all of its products. Example: sender
     * prices "10", "5.5" and "2.25" give 3 items, shown as "+2" plus the plural "other items" text
     * and "17.75€". Each price must parse as a double.
     */
    private void setSwapHeaderValueToViews() {
        int totalItemCount = 0;
        double totalPrice = 0.0;
        boolean flagFirstProduct = false;
        for (SwapProductInfo swapInfo : mListSwapDetailsHeader) {
            if (swapInfo.getUserId().equalsIgnoreCase(mSenderId)) {
                if (!flagFirstProduct) {
                    flagFirstProduct = true;
                    tvNameMy.setText(swapInfo.getTitle());
                    List<DealPhotos> listImages = swapInfo.getListDealPhotos();
                    if (listImages != null && listImages.size() > 0) {
                        App.getInstance().getImageLoader().displayImage(listImages.get(0).getDealPhoto(), ivProductMy, null, 1);
                    } else {
                        ivProductMy.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
                    }
                }
                totalItemCount++;
                totalPrice += Double.parseDouble(swapInfo.getPrice());
            }
        }
        // One product is shown in full, so only the rest are counted: 3 items become "+2", and 2
        // items become "+1" with the singular text.
        if (totalItemCount > 1) {
            totalItemCount--;
            tvTotalItemsMy.setText("+" + totalItemCount + " " + (totalItemCount == 1 ? getString(R.string.other_item) : getString(R.string.other_items)));
            tvTotalItemsMy.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rlPrice = (RelativeLayout.LayoutParams) tvPriceMy.getLayoutParams();
            // Passing 0 as the anchor clears ALIGN_BOTTOM, so the price can sit below the item
            // count instead of at the image's bottom edge.
            rlPrice.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
            rlPrice.addRule(RelativeLayout.BELOW, tvTotalItemsMy.getId());
            tvPriceMy.setLayoutParams(rlPrice);
        } else {
            tvTotalItemsMy.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlPrice = (RelativeLayout.LayoutParams) tvPriceMy.getLayoutParams();
            rlPrice.addRule(RelativeLayout.ALIGN_BOTTOM, ivProductMy.getId());
            tvPriceMy.setLayoutParams(rlPrice);
            rlPrice = (RelativeLayout.LayoutParams) tvDistanceMy.getLayoutParams();
            rlPrice.addRule(RelativeLayout.ALIGN_BOTTOM, ivProductMy.getId());
            tvDistanceMy.setLayoutParams(rlPrice);
        }
        // Holds for any non-negative sum, so an empty side shows "0€".
        if (totalPrice >= 0) {
            tvPriceMy.setText(df.format(totalPrice) + "\u20ac");
        }
        totalItemCount = 0;
        totalPrice = 0.0;
        flagFirstProduct = false;
        for (SwapProductInfo swapInfo : mListSwapDetailsHeader) {
            if (!swapInfo.getUserId().equalsIgnoreCase(mSenderId)) {
                if (!flagFirstProduct) {
                    flagFirstProduct = true;
                    tvNameOther.setText(swapInfo.getTitle());
                    // Distance is shown only when the server sets isDistance to 1; the sender's
                    // own side never shows distance.
                    if (swapInfo.getIsDistance() == 1) {
                        tvDistanceOther.setText(swapInfo.getDistance() + " " + getString(R.string.km_away));
                    }
                    List<DealPhotos> listImages = swapInfo.getListDealPhotos();
                    if (listImages != null && listImages.size() > 0) {
                        App.getInstance().getImageLoader().displayImage(listImages.get(0).getDealPhoto(), ivProductOther, null, 1);
                    } else {
                        ivProductOther.setImageDrawable(getResources().getDrawable(R.drawable.no_image));
                    }
                }
                totalItemCount++;
                totalPrice += Double.parseDouble(swapInfo.getPrice());
            }
        }
        if (totalItemCount > 1) {
            totalItemCount--;
            tvTotalItemsOther.setText("+" + totalItemCount + " " + (totalItemCount == 1 ? getString(R.string.other_item) : getString(R.string.other_items)));
            tvTotalItemsOther.setVisibility(View.VISIBLE);
        } else {
            tvTotalItemsOther.setVisibility(View.GONE);
            RelativeLayout.LayoutParams rlPrice = (RelativeLayout.LayoutParams) tvPriceOther.getLayoutParams();
            rlPrice.addRule(RelativeLayout.ALIGN_BOTTOM, ivProductOther.getId());
            tvPriceOther.setLayoutParams(rlPrice);
            rlPrice = (RelativeLayout.LayoutParams) tvDistanceOther.getLayoutParams();
            rlPrice.addRule(RelativeLayout.ALIGN_BOTTOM, ivProductOther.getId());
            tvDistanceOther.setLayoutParams(rlPrice);
        }
        if (totalPrice >= 0) {
            tvPriceOther.setText(df.format(totalPrice) + "\u20ac");
        }
    }

    /**
     * Stores the product for the header click and the favourite result, then fills the bid header.
     * Distance appears only when the product belongs to the other user and the server marks it as
     * available.
     */
    private void setBidsHeaderValueToViews(ProductDetails productDetails) {
        mProductDetails = productDetails;
        tvNameBids.setText(productDetails.getTitle());
        tvPriceBids.setText(productDetails.getPrice() + "\u20ac");
        if ((!mProductDetails.getUserId().equalsIgnoreCase(mSenderId)) && productDetails.getIsDistance() == 1) {
            tvDistanceBids.setText(productDetails.getDistance() + " " + getString(R.string.km_away));
        }
        ArrayList<DealPhotos> dealPhotos = productDetails.getListDealPhotos();
        if (dealPhotos != null && dealPhotos.size() > 0) {
            App.getInstance().getImageLoader().displayImage(dealPhotos.get(0).getDealPhoto(), ivProductBids, null, 1);
        }
    }

    /**
     * Unregisters the socket listener, so no more messages reach this fragment, and restores the
     * drawer header to the current drawer item's title.
     */
    @Override
    public void onDestroy() {
        SocketUtil.disconnectSocket(mChatListener);
        if (getBaseActivity() instanceof DrawerActivity) {
            getDrawerItemFragment().setDrawerItemheader(DrawerItemFragment.currentDrawerItem);
        }
        super.onDestroy();
    }
}
