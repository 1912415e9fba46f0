/*
 * Routes each request by its exact URL string to one HttpClaims builder, then passes the bean, the
 * listener, the claims and any multipart keys to a new HttpCallServiceTask. Control runs one way:
 * callWebService switches on the URL, fills two locals, and makes the call once at the end.
 * Nothing is kept between calls, because every value lives in locals. Only four cases set upload
 * keys: new_deal and edit_deal use getImageKeys, and updateprofileimage and new_image_comment each
 * use one fixed name. The add_image case takes its one key from the bean's image id.
 */
package com.syrodor.syrodor.http;

import android.app.Activity;

import com.syrodor.syrodor.apputility.BaseListener;
import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.ProductDetails;

import java.util.HashMap;

/**
 * Entry point of every web service call: picks the claims (and, for uploads, the multipart keys
 * that hold file paths) for the bean's URL and hands the call on to HttpCallServiceTask. The URLs
 * are the ones HttpServiceResponse parses.
 */
public class HttpConnectionUtil {

    /**
     * bean.getURL() must not be null, because a switch on a null String throws
     * NullPointerException before any case is tried.
     */
    public static void callWebService(BaseBean bean, Activity activity,
            BaseListener.OnWebServiceCompleteListener<BaseBean> listener) {

        // If the URL matches no case, claims stays null and the call below is still made with it.
        HashMap<String, Object> claims = null;
        // Starts as an empty array rather than null, so endpoints that send no files pass zero
        // keys.
        String[] multipartKeys = {};

        // A String switch compares with equals, so the URL must match character for character. For
        // example, "...?func=login&c=user" matches no case.
        switch (bean.getURL()) {
            case "http://api.tradeapp.example/?c=user&func=new_user":
            case "http://api.tradeapp.example/?c=user&func=new_user_fb":
                // Plain and Facebook sign-up build their claims the same way.
                claims = HttpClaims.getRegistrationClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=login":
                claims = HttpClaims.getLoginClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=update_token":
                claims = HttpClaims.getLogoutClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=forgot_password":
                claims = HttpClaims.getForgotPasswordClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=home&func=homepage_deal":
            case "http://api.tradeapp.example/?c=deal&func=get_list_favour":
            case "http://api.tradeapp.example/?c=deal&func=get_list_deal":
                // Homepage deals, favourite deals and the deal list all send the marketplace
                // claims.
                claims = HttpClaims.getMarketPlaceClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=get_user_info":
                claims = HttpClaims.getOtherUserInfoClaims(bean);
                break;

            // The attached images go as files under "image1".."imageN"; with none, the call is a
            // plain JWT post.
            case "http://api.tradeapp.example/?c=deal&func=new_deal":
                claims = HttpClaims.getAddProductClaims(bean);
                // The cast requires the bean for this URL to be a ProductDetails, or a
                // ClassCastException is thrown.
                multipartKeys = getImageKeys((ProductDetails) bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=edit_deal":
                claims = HttpClaims.getEditProductClaims(bean);
                // Editing a deal names its attached images with the same numbered keys as creating
                // one.
                multipartKeys = getImageKeys((ProductDetails) bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=favour_deal":
                claims = HttpClaims.getFavoriteProductClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=favour_user":
                claims = HttpClaims.getFavoriteUserClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=edit_user":
                claims = HttpClaims.getEditUserProfileClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=new_review":
                claims = HttpClaims.getPostReviewClaims(bean);
                break;

            // A new bid carries the same user and deal ids as a delete.
            case "http://api.tradeapp.example/?c=deal&func=delete_deal":
            case "http://api.tradeapp.example/?c=deal&func=new_bid":
                claims = HttpClaims.getDeleteProductClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=delete_image":
                claims = HttpClaims.getDeleteProdctImageClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=message&func=del_chat":
                claims = HttpClaims.getDeleteMessageClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=get_list_review":
                claims = HttpClaims.getReviewsListClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=user&func=updateprofileimage":
                claims = HttpClaims.getEditUserProfilePicClaims(bean);
                // A profile picture goes up as a single file under the fixed key "profileImage".
                multipartKeys = new String[] {"profileImage"};
                break;

            case "http://api.tradeapp.example/?c=user&func=get_list_favour":
                claims = HttpClaims.getFavoritesUserClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=add_image":
                claims = HttpClaims.getAddProductImageClaims(bean);
                // The only key here is whatever getImageId returns on the bean, not a fixed name.
                multipartKeys = new String[] {((ProductDetails) bean).getImageId()};
                break;

            case "http://api.tradeapp.example/?c=deal&func=get_list_swap":
            case "http://api.tradeapp.example/?c=deal&func=get_list_bid":
                // Swap lists and bid lists share one claims builder.
                claims = HttpClaims.getSwapListClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=new_swap":
                claims = HttpClaims.getSyroDorClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=message&func=count_unread":
                claims = HttpClaims.getMessagesCountClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=message&func=get_list_chat":
                claims = HttpClaims.getMessagesSwapBidListClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=message&func=get_chat_content":
                claims = HttpClaims.getChatContentListClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=get_product_in_swap":
                claims = HttpClaims.getChatHeaderSwapClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=edit_product_to_swap":
                claims = HttpClaims.getEditSyroDorClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=get_deal_info":
                // Deal info is fetched with the bid chat header claims.
                claims = HttpClaims.getChatHeaderBidClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=new_image_comment":
                claims = HttpClaims.getUploadImageClaims(bean);
                // A chat photo goes up as a single file under the fixed key "messagePhoto".
                multipartKeys = new String[] {"messagePhoto"};
                break;

            case "http://api.tradeapp.example/?c=user&func=search_user":
                claims = HttpClaims.getSearchClaims(bean);
                break;

            case "http://api.tradeapp.example/?c=deal&func=search_deal":
                claims = HttpClaims.getSearchProductClaims(bean);
                break;
        }

        // A new task instance is made for every call, so calls do not share task state.
        HttpCallServiceTask.newInstance().callWebService(activity, bean, listener, claims, multipartKeys);
    }

    /**
     * The keys depend only on how many images are attached, and each is numbered from 1 by its
     * list index. Three images give {"image1", "image2", "image3"}, and an empty list gives an
     * empty array.
     */
    private static String[] getImageKeys(ProductDetails productDetails) {
        String[] keys = new String[productDetails.getListAttachedImage().size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = "image" + (i + 1);
        }
        return keys;
    }
}
