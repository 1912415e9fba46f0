/*
 * Builds request maps from beans: each static method casts a shared BaseBean argument to the
 * subclass that request uses and copies chosen getters into a fresh HashMap under fixed string
 * keys. The methods share no state and keep nothing between calls, so every call returns a new map
 * the caller may change freely. Most builders finish by adding "iat", the current wall-clock time
 * in milliseconds, so two maps built from one bean differ in that entry. A bean of the wrong
 * subclass makes the cast throw ClassCastException before any entry is added. Optional data, such
 * as a device Location or a Facebook id, is left out of the map rather than stored as null.
 */
package com.syrodor.syrodor.http;

import android.location.Location;

import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.DealList;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.Review;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.bean.UserList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has only static builders and no fields, so it is never instantiated. Key spellings differ
 * between builders (for example "firstname" at registration but "firstName" in the profile edit),
 * and each must be kept exactly as written because the keys are matched as exact strings.
 */
public class HttpClaims {

    /**
     * Registration map: copies name, address, email, coordinates, password and device token from a
     * RegistrationRequesResponse. It adds fbId only when one is present.
     */
    public static HashMap<String, Object> getRegistrationClaims(BaseBean baseBean) {

        RegistrationRequesResponse registrationRequest = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();

        jwtClaimHash.put("firstname", registrationRequest.getFirstName());
        jwtClaimHash.put("lastname", registrationRequest.getLastName());
        jwtClaimHash.put("city", registrationRequest.getCity());
        // A null post number is written as an empty string, so this key always holds a String. The
        // other fields are copied exactly as their getters return them, null included.
        jwtClaimHash.put("postnumber", registrationRequest.getPostnumber() == null ? "" : registrationRequest.getPostnumber());
        jwtClaimHash.put("address", registrationRequest.getAddress());
        jwtClaimHash.put("email", registrationRequest.getEmail());
        // Coordinates go under the short keys "long" and "lat" here, while the other builders use
        // "longitude" and "latitude".
        jwtClaimHash.put("long", registrationRequest.getLongitude());
        jwtClaimHash.put("lat", registrationRequest.getLatitude());
        jwtClaimHash.put("password", registrationRequest.getPassword());
        // bankInfo is always the empty string at registration. Only getEditUserProfileClaims
        // copies a real value from the bean.
        jwtClaimHash.put("bankInfo", "");
        jwtClaimHash.put("androidToken", registrationRequest.getAndroidToken());

        // The null test runs first, so length() is never called on null. An empty id counts as
        // missing, and then no fbId key exists at all.
        if (registrationRequest.getFbId() != null && registrationRequest.getFbId().length() > 0) {
            jwtClaimHash.put("fbId", registrationRequest.getFbId());
        }
        // currentTimeMillis gives milliseconds since the epoch, not seconds, and the long is
        // stored boxed as a Long.
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Login reads the same bean type as registration but sends only email, password, device token
     * and iat.
     */
    public static HashMap<String, Object> getLoginClaims(BaseBean baseBean) {

        RegistrationRequesResponse loginRequest = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("email", loginRequest.getEmail());
        jwtClaimHash.put("password", loginRequest.getPassword());
        jwtClaimHash.put("androidToken", loginRequest.getAndroidToken());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Logout stores the device token under "token", not "androidToken" as login does, and sets
     * type to the literal "android".
     */
    public static HashMap<String, Object> getLogoutClaims(BaseBean baseBean) {

        RegistrationRequesResponse logoutRequest = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();

        jwtClaimHash.put("userId", logoutRequest.getUserId());
        jwtClaimHash.put("token", logoutRequest.getAndroidToken());
        jwtClaimHash.put("type", "android");
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Sends only the email and iat.
     */
    public static HashMap<String, Object> getForgotPasswordClaims(BaseBean baseBean) {


        RegistrationRequesResponse forgotPasswordRequest = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("email", forgotPasswordRequest.getEmail());
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Market-place page request: userId and page number, plus coordinates only when the bean
     * carries a Location.
     */
    public static HashMap<String, Object> getMarketPlaceClaims(BaseBean baseBean) {

        MyProducts marketPlaceRequest = (MyProducts) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();

        jwtClaimHash.put("userId", marketPlaceRequest.getUserId());
        jwtClaimHash.put("page", marketPlaceRequest.getPage());

        Location location = marketPlaceRequest.getLocation();

        // Without a Location the longitude and latitude keys are absent, so the receiver sees no
        // key rather than a null or zero coordinate. The double values are stored boxed as Double.
        if (location != null) {
            jwtClaimHash.put("longitude", location.getLongitude());
            jwtClaimHash.put("latitude", location.getLatitude());
        }

        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Same userId/page/iat shape as getReviewsListClaims, but it reads from a UserList bean.
     */
    public static HashMap<String, Object> getFavoritesUserClaims(BaseBean baseBean) {

        UserList userListRequest = (UserList) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", userListRequest.getUserId());
        jwtClaimHash.put("page", userListRequest.getPage());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Add-product map: copies the listing fields and numbers the attached image paths. This
     * builder adds no iat entry.
     */
    public static HashMap<String, Object> getAddProductClaims(BaseBean baseBean) {

        ProductDetails addProductClaimRequest = (ProductDetails) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", addProductClaimRequest.getUserId());
        jwtClaimHash.put("title", addProductClaimRequest.getTitle());
        jwtClaimHash.put("description", addProductClaimRequest.getDescription());
        jwtClaimHash.put("phone", addProductClaimRequest.getPhone());

        jwtClaimHash.put("price", addProductClaimRequest.getPrice());
        jwtClaimHash.put("currency", addProductClaimRequest.getCurrency());
        jwtClaimHash.put("longitude", addProductClaimRequest.getLongitude());
        jwtClaimHash.put("latitude", addProductClaimRequest.getLatitude());
        jwtClaimHash.put("product_address", addProductClaimRequest.getProductAddress());
        // The category id is sent under "category", and the filter type under "typeFilter" on the
        // next line.
        jwtClaimHash.put("category", addProductClaimRequest.getCategoryId());

        jwtClaimHash.put("typeFilter", addProductClaimRequest.getFilterType());
        ArrayList<String> imagePaths = addProductClaimRequest.getListAttachedImage();

        // Image keys start at 1: a list of two paths gives "image1" and "image2", and an empty
        // list adds no image key. Because size() is called, a null list throws
        // NullPointerException here.
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            jwtClaimHash.put("image" + (i + 1), path);
        }

        return jwtClaimHash;
    }

    /**
     * Edit-product map: the same keys as getAddProductClaims, plus dealId to pick the listing and
     * iat at the end.
     */
    public static HashMap<String, Object> getEditProductClaims(BaseBean baseBean) {
        ProductDetails productDetails = (ProductDetails) baseBean;
        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", productDetails.getUserId());
        jwtClaimHash.put("dealId", productDetails.getDealId());
        jwtClaimHash.put("title", productDetails.getTitle());
        jwtClaimHash.put("description", productDetails.getDescription());
        jwtClaimHash.put("phone", productDetails.getPhone());
        jwtClaimHash.put("price", productDetails.getPrice());
        jwtClaimHash.put("currency", productDetails.getCurrency());
        jwtClaimHash.put("longitude", productDetails.getLongitude());
        jwtClaimHash.put("latitude", productDetails.getLatitude());
        jwtClaimHash.put("product_address", productDetails.getProductAddress());
        jwtClaimHash.put("category", productDetails.getCategoryId());
        jwtClaimHash.put("typeFilter", productDetails.getFilterType());

        ArrayList<String> imagePaths = productDetails.getListAttachedImage();
        // Numbering restarts at image1 on every call, so the keys show only positions in the list
        // passed now.
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            jwtClaimHash.put("image" + (i + 1), path);
        }
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Favourite toggle for a product: "value" carries the bean's favoured flag, and the deal id is
     * sent under "favouredId".
     */
    public static HashMap<String, Object> getFavoriteProductClaims(BaseBean baseBean) {
        ProductDetails productDetails = (ProductDetails) baseBean;
        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", productDetails.getUserId());
        jwtClaimHash.put("value", productDetails.getIsFavoured());
        jwtClaimHash.put("favouredId", productDetails.getDealId());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Sends the same three keys as getFavoriteProductClaims, with the target read from getDealId,
     * plus the bean's longitude and latitude copied whether or not they are set.
     */
    public static HashMap<String, Object> getFavoriteUserClaims(BaseBean baseBean) {

        ProductDetails productDetailsRequest = (ProductDetails) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", productDetailsRequest.getUserId());
        jwtClaimHash.put("value", productDetailsRequest.getIsFavoured());
        jwtClaimHash.put("favouredId", productDetailsRequest.getDealId());
        jwtClaimHash.put("longitude", productDetailsRequest.getLongitude());
        jwtClaimHash.put("latitude", productDetailsRequest.getLatitude());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }


    /**
     * Swap-list page request for one deal, read from a DealList bean.
     */
    public static HashMap<String, Object> getSwapListClaims(BaseBean baseBean) {

        DealList dealListRequest = (DealList) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", dealListRequest.getUserId());
        jwtClaimHash.put("dealId", dealListRequest.getDealId());
        jwtClaimHash.put("page", dealListRequest.getPage());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Delete-product request, keyed only by userId and dealId.
     */
    public static HashMap<String, Object> getDeleteProductClaims(BaseBean baseBean) {

        ProductDetails productDetails = (ProductDetails) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", productDetails.getUserId());
        jwtClaimHash.put("dealId", productDetails.getDealId());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Names the image by imageId within the deal given by dealId, and also sends the bean's title.
     */
    public static HashMap<String, Object> getDeleteProdctImageClaims(BaseBean baseBean) {

        ProductDetails deleteImageRequest = (ProductDetails) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", deleteImageRequest.getUserId());
        jwtClaimHash.put("dealId", deleteImageRequest.getDealId());
        jwtClaimHash.put("imageId", deleteImageRequest.getImageId());
        jwtClaimHash.put("title", deleteImageRequest.getTitle());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Image-upload map for an existing product: userId and productId, then one entry per attached
     * path, keyed by getImageId(). This builder adds no iat entry.
     */
    public static HashMap<String, Object> getAddProductImageClaims(BaseBean baseBean) {

        ProductDetails productDetails = (ProductDetails) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", productDetails.getUserId());
        jwtClaimHash.put("productId", productDetails.getProductId());

        ArrayList<String> imagePaths = productDetails.getListAttachedImage();
        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);
            jwtClaimHash.put(productDetails.getImageId(), path);
        }

        return jwtClaimHash;
    }


    /**
     * User search: the keyword is copied as it is, null included, unlike getSearchProductClaims.
     */
    public static HashMap<String, Object> getSearchClaims(BaseBean baseBean) {

        UserList userListRequest = (UserList) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", userListRequest.getUserId());
        jwtClaimHash.put("keyword", userListRequest.getKeyword());
        jwtClaimHash.put("page", userListRequest.getPage());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }


    public static HashMap<String, Object> getSearchProductClaims(BaseBean baseBean) {

        MyProducts searchProductRequest = (MyProducts) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();

        jwtClaimHash.put("userId", searchProductRequest.getUserId());

        String keyWord = searchProductRequest.getKeyword();

        // A null keyword becomes the empty string, so the "keyword" key always holds a String.
        if (keyWord == null) {
            keyWord = "";
        }
        jwtClaimHash.put("keyword", keyWord);
        jwtClaimHash.put("page", searchProductRequest.getPage());
        jwtClaimHash.put("iat", System.currentTimeMillis());

        // The Location entries are added after iat. HashMap keeps no order, so this placement has
        // no effect on the result.
        Location location = searchProductRequest.getLocation();
        if (location != null) {
            jwtClaimHash.put("longitude", location.getLongitude());
            jwtClaimHash.put("latitude", location.getLatitude());
        }

        // Filters are copied whether or not they are set: extraCondition comes from getCondition,
        // and radius, min and max come from their own getters.
        jwtClaimHash.put("extraCondition", searchProductRequest.getCondition());
        jwtClaimHash.put("radius",searchProductRequest.getRadius());
        jwtClaimHash.put("min", searchProductRequest.getMin());
        jwtClaimHash.put("max", searchProductRequest.getMax());
        return jwtClaimHash;
    }


    /**
     * Other-user profile lookup: the viewer's id goes under "loginUserId" and the profile being
     * viewed under "userId". Here "userId" is therefore not the id of the current user.
     */
    public static HashMap<String, Object> getOtherUserInfoClaims(BaseBean baseBean) {

        RegistrationRequesResponse userDetails = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("loginUserId", userDetails.getUserId());
        jwtClaimHash.put("userId", userDetails.getOtherUserId());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Reviews page request, read from a Review bean.
     */
    public static HashMap<String, Object> getReviewsListClaims(BaseBean baseBean) {

        Review reviewRequest = (Review) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", reviewRequest.getUserId());
        jwtClaimHash.put("page", reviewRequest.getPage());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Post a review: the author under userId, the reviewed user (getOtherUserId) under toUserId,
     * and the text under "message".
     */
    public static HashMap<String, Object> getPostReviewClaims(BaseBean baseBean) {

        Review reviewRequest = (Review) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", reviewRequest.getUserId());
        jwtClaimHash.put("toUserId", reviewRequest.getOtherUserId());
        jwtClaimHash.put("message", reviewRequest.getReviewText());
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }


    /**
     * Profile edit uses camelCase keys (firstName, lastName, postNumber) and full
     * "longitude"/"latitude" keys. Phone comes from getContact, and a null post number is passed
     * through, unlike at registration.
     */
    public static HashMap<String, Object> getEditUserProfileClaims(BaseBean baseBean) {

        RegistrationRequesResponse editProfileRequest = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", editProfileRequest.getUserId());
        jwtClaimHash.put("firstName", editProfileRequest.getFirstName());
        jwtClaimHash.put("lastName", editProfileRequest.getLastName());
        jwtClaimHash.put("phone", editProfileRequest.getContact());
        jwtClaimHash.put("city", editProfileRequest.getCity());
        jwtClaimHash.put("postNumber", editProfileRequest.getPostnumber());
        jwtClaimHash.put("address", editProfileRequest.getAddress());

        jwtClaimHash.put("longitude", editProfileRequest.getLongitude());
        jwtClaimHash.put("latitude", editProfileRequest.getLatitude());
        jwtClaimHash.put("bankInfo", editProfileRequest.getBankInfo());

        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Profile-picture map: only userId and profileImage, with no iat entry.
     */
    public static HashMap<String, Object> getEditUserProfilePicClaims(BaseBean baseBean) {

        RegistrationRequesResponse editProfilePicRequest = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", editProfilePicRequest.getUserId());
        jwtClaimHash.put("profileImage", editProfilePicRequest.getProfilePhoto());
        return jwtClaimHash;
    }

    /**
     * Swap offer: getProductId holds comma-separated product ids, which are split and stored as a
     * String[] rather than a list.
     */
    public static HashMap<String, Object> getSyroDorClaims(BaseBean baseBean) {

        ProductDetails swapRequest = (ProductDetails) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", swapRequest.getUserId());
        jwtClaimHash.put("dealId", swapRequest.getDealId());

        // For example, "12,34" gives {"12", "34"}, and "12,34," gives the same two elements
        // because split drops trailing empty strings. Spaces are kept, so "12, 34" gives " 34". A
        // null productId throws NullPointerException.
        String[] productIdList = swapRequest.getProductId().split(",");
        jwtClaimHash.put("productIds", productIdList);
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Edit swap: names the swap by swapId instead of dealId, splits product ids the same way, and
     * adds coordinates only when a Location is present.
     */
    public static HashMap<String, Object> getEditSyroDorClaims(BaseBean baseBean) {

        SwapBidsInfo editSwapRequest = (SwapBidsInfo) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", editSwapRequest.getUserId());
        jwtClaimHash.put("swapId", editSwapRequest.getSwapId());
        String[] productIdList = editSwapRequest.getProductId().split(",");
        jwtClaimHash.put("productIds", productIdList);

        Location location = editSwapRequest.getLocation();

        if (location != null) {
            jwtClaimHash.put("longitude", location.getLongitude());
            jwtClaimHash.put("latitude", location.getLatitude());
        }

        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Messages list page: the bean's deal type goes under "type", next to userId and page.
     */
    public static HashMap<String, Object> getMessagesSwapBidListClaims(BaseBean baseBean) {

        DealList messagesRequest = (DealList) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", messagesRequest.getUserId());
        jwtClaimHash.put("page", messagesRequest.getPage());
        jwtClaimHash.put("type", messagesRequest.getDealType());
        jwtClaimHash.put("iat", System.currentTimeMillis());
        return jwtClaimHash;
    }

    /**
     * Delete-message request: room id and deal type come from the DealList bean.
     */
    public static HashMap<String, Object> getDeleteMessageClaims(BaseBean baseBean) {

        DealList deleteMessageRequest = (DealList) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", deleteMessageRequest.getUserId());
        jwtClaimHash.put("type", deleteMessageRequest.getDealType());
        jwtClaimHash.put("roomId", deleteMessageRequest.getRoomId());
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Chat-content page: which id is sent as "roomId" depends on the swap-or-bid type.
     */
    public static HashMap<String, Object> getChatContentListClaims(BaseBean baseBean) {

        SwapBidsInfo chatContentRequest = (SwapBidsInfo) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();

        jwtClaimHash.put("userId", chatContentRequest.getUserId());
        jwtClaimHash.put("page", chatContentRequest.getPage());

        String swapBidType = chatContentRequest.getSwapOrBidType();

        jwtClaimHash.put("type", swapBidType);

        // equalsIgnoreCase makes "swap", "Swap" and "SWAP" all pick getSwapId, and any other text
        // picks getBidId. A null type throws NullPointerException here.
        if (swapBidType.equalsIgnoreCase("swap")) {
            jwtClaimHash.put("roomId", chatContentRequest.getSwapId());
        } else {
            jwtClaimHash.put("roomId", chatContentRequest.getBidId());
        }

        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Swap chat header: userId and swapId, with coordinates only when a Location is present.
     */
    public static HashMap<String, Object> getChatHeaderSwapClaims(BaseBean baseBean) {

        SwapBidsInfo swapBidsInfoRequest = (SwapBidsInfo) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", swapBidsInfoRequest.getUserId());
        jwtClaimHash.put("swapId", swapBidsInfoRequest.getSwapId());

        Location location = swapBidsInfoRequest.getLocation();

        if (location != null) {
            jwtClaimHash.put("longitude", location.getLongitude());
            jwtClaimHash.put("latitude", location.getLatitude());
        }

        jwtClaimHash.put("iat", System.currentTimeMillis());


        return jwtClaimHash;
    }

    /**
     * Works like getOtherUserInfoClaims: the current user goes under loginUserId, and the chat
     * partner from getToId goes under userId.
     */
    public static HashMap<String, Object> getChatHeaderClaims(BaseBean baseBean) {

        SwapBidsInfo chatUserDetailsRequest = (SwapBidsInfo) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("loginUserId", chatUserDetailsRequest.getUserId());
        jwtClaimHash.put("userId", chatUserDetailsRequest.getToId());
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }

    /**
     * Bid chat header: dealId plus the bean's longitude and latitude, copied directly rather than
     * taken from an optional Location as getChatHeaderSwapClaims does.
     */
    public static HashMap<String, Object> getChatHeaderBidClaims(BaseBean baseBean) {

        ProductDetails productDetailsRequest = (ProductDetails) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", productDetailsRequest.getUserId());
        jwtClaimHash.put("dealId", productDetailsRequest.getDealId());
        jwtClaimHash.put("longitude", productDetailsRequest.getLongitude());
        jwtClaimHash.put("latitude", productDetailsRequest.getLatitude());
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }


    /**
     * Chat photo upload: the photo from getProductPhoto goes under "messagePhoto". This builder
     * adds no iat entry.
     */
    public static HashMap<String, Object> getUploadImageClaims(BaseBean baseBean) {

        SwapBidsInfo uploadImageRequest = (SwapBidsInfo) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", uploadImageRequest.getUserId());
        jwtClaimHash.put("messagePhoto", uploadImageRequest.getProductPhoto());

        return jwtClaimHash;
    }

    /**
     * Sends only userId and iat, read from a RegistrationRequesResponse.
     */
    public static HashMap<String, Object> getMessagesCountClaims(BaseBean baseBean) {

        RegistrationRequesResponse messagesCountRequest = (RegistrationRequesResponse) baseBean;

        HashMap<String, Object> jwtClaimHash = new HashMap<>();
        jwtClaimHash.put("userId", messagesCountRequest.getUserId());
        jwtClaimHash.put("iat", System.currentTimeMillis());

        return jwtClaimHash;
    }


}
