/*
 * Turns a server's JSON reply into data on a bean. getResponse picks a parser by the request URL
 * the bean carries, casts the bean to the subclass that parser expects, and returns the filled
 * bean. Every parser first copies the reply's MESSAGE field into the bean's status, and reads the
 * payload from DATA, LIST, USER_DETAIL or other keys only when that status equals SUCCESS in any
 * letter case; many parsers also copy a failure text into the error message. A malformed reply,
 * missing key, failed cast or bad count ends in getResponse's catch blocks, which mark the bean
 * with statusJsonCode -100 and an empty status. The unread-count parser writes its total into the
 * App singleton instead of the bean, and the Context argument is passed along but no parser reads
 * it.
 */
package com.syrodor.syrodor.http;

import android.content.Context;

import com.syrodor.syrodor.bean.BaseBean;
import com.syrodor.syrodor.bean.ChatMessage;
import com.syrodor.syrodor.bean.DealList;
import com.syrodor.syrodor.bean.DealPhotos;
import com.syrodor.syrodor.bean.MyProducts;
import com.syrodor.syrodor.bean.ProductDetails;
import com.syrodor.syrodor.bean.ProductPhoto;
import com.syrodor.syrodor.bean.RegistrationRequesResponse;
import com.syrodor.syrodor.bean.Review;
import com.syrodor.syrodor.bean.SwapBidsInfo;
import com.syrodor.syrodor.bean.SwapProductInfo;
import com.syrodor.syrodor.bean.UserList;
import com.syrodor.syrodor.common.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsers and keeps nothing between calls. The only state touched is the bean
 * passed in and, for the unread count, the App instance.
 */
public class HttpServiceResponse {

    /**
     * Entry point for a finished request. The bean is updated in place and the same instance comes
     * back, so callers should check statusJsonCode for -100 before trusting the status. Because
     * the parsers cast the bean, the caller must build the subclass that matches the URL. For
     * example, the swap list needs a DealList; any other subclass makes the cast throw, and the
     * generic catch then marks the bean -100.
     */
    public static BaseBean getResponse(Context context, BaseBean beanObject, String serviceResponse) {

        // A reply that is neither a JSON object nor a JSON array, such as an HTML error page or
        // plain text, is flagged -100 here. This branch does not touch the status message, so that
        // field keeps any earlier value.
        if(!isJSONValid(serviceResponse)) {
            beanObject.statusJsonCode = -100;
        } else {

            try {
                // Switching on a String compares with equals, so the bean's URL must match a case
                // exactly, including the order of its query parameters. A null URL throws a
                // NullPointerException, which lands in the generic catch below.
                switch (beanObject.getURL()) {
                    // Registration replies fill the RegistrationRequesResponse the caller sent
                    // with the new user's record.
                    case "http://api.tradeapp.example/?c=user&func=new_user":
                        beanObject = getResponseRegistration(context,(RegistrationRequesResponse)beanObject, serviceResponse);
                        break;


                    case "http://api.tradeapp.example/?c=user&func=new_user_fb":
                        beanObject = getResponseRegistrationFacebook(context,(RegistrationRequesResponse)beanObject, serviceResponse);
                        break;

                    // Login also expects a RegistrationRequesResponse, but its record sits under a
                    // different key than the sign-up replies; see getResponseLogin.
                    case "http://api.tradeapp.example/?c=user&func=login":
                        beanObject = getResponseLogin(context,(RegistrationRequesResponse)beanObject, serviceResponse);
                        break;

                    // The homepage listing and the deal favourites list share the marketplace
                    // parser, so both replies must carry the same LIST item shape.
                    case "http://api.tradeapp.example/?c=home&func=homepage_deal":
                    case "http://api.tradeapp.example/?c=deal&func=get_list_favour":
                        beanObject = getResponseMarketPlace(context,(MyProducts)beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=user&func=get_user_info":
                        beanObject = getResponseUserInfo(context,(RegistrationRequesResponse)beanObject, serviceResponse);
                        break;

                    // Creating and editing a deal return the same dealData shape, so one parser
                    // serves both and writes straight into the ProductDetails the caller sent.
                    case "http://api.tradeapp.example/?c=deal&func=new_deal":
                    case "http://api.tradeapp.example/?c=deal&func=edit_deal":
                        beanObject = getResponseAddProduct(context,(ProductDetails)beanObject, serviceResponse);
                        break;

                    // These endpoints only report success or failure
                    case "http://api.tradeapp.example/?c=user&func=update_token":
                    case "http://api.tradeapp.example/?c=user&func=forgot_password":
                    case "http://api.tradeapp.example/?c=deal&func=favour_deal":
                    case "http://api.tradeapp.example/?c=user&func=favour_user":
                    case "http://api.tradeapp.example/?c=user&func=edit_user":
                    case "http://api.tradeapp.example/?c=user&func=new_review":
                    case "http://api.tradeapp.example/?c=deal&func=delete_deal":
                    case "http://api.tradeapp.example/?c=message&func=del_chat":
                        // The parser takes a plain BaseBean, so no cast happens here and any bean
                        // subclass the caller built works.
                        beanObject = getResponseCheckSuccessFail(context,beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=user&func=get_list_review":
                        beanObject = getResponseReviewsList(context,(Review)beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=user&func=updateprofileimage":
                        beanObject = getResponseEditProfilePic(context,(RegistrationRequesResponse)beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=user&func=get_list_favour":
                        beanObject = getResponseFavoritesUser(context,(UserList)beanObject, serviceResponse);
                        break;

                    // Adding a deal image reuses ProductDetails and fills only the image id and
                    // path.
                    case "http://api.tradeapp.example/?c=deal&func=add_image":
                        beanObject = getResponseAddProductImage(context,(ProductDetails)beanObject, serviceResponse);
                        break;

                    // The caller's own deals use a separate parser because their items carry
                    // category and currency instead of seller details.
                    case "http://api.tradeapp.example/?c=deal&func=get_list_deal":
                        beanObject = getResponseMyProducts(context,(MyProducts)beanObject, serviceResponse);
                        break;

                    // The swap list and the bid list share one parser. Each LIST item is tagged
                    // bid or swap by the id key it holds, not by which endpoint was called.
                    case "http://api.tradeapp.example/?c=deal&func=get_list_swap":
                        beanObject = getResponseSwapList(context,(DealList)beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=deal&func=get_list_bid":
                        beanObject = getResponseSwapList(context,(DealList)beanObject, serviceResponse);
                        break;

                    // Proposing a swap and placing a bid each return only the new id, and both
                    // expect a ProductDetails.
                    case "http://api.tradeapp.example/?c=deal&func=new_swap":
                        beanObject = getResponseNewSyroDor(context,(ProductDetails)beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=deal&func=new_bid":
                        beanObject = getResponseNewBidDeal(context,(ProductDetails)beanObject, serviceResponse);
                        break;

                    // The unread count is stored app-wide; the returned bean gains only its
                    // status.
                    case "http://api.tradeapp.example/?c=message&func=count_unread":
                        beanObject = getResponseUnreadMessageCount(context,(RegistrationRequesResponse)beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=message&func=get_list_chat":
                        beanObject = getResponseMessagesSwapBidList(context,(DealList)beanObject, serviceResponse);
                        break;

                    // A single conversation fills a SwapBidsInfo with its messages and room ids.
                    case "http://api.tradeapp.example/?c=message&func=get_chat_content":
                        beanObject = getResponsChatContent(context,(SwapBidsInfo)beanObject, serviceResponse);
                        break;

                    // Reading and editing the products in a swap both return the LIST shape read
                    // by getResponsChatHeaderSwap.
                    case "http://api.tradeapp.example/?c=deal&func=get_product_in_swap":
                    case "http://api.tradeapp.example/?c=deal&func=edit_product_to_swap":
                        beanObject = getResponsChatHeaderSwap(context,(SwapBidsInfo)beanObject, serviceResponse);
                        break;

                    // Deal info for a bid chat header is read by getResponsChatHeaderBid. It takes
                    // photo paths under productPhoto and adds the seller's fields.
                    case "http://api.tradeapp.example/?c=deal&func=get_deal_info":
                        beanObject = getResponsChatHeaderBid(context,(ProductDetails)beanObject, serviceResponse);
                        break;

                    // The chat image upload also uses SwapBidsInfo and stores the returned path on
                    // it.
                    case "http://api.tradeapp.example/?c=deal&func=new_image_comment":
                        beanObject = getResponseUploadChatImage(context,(SwapBidsInfo)beanObject, serviceResponse);
                        break;

                    // The two search replies report their page total under COUNT rather than
                    // TOTAL.
                    case "http://api.tradeapp.example/?c=user&func=search_user":
                        beanObject = getResponseSearchUser(context,(UserList)beanObject, serviceResponse);
                        break;

                    case "http://api.tradeapp.example/?c=deal&func=search_deal":
                        beanObject = getResponseSearchProduct(context,(MyProducts)beanObject, serviceResponse);
                        break;

                    // An unknown URL falls through with the bean unchanged. No status or error is
                    // set, so a caller that checks only for SUCCESS sees whatever the bean held
                    // before.
                    default:
                        break;
                }

            } catch (JSONException e) {
                // A JSONException here means a key was missing or had the wrong type partway
                // through a parser. For single-record parsers, any fields set before the failing
                // key stay on the bean.
                e.printStackTrace();
                beanObject.statusJsonCode = -100;
                // The parsers set the status before reading the data, so a reply that breaks off
                // halfway must not keep its SUCCESS.
                beanObject.setStatusMsg("");
            } catch (Exception e) {
                // The generic catch covers other failures: a ClassCastException when the bean
                // subclass does not match the URL, a NumberFormatException from Integer.parseInt
                // on a count, and a NullPointerException from a null URL. All of them are reported
                // the same way as bad JSON.
                e.printStackTrace();
                beanObject.statusJsonCode = -100;
                beanObject.setStatusMsg("");
            }
        }
        // Every parser returns the bean it was given, so this is the caller's own object, now
        // filled or marked -100.
        return beanObject;
    }

    /**
     * Only checks whether the whole text is JSON; the parsed result is thrown away, so each
     * accepted reply is parsed again by its parser. A reply that is a top-level array passes this
     * check but then fails new JSONObject in every parser, so it still ends as -100.
     */
    private static boolean isJSONValid(String test) {
        try {
            // The object form is tried first because every parser in this class reads an object.
            new JSONObject(test);
        } catch(JSONException ex1) {
            // Try to convert into a JSON array if it fails.
            try {
                new JSONArray(test);
            } catch(JSONException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the sign-up reply. On SUCCESS the user record sits under DATA. Every field there
     * except phone is required, because getString throws on a missing key and the whole reply is
     * then treated as invalid.
     */
    private static BaseBean getResponseRegistration(Context context, RegistrationRequesResponse beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        // getString throws if MESSAGE is missing, so a valid JSON reply without it ends as -100
        // before any field is set.
        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        // The comparison ignores case, so success and Success also count as success. Any other
        // text goes to the error branch.
        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonData = jsonObject.getJSONObject("DATA");

            beanObject.setEmail(jsonData.getString("email"));
            beanObject.setFirstName(jsonData.getString("firstName"));
            beanObject.setLastName(jsonData.getString("lastName"));
            beanObject.setCity(jsonData.getString("city"));
            beanObject.setAddress(jsonData.getString("address"));
            beanObject.setPostnumber(jsonData.getString("postNumber"));
            beanObject.setLatitude(jsonData.getString("lat"));
            beanObject.setLongitude(jsonData.getString("long"));
            beanObject.setUserId(jsonData.getString("userId"));
            beanObject.setProfilePhoto(jsonData.getString("profilePhoto"));
            beanObject.setBankInfo(jsonData.getString("bankInfo"));
            // phone is optional. The has() guard means a record without it leaves the contact
            // field as it was instead of failing the parse.
            if(jsonData.has("phone")) {
                beanObject.setContact(jsonData.getString("phone"));
            }
        } else
            beanObject.setErrorMsg(jsonObject.getString("DATA"));
        return beanObject;
    }

    /**
     * Mirrors getResponseRegistration for the second sign-up route, with the same keys under DATA.
     * Here the optional phone is read before bankInfo, so if bankInfo is missing the contact is
     * already written when the parse fails.
     */
    private static BaseBean getResponseRegistrationFacebook(Context context, RegistrationRequesResponse beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonData = jsonObject.getJSONObject("DATA");

            beanObject.setEmail(jsonData.getString("email"));
            beanObject.setFirstName(jsonData.getString("firstName"));
            beanObject.setLastName(jsonData.getString("lastName"));
            beanObject.setCity(jsonData.getString("city"));
            beanObject.setAddress(jsonData.getString("address"));
            beanObject.setPostnumber(jsonData.getString("postNumber"));
            beanObject.setLatitude(jsonData.getString("lat"));
            beanObject.setLongitude(jsonData.getString("long"));
            beanObject.setUserId(jsonData.getString("userId"));
            beanObject.setProfilePhoto(jsonData.getString("profilePhoto"));
            if(jsonData.has("phone")) {
                beanObject.setContact(jsonData.getString("phone"));
            }
            beanObject.setBankInfo(jsonData.getString("bankInfo"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("DATA"));
        return beanObject;
    }

    /**
     * Parses the login reply. The user sits under USER_DETAIL rather than DATA, and this is the
     * only user parser in this class that also reads currency.
     */
    private static BaseBean getResponseLogin(Context context, RegistrationRequesResponse beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            // USER_DETAIL must be a JSON object. Anything else makes getJSONObject throw, and the
            // login is reported as -100 despite the SUCCESS text.
            JSONObject jsonUserDetails = jsonObject.getJSONObject("USER_DETAIL");
            beanObject.setEmail(jsonUserDetails.getString("email"));
            beanObject.setFirstName(jsonUserDetails.getString("firstName"));
            beanObject.setLastName(jsonUserDetails.getString("lastName"));
            beanObject.setCity(jsonUserDetails.getString("city"));
            beanObject.setAddress(jsonUserDetails.getString("address"));
            beanObject.setPostnumber(jsonUserDetails.getString("postNumber"));
            beanObject.setLatitude(jsonUserDetails.getString("lat"));
            beanObject.setLongitude(jsonUserDetails.getString("long"));
            beanObject.setUserId(jsonUserDetails.getString("userId"));
            beanObject.setProfilePhoto(jsonUserDetails.getString("profilePhoto"));
            beanObject.setBankInfo(jsonUserDetails.getString("bankInfo"));
            beanObject.setCurrency(jsonUserDetails.getString("currency"));
            if(jsonUserDetails.has("phone")) {
                beanObject.setContact(jsonUserDetails.getString("phone"));
            }
        } else
            beanObject.setErrorMsg(jsonObject.getString("MESSAGE"));
        return beanObject;
    }

    /**
     * Parses another user's profile. The shape matches login's USER_DETAIL, but it adds
     * isFavoured, kept as a string, and reads neither currency nor phone.
     */
    private static BaseBean getResponseUserInfo(Context context, RegistrationRequesResponse beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonUserDetails = jsonObject.getJSONObject("USER_DETAIL");

            beanObject.setEmail(jsonUserDetails.getString("email"));
            beanObject.setFirstName(jsonUserDetails.getString("firstName"));
            beanObject.setLastName(jsonUserDetails.getString("lastName"));
            beanObject.setCity(jsonUserDetails.getString("city"));
            beanObject.setAddress(jsonUserDetails.getString("address"));
            beanObject.setPostnumber(jsonUserDetails.getString("postNumber"));
            beanObject.setLatitude(jsonUserDetails.getString("lat"));
            beanObject.setLongitude(jsonUserDetails.getString("long"));
            beanObject.setUserId(jsonUserDetails.getString("userId"));
            beanObject.setProfilePhoto(jsonUserDetails.getString("profilePhoto"));
            beanObject.setBankInfo(jsonUserDetails.getString("bankInfo"));
            beanObject.setIsFavoured(jsonUserDetails.getString("isFavoured"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("MESSAGE"));
        return beanObject;
    }

    /**
     * Builds one page of deal cards for the homepage and favourites lists. Each LIST item becomes
     * a new ProductDetails with the deal, its seller's name, address and photo, and its photo
     * list. The page replaces the bean's product list and TOTAL is stored as text; an empty LIST
     * gives an empty product list.
     */
    private static BaseBean getResponseMarketPlace(Context context, MyProducts beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            // The list is built locally and set only at the end, so a parse failure on any item
            // leaves the bean's previous list untouched.
            List<ProductDetails> listProduct = new ArrayList<>();
            JSONArray jsonProductList = jsonObject.getJSONArray("LIST");

            // Items are appended in the order the server sent them, so the product list keeps the
            // reply's ordering.
            for (int i = 0; i < jsonProductList.length(); i++) {
                JSONObject jsonProduct = jsonProductList.getJSONObject(i);
                ProductDetails productDetails = new ProductDetails();
                productDetails.setDealId(jsonProduct.getString("dealId"));
                productDetails.setProductId(jsonProduct.getString("productId"));
                productDetails.setLatitude(jsonProduct.getString("latitude"));
                productDetails.setLongitude(jsonProduct.getString("longitude"));
                productDetails.setProductAddress(jsonProduct.getString("product_address"));
                productDetails.setUserId(jsonProduct.getString("userId"));
                productDetails.setTitle(jsonProduct.getString("title"));
                productDetails.setDescription(jsonProduct.getString("description"));
                if(jsonProduct.has("phone")) {
                    productDetails.setPhone(jsonProduct.getString("phone"));
                }
                productDetails.setPrice(jsonProduct.getString("price"));
                productDetails.setTimeDiff(jsonProduct.getString("timeDiff"));
                productDetails.setIsFavoured(jsonProduct.getString("isFavoured"));
                // swapCount and bidCount are fetched as strings and parsed with Integer.parseInt,
                // so "4" gives 4. A non-numeric value throws NumberFormatException, which
                // getResponse's generic catch turns into -100.
                productDetails.setSwapCount(Integer.parseInt(jsonProduct.getString("swapCount")));
                productDetails.setBidCount(Integer.parseInt(jsonProduct.getString("bidCount")));
                productDetails.setFirstName(jsonProduct.getString("firstName"));
                productDetails.setLastName(jsonProduct.getString("lastName"));
                productDetails.setCity(jsonProduct.getString("city"));
                productDetails.setAddress(jsonProduct.getString("address"));
                productDetails.setPostNumber(jsonProduct.getString("postNumber"));
                productDetails.setUserPhoto(jsonProduct.getString("userPhoto"));
                productDetails.setSmallUserPhoto(jsonProduct.getString("smallUserPhoto"));
                productDetails.setIsSwap(jsonProduct.getString("isSwap"));
                productDetails.setIsBuy(jsonProduct.getString("isBuy"));

                // Each photo entry needs both dealPhoto and imageId, and photos keep the order
                // sent.
                JSONArray jsonDealPhotosArray = jsonProduct.getJSONArray("dealPhotos");
                ArrayList<DealPhotos> listDealPhotos = new ArrayList<>();
                for(int j = 0; j < jsonDealPhotosArray.length(); j++) {
                    JSONObject jsonDealPhoto = jsonDealPhotosArray.getJSONObject(j);
                    DealPhotos dealPhoto = new DealPhotos();
                    dealPhoto.setDealPhoto(jsonDealPhoto.getString("dealPhoto"));
                    dealPhoto.setImageId(jsonDealPhoto.getString("imageId"));
                    listDealPhotos.add(dealPhoto);
                }
                productDetails.setListDealPhotos(listDealPhotos);
                // distance and isDistance are read with getInt, unlike the string counts above;
                // org.json coerces a numeric string, so "12" reads as 12.
                productDetails.setDistance(jsonProduct.getInt("distance"));
                productDetails.setIsDistance(jsonProduct.getInt("isDistance"));
                listProduct.add(productDetails);
            }

            beanObject.setProductList(listProduct);
            beanObject.setTotalPage(jsonObject.getString("TOTAL"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("MESSAGE"));
        return beanObject;
    }

    /**
     * Parses the current user's own deals. Items share the marketplace card fields but add
     * categoryId and currency, and they omit the seller's name, address and photos.
     */
    private static BaseBean getResponseMyProducts(Context context, MyProducts beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            List<ProductDetails> listProduct = new ArrayList<>();
            JSONArray jsonProductList = jsonObject.getJSONArray("LIST");

            for (int i = 0; i < jsonProductList.length(); i++) {
                JSONObject jsonProduct = jsonProductList.getJSONObject(i);
                ProductDetails productDetails = new ProductDetails();
                productDetails.setCategoryId(jsonProduct.getString("categoryId"));
                productDetails.setCurrency(jsonProduct.getString("currency"));
                // The address key differs from the marketplace reply: product_location here versus
                // product_address there, both stored through setProductAddress.
                productDetails.setProductAddress(jsonProduct.getString("product_location"));
                productDetails.setDealId(jsonProduct.getString("dealId"));
                productDetails.setProductId(jsonProduct.getString("productId"));
                productDetails.setLatitude(jsonProduct.getString("latitude"));
                productDetails.setLongitude(jsonProduct.getString("longitude"));
                productDetails.setUserId(jsonProduct.getString("userId"));
                productDetails.setTitle(jsonProduct.getString("title"));
                productDetails.setDescription(jsonProduct.getString("description"));
                if(jsonProduct.has("phone")) {
                    productDetails.setPhone(jsonProduct.getString("phone"));
                }
                productDetails.setPrice(jsonProduct.getString("price"));
                productDetails.setTimeDiff(jsonProduct.getString("timeDiff"));
                productDetails.setSwapCount(Integer.parseInt(jsonProduct.getString("swapCount")));
                productDetails.setBidCount(Integer.parseInt(jsonProduct.getString("bidCount")));
                productDetails.setIsSwap(jsonProduct.getString("isSwap"));
                productDetails.setIsBuy(jsonProduct.getString("isBuy"));

                JSONArray jsonDealPhotosArray = jsonProduct.getJSONArray("dealPhotos");
                ArrayList<DealPhotos> listDealPhotos = new ArrayList<>();
                for(int j = 0; j < jsonDealPhotosArray.length(); j++) {
                    JSONObject jsonDealPhoto = jsonDealPhotosArray.getJSONObject(j);
                    DealPhotos dealPhoto = new DealPhotos();
                    dealPhoto.setDealPhoto(jsonDealPhoto.getString("dealPhoto"));
                    dealPhoto.setImageId(jsonDealPhoto.getString("imageId"));
                    listDealPhotos.add(dealPhoto);
                }
                productDetails.setListDealPhotos(listDealPhotos);
                productDetails.setDistance(jsonProduct.getInt("distance"));
                productDetails.setIsDistance(jsonProduct.getInt("isDistance"));
                listProduct.add(productDetails);
            }

            // As in the marketplace parser, the list replaces the bean's list only after every
            // item has parsed, and TOTAL is kept as text.
            beanObject.setProductList(listProduct);
            beanObject.setTotalPage(jsonObject.getString("TOTAL"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("MESSAGE"));
        return beanObject;
    }

    /**
     * Shared parser for action endpoints whose reply carries no payload. Only MESSAGE is read, and
     * any extra keys in the reply are ignored.
     */
    private static BaseBean getResponseCheckSuccessFail(Context context, BaseBean beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        // On anything other than SUCCESS, the status text itself becomes the error message.
        if(!statusMsg.equalsIgnoreCase("SUCCESS")) {
            beanObject.setErrorMsg(statusMsg);
        }
        return beanObject;
    }

    /**
     * Parses the saved deal after a create or edit and copies it into the caller's ProductDetails.
     * Deal fields come from DATA.dealData, with coordinates under the short keys lat and long.
     * Each photo's path is under productPhoto rather than dealPhoto as in the list replies.
     */
    private static BaseBean getResponseAddProduct(Context context, ProductDetails beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonProductData = jsonObject.getJSONObject("DATA");
            JSONObject jsonProduct = jsonProductData.getJSONObject("dealData");
            beanObject.setDealId(jsonProduct.getString("dealId"));
            beanObject.setProductId(jsonProduct.getString("productId"));
            beanObject.setProductAddress(jsonProduct.getString("product_address"));
            beanObject.setLongitude(jsonProduct.getString("long"));
            beanObject.setLatitude(jsonProduct.getString("lat"));
            beanObject.setTitle(jsonProduct.getString("title"));
            beanObject.setDescription(jsonProduct.getString("description"));
            if(jsonProduct.has("phone")) {
                beanObject.setPhone(jsonProduct.getString("phone"));
            }
            beanObject.setPrice(jsonProduct.getString("price"));
            beanObject.setTimeDiff(jsonProduct.getString("timeDiff"));
            beanObject.setSwapCount(Integer.parseInt(jsonProduct.getString("swapCount")));
            beanObject.setBidCount(Integer.parseInt(jsonProduct.getString("bidCount")));
            beanObject.setIsSwap(jsonProduct.getString("isSwap"));
            beanObject.setIsBuy(jsonProduct.getString("isBuy"));

            // The photo array is read from DATA, as a sibling of dealData, not from inside it.
            JSONArray jsonDealPhotosArray = jsonProductData.getJSONArray("dealPhotos");
            ArrayList<DealPhotos> listDealPhotos = new ArrayList<>();
            for(int j = 0; j < jsonDealPhotosArray.length(); j++) {
                JSONObject jsonDealPhoto = jsonDealPhotosArray.getJSONObject(j);
                DealPhotos dealPhoto = new DealPhotos();
                dealPhoto.setDealPhoto(jsonDealPhoto.getString("productPhoto"));
                dealPhoto.setImageId(jsonDealPhoto.getString("imageId"));
                listDealPhotos.add(dealPhoto);
            }
            beanObject.setListDealPhotos(listDealPhotos);
        } else
            beanObject.setErrorMsg(jsonObject.getString("MESSAGE"));
        return beanObject;
    }

    /**
     * Parses an image upload for a deal. Only the first element of the DATA array is read, giving
     * the new image id and path, and any further elements are ignored. An empty array makes
     * getJSONObject(0) throw, and the upload is reported as -100.
     */
    private static BaseBean getResponseAddProductImage(Context context, ProductDetails beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONArray jsonDealPhotosArray = jsonObject.getJSONArray("DATA");
            JSONObject jsonDealPhoto = jsonDealPhotosArray.getJSONObject(0);
            beanObject.setImageId(jsonDealPhoto.getString("imageId"));
            beanObject.setImagePath(jsonDealPhoto.getString("productPhoto"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("MESSAGE"));
        return beanObject;
    }

    /**
     * Parses a page of swap or bid conversations for a deal. Each LIST item becomes a SwapBidsInfo
     * with the other user's details, latest message and seen status. An item with bidId becomes a
     * bid with its deal id; otherwise an item with swapId becomes a swap with the offered
     * products. An item with both keys is treated as a bid, and one with neither is kept with no
     * type set.
     */
    private static BaseBean getResponseSwapList(Context context, DealList beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            // The list is built locally and set only after the loop, so a failure on any item
            // keeps the bean's previous list.
            List<SwapBidsInfo> listDeal = new ArrayList<>();
            // LIST must be present on success, even if empty; a missing LIST throws and the page
            // is reported as -100.
            JSONArray jsonListArray = jsonObject.getJSONArray("LIST");

            for (int i = 0; i < jsonListArray.length(); i++) {
                JSONObject jsonObjInfo = jsonListArray.getJSONObject(i);
                SwapBidsInfo swapInfo = new SwapBidsInfo();
                swapInfo.setUserId(jsonObjInfo.getString("userId"));
                swapInfo.setTimeDiff(jsonObjInfo.getString("timeDiff"));
                swapInfo.setFirstName(jsonObjInfo.getString("firstName"));
                swapInfo.setLastName(jsonObjInfo.getString("lastName"));
                swapInfo.setCity(jsonObjInfo.getString("city"));
                swapInfo.setAddress(jsonObjInfo.getString("address"));
                swapInfo.setPostNumber(jsonObjInfo.getString("postNumber"));
                swapInfo.setUserPhoto(jsonObjInfo.getString("userPhoto"));
                swapInfo.setSmallUserPhoto(jsonObjInfo.getString("smallUserPhoto"));
                swapInfo.setLatestMessage(jsonObjInfo.getString("latest_message"));
                swapInfo.setSeenStatus(jsonObjInfo.getString("seenStatus"));
                if(jsonObjInfo.has("bidId")) {
                    swapInfo.setBidId(jsonObjInfo.getString("bidId"));
                    // For a bid, the deal id is read inside this branch; the swap branch reads no
                    // dealId.
                    swapInfo.setDealId(jsonObjInfo.getString("dealId"));
                    swapInfo.setSwapOrBidType("bid");

                } else if(jsonObjInfo.has("swapId")) {
                    swapInfo.setSwapId(jsonObjInfo.getString("swapId"));
                    swapInfo.setSwapOrBidType("swap");

                    // A swap can offer several products, and each becomes a ProductPhoto holding
                    // the product id and its own photo list, in the order sent. For example, two
                    // products with three photos and one photo give two ProductPhoto entries
                    // holding 3 and 1 photos.
                    List<ProductPhoto> listProudctPhotoDetails =  new ArrayList<>();
                    JSONArray jsonProductArray = jsonObjInfo.getJSONArray("product");
                    for(int j=0;j<jsonProductArray.length();j++) {
                        JSONObject jsonProduct = jsonProductArray.getJSONObject(j);
                        String productId = jsonProduct.getString("productId");
                        JSONArray jsonPhotoArray = jsonProduct.getJSONArray("productPhotos");
                        ArrayList<DealPhotos> listDealPhotos = new ArrayList<>();
                        for(int k=0;k<jsonPhotoArray.length();k++) {
                            DealPhotos dealPhoto = new DealPhotos();
                            JSONObject jsonPhoto = jsonPhotoArray.getJSONObject(k);
                            dealPhoto.setImageId(jsonPhoto.getString("imageId"));
                            dealPhoto.setDealPhoto(jsonPhoto.getString("productPhoto"));
                            listDealPhotos.add(dealPhoto);
                        }
                        ProductPhoto productPhoto = new ProductPhoto();
                        productPhoto.setProudctId(productId);
                        productPhoto.setListDealPhotos(listDealPhotos);
                        listProudctPhotoDetails.add(productPhoto);
                    }
                    swapInfo.setListProudctPhotoDetails(listProudctPhotoDetails);
                }
                // Every item is added, whether or not it was tagged.
                listDeal.add(swapInfo);
            }

            beanObject.setListDeal(listDeal);
            beanObject.setTotalPage(jsonObject.getString("TOTAL"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("LIST"));
        return beanObject;
    }

    /**
     * Parses the users the current user has favoured. Each LIST item becomes a
     * RegistrationRequesResponse with profile data, both photo sizes, a product count and distance
     * fields, and TOTAL becomes the page total. On failure the error text comes from DATA.
     */
    private static BaseBean getResponseFavoritesUser(Context context, UserList beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONArray jsonArrayUsers = jsonObject.getJSONArray("LIST");
            List<RegistrationRequesResponse> listUsers = new ArrayList<>();
            for(int i=0;i<jsonArrayUsers.length();i++) {
                JSONObject jsonData = jsonArrayUsers.getJSONObject(i);
                RegistrationRequesResponse userDetail = new RegistrationRequesResponse();

                userDetail.setEmail(jsonData.getString("email"));
                userDetail.setFirstName(jsonData.getString("firstName"));
                userDetail.setLastName(jsonData.getString("lastName"));
                userDetail.setCity(jsonData.getString("city"));
                userDetail.setAddress(jsonData.getString("address"));
                userDetail.setPostnumber(jsonData.getString("postNumber"));
                userDetail.setLatitude(jsonData.getString("lat"));
                userDetail.setLongitude(jsonData.getString("long"));
                userDetail.setUserId(jsonData.getString("userId"));
                userDetail.setProfilePhoto(jsonData.getString("profilePhoto"));
                userDetail.setSmallProfilePhoto(jsonData.getString("profilePhotoSmall"));
                userDetail.setProductCount(jsonData.getString("productCount"));
                // isDistance and distance use getInt, while productCount above stays a string.
                userDetail.setIsDistance(jsonData.getInt("isDistance"));
                userDetail.setDistance(jsonData.getInt("distance"));
                listUsers.add(userDetail);
            }
            beanObject.setListUsers(listUsers);
            beanObject.setTotalPage(jsonObject.getString("TOTAL"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("DATA"));
        return beanObject;
    }

    /**
     * Parses a page of reviews about a user. Unlike the other list parsers, the items and their
     * count sit inside a DATA object under the lower-case keys list and count. Each review is held
     * in a RegistrationRequesResponse for its author, with the review text and its timeDiff; email
     * is not read.
     */
    private static BaseBean getResponseReviewsList(Context context, Review beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonObjData = jsonObject.getJSONObject("DATA");
            JSONArray jsonArrayReviews = jsonObjData.getJSONArray("list");
            List<RegistrationRequesResponse> listReviews = new ArrayList<>();
            for(int i=0;i<jsonArrayReviews.length();i++) {
                JSONObject jsonData = jsonArrayReviews.getJSONObject(i);
                RegistrationRequesResponse userDetail = new RegistrationRequesResponse();

                userDetail.setFirstName(jsonData.getString("firstName"));
                userDetail.setLastName(jsonData.getString("lastName"));
                userDetail.setCity(jsonData.getString("city"));
                userDetail.setAddress(jsonData.getString("address"));
                userDetail.setPostnumber(jsonData.getString("postNumber"));
                userDetail.setLatitude(jsonData.getString("lat"));
                userDetail.setLongitude(jsonData.getString("long"));
                userDetail.setUserId(jsonData.getString("userId"));
                userDetail.setProfilePhoto(jsonData.getString("profilePhoto"));
                userDetail.setSmallProfilePhoto(jsonData.getString("profilePhotoSmall"));
                userDetail.setReview(jsonData.getString("review"));
                userDetail.setTimeDiff(jsonData.getString("timeDiff"));
                listReviews.add(userDetail);
            }
            beanObject.setListReviews(listReviews);
            // count is read from the DATA object, not from the top level, and becomes the bean's
            // page total.
            beanObject.setTotalPage(jsonObjData.getString("count"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("DATA"));
        return beanObject;
    }

    /**
     * Parses the reply to a profile photo upload and keeps only the new profilePhoto from
     * USER_DETAIL; other user fields on the bean are left as they were. On failure, USER_DETAIL is
     * read as the error text.
     */
    private static BaseBean getResponseEditProfilePic(Context context, RegistrationRequesResponse beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonData = jsonObject.getJSONObject("USER_DETAIL");
            beanObject.setProfilePhoto(jsonData.getString("profilePhoto"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("USER_DETAIL"));
        return beanObject;
    }

    /**
     * Parses the reply to proposing a swap and stores only the new swapId from DATA. No error
     * message is set on failure, so callers see just the status text.
     */
    private static BaseBean getResponseNewSyroDor(Context context, ProductDetails beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonData = jsonObject.getJSONObject("DATA");
            beanObject.setSwapId(jsonData.getString("swapId"));
        }
        return beanObject;
    }
    /**
     * Parses the reply to placing a bid and stores only the new bidId from DATA. As with the swap
     * proposal, no error message is set on failure.
     */
    private static BaseBean getResponseNewBidDeal(Context context, ProductDetails beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonData = jsonObject.getJSONObject("DATA");
            beanObject.setBidId(jsonData.getString("bidId"));
        }
        return beanObject;
    }


    /**
     * Parses the chat list. Items come from a DATA array rather than LIST, with TOTAL as the page
     * total. Each SwapBidsInfo gets both parties' ids, each side's seen flag and a product photo
     * in two sizes, and bid or swap tagging follows the bidId-first rule of getResponseSwapList.
     * On failure only the status is set.
     */
    private static BaseBean getResponseMessagesSwapBidList(Context context, DealList beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            List<SwapBidsInfo> listDeal = new ArrayList<>();
            JSONArray jsonListArray = jsonObject.getJSONArray("DATA");

            for (int i = 0; i < jsonListArray.length(); i++) {
                JSONObject jsonObjInfo = jsonListArray.getJSONObject(i);
                SwapBidsInfo swapInfo = new SwapBidsInfo();
                swapInfo.setFirstName(jsonObjInfo.getString("firstName"));
                swapInfo.setLastName(jsonObjInfo.getString("lastName"));
                swapInfo.setUserPhoto(jsonObjInfo.getString("userPhoto"));
                swapInfo.setSmallUserPhoto(jsonObjInfo.getString("userPhotoSmall"));
                swapInfo.setLatestMessage(jsonObjInfo.getString("latestMsg"));
                // time is kept as the server's string here, while getResponsChatContent reads
                // message times as a long.
                swapInfo.setTime(jsonObjInfo.getString("time"));
                swapInfo.setRoomOwnerSeen(jsonObjInfo.getString("roomOwnerSeen"));
                swapInfo.setDealOwnerSeen(jsonObjInfo.getString("dealOwnerSeen"));
                swapInfo.setSeenStatus(jsonObjInfo.getString("seenStatus"));

                // dealId, fromId and toId are read for both kinds of item here, unlike
                // getResponseSwapList, where only bids read dealId.
                swapInfo.setDealId(jsonObjInfo.getString("dealId"));
                swapInfo.setFromId(jsonObjInfo.getString("fromId"));
                swapInfo.setToId(jsonObjInfo.getString("toId"));

                if(jsonObjInfo.has("bidId")) {
                    swapInfo.setBidId(jsonObjInfo.getString("bidId"));
                    swapInfo.setSwapOrBidType("bid");
                } else if(jsonObjInfo.has("swapId")) {
                    swapInfo.setSwapId(jsonObjInfo.getString("swapId"));
                    swapInfo.setSwapOrBidType("swap");
                }
                swapInfo.setProductPhoto(jsonObjInfo.getString("productPhoto"));
                swapInfo.setProductPhotoSmall(jsonObjInfo.getString("productPhotoSmall"));
                listDeal.add(swapInfo);
            }

            beanObject.setListDeal(listDeal);
            beanObject.setTotalPage(jsonObject.getString("TOTAL"));
        }
        return beanObject;
    }

    /**
     * Parses one conversation. The messages and the room data sit in a DATA object, and each
     * message keeps its sender, receiver, text, type and time. The room's swapId, bidId, dealId
     * and both owner ids are all required keys, so a reply lacking any of them ends as -100.
     */
    private static BaseBean getResponsChatContent(Context context, SwapBidsInfo beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonDataObject = jsonObject.getJSONObject("DATA");
            JSONArray jsonChatArray = jsonDataObject.getJSONArray("messages");
            List<ChatMessage> listChat = new ArrayList<>();

            for(int i=0;i<jsonChatArray.length();i++) {
                JSONObject jsonChatObj = jsonChatArray.getJSONObject(i);
                ChatMessage chat = new ChatMessage();
                chat.setFromId(jsonChatObj.getString("fromId"));
                chat.setToId(jsonChatObj.getString("toId"));
                chat.setMsg(jsonChatObj.getString("msg"));
                chat.setMsgType(jsonChatObj.getString("msgType"));
                // getLong lets the timestamp go beyond int range, and a numeric string is coerced
                // as well.
                chat.setTime(jsonChatObj.getLong("time"));
                listChat.add(chat);
            }
            beanObject.setListChat(listChat);

            beanObject.setSwapId(jsonDataObject.getString("swapId"));
            beanObject.setBidId(jsonDataObject.getString("bidId"));
            beanObject.setDealId(jsonDataObject.getString("dealId"));
            beanObject.setRoomOwnerId(jsonDataObject.getString("roomOwnerId"));
            beanObject.setDealOwnerId(jsonDataObject.getString("dealOwnerId"));
            // The page total here comes from the lower-case total key inside DATA.
            beanObject.setTotalPage(jsonDataObject.getString("total"));
        }
        return beanObject;
    }

    /**
     * Parses the products attached to a swap, both when they are loaded and after they are edited.
     * Each LIST item becomes a SwapProductInfo with coordinates under lat and long, integer
     * distance fields and its own photo list. The result replaces the bean's swap details, and on
     * failure only the status is set.
     */
    private static BaseBean getResponsChatHeaderSwap(Context context, SwapBidsInfo beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            List<SwapProductInfo> listSwapDetails = new ArrayList<>();
            // No seller name or counts are read for these products, only the deal, owner, price
            // and photo fields.
            JSONArray jsonSwapList = jsonObject.getJSONArray("LIST");
            for(int j=0;j<jsonSwapList.length();j++) {
                JSONObject jsonProduct = jsonSwapList.getJSONObject(j);
                SwapProductInfo swapProduct = new SwapProductInfo();
                swapProduct.setProductId(jsonProduct.getString("productId"));
                swapProduct.setUserId(jsonProduct.getString("userId"));
                swapProduct.setDealId(jsonProduct.getString("dealId"));
                swapProduct.setLongitude(jsonProduct.getString("long"));
                swapProduct.setLatitude(jsonProduct.getString("lat"));
                swapProduct.setTitle(jsonProduct.getString("title"));
                swapProduct.setDescription(jsonProduct.getString("description"));
                swapProduct.setPrice(jsonProduct.getString("price"));
                swapProduct.setIsDistance(jsonProduct.getInt("isDistance"));
                swapProduct.setDistance(jsonProduct.getInt("distance"));

                JSONArray jsonPhotoArray = jsonProduct.getJSONArray("productPhotos");
                ArrayList<DealPhotos> listDealPhotos = new ArrayList<>();
                for(int k=0;k<jsonPhotoArray.length();k++) {
                    DealPhotos dealPhoto = new DealPhotos();
                    JSONObject jsonPhoto = jsonPhotoArray.getJSONObject(k);

                    dealPhoto.setImageId(jsonPhoto.getString("imageId"));
                    dealPhoto.setDealPhoto(jsonPhoto.getString("productPhoto"));
                    listDealPhotos.add(dealPhoto);
                }
                swapProduct.setListDealPhotos(listDealPhotos);

                listSwapDetails.add(swapProduct);
            }
            beanObject.setListSwapDetails(listSwapDetails);
        }
        return beanObject;
    }

    /**
     * Parses a single deal for a bid chat header into the caller's ProductDetails. Deal and seller
     * fields come from DATA.dealData, photos come from the sibling DATA.dealPhotos with
     * productPhoto as the path key, and phone stays optional. On failure only the status is set.
     */
    private static BaseBean getResponsChatHeaderBid(Context context, ProductDetails productDetails, String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        productDetails.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONObject jsonDataObject = jsonObject.getJSONObject("DATA");
            // dealData and dealPhotos are siblings inside DATA, so both lookups start from
            // jsonDataObject.
            JSONObject jsonDealDataObject = jsonDataObject.getJSONObject("dealData");

            productDetails.setDealId(jsonDealDataObject.getString("dealId"));
            productDetails.setLatitude(jsonDealDataObject.getString("lat"));
            productDetails.setLongitude(jsonDealDataObject.getString("long"));
            productDetails.setProductAddress(jsonDealDataObject.getString("product_address"));
            productDetails.setUserId(jsonDealDataObject.getString("userId"));
            productDetails.setTitle(jsonDealDataObject.getString("title"));
            productDetails.setDescription(jsonDealDataObject.getString("description"));
            productDetails.setPrice(jsonDealDataObject.getString("price"));
            productDetails.setTimeDiff(jsonDealDataObject.getString("timeDiff"));
            productDetails.setIsFavoured(jsonDealDataObject.getString("isFavoured"));
            productDetails.setSwapCount(Integer.parseInt(jsonDealDataObject.getString("swapCount")));
            productDetails.setBidCount(Integer.parseInt(jsonDealDataObject.getString("bidCount")));
            productDetails.setFirstName(jsonDealDataObject.getString("firstName"));
            productDetails.setLastName(jsonDealDataObject.getString("lastName"));
            if(jsonDealDataObject.has("phone")) {
                productDetails.setPhone(jsonDealDataObject.getString("phone"));
            }
            productDetails.setCity(jsonDealDataObject.getString("city"));
            productDetails.setAddress(jsonDealDataObject.getString("address"));
            productDetails.setPostNumber(jsonDealDataObject.getString("postNumber"));
            productDetails.setUserPhoto(jsonDealDataObject.getString("userPhoto"));
            productDetails.setSmallUserPhoto(jsonDealDataObject.getString("smallUserPhoto"));
            productDetails.setIsSwap(jsonDealDataObject.getString("isSwap"));
            productDetails.setIsBuy(jsonDealDataObject.getString("isBuy"));

            JSONArray jsonDealPhotosArray = jsonDataObject.getJSONArray("dealPhotos");
            ArrayList<DealPhotos> listDealPhotos = new ArrayList<>();
            for(int j = 0; j < jsonDealPhotosArray.length(); j++) {
                JSONObject jsonDealPhoto = jsonDealPhotosArray.getJSONObject(j);
                DealPhotos dealPhoto = new DealPhotos();
                dealPhoto.setDealPhoto(jsonDealPhoto.getString("productPhoto"));
                dealPhoto.setImageId(jsonDealPhoto.getString("imageId"));
                listDealPhotos.add(dealPhoto);
            }
            productDetails.setListDealPhotos(listDealPhotos);
            // Distance is read after the photo list is set, so a reply missing distance still
            // leaves the photos on the bean when the parse fails.
            productDetails.setDistance(jsonDealDataObject.getInt("distance"));
            productDetails.setIsDistance(jsonDealDataObject.getInt("isDistance"));
        }
        return productDetails;
    }


    /**
     * Parses an uploaded chat image. DATA is read as a single string and stored through
     * setProductPhoto, and on failure only the status is set.
     */
    private static BaseBean getResponseUploadChatImage(Context context, SwapBidsInfo beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            // If DATA is not a string, getString coerces it, so an object there would be stored as
            // its JSON text.
            beanObject.setProductPhoto(jsonObject.getString("DATA"));
        }
        return beanObject;
    }

    /**
     * Reads the unread message totals and stores their sum app-wide; the bean gets only its
     * status.
     */
    private static BaseBean getResponseUnreadMessageCount(Context context, RegistrationRequesResponse beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            // NumberFormatException is caught here rather than in getResponse, so a non-numeric
            // count keeps SUCCESS and leaves the app-wide count unchanged. A missing key still
            // throws JSONException out to getResponse.
            try {
                JSONObject jsonData = jsonObject.getJSONObject("DATA");
                int swapUnread = Integer.parseInt(jsonData.getString("swapUnread"));
                int bidUnread = Integer.parseInt(jsonData.getString("bidUnread"));
                // The stored value is the sum of both kinds; for example, swapUnread "3" and
                // bidUnread "2" give 5.
                App.getInstance().setMessageUnreadCount((swapUnread+bidUnread));
            } catch(NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        return beanObject;
    }

    /**
     * Parses a page of deal search results. Items match the marketplace cards, except that the
     * category comes from the key category and the distance fields are read before the seller
     * details. The page total comes from COUNT, and on failure the status text becomes the error
     * message.
     */
    private static BaseBean getResponseSearchProduct(Context context, MyProducts beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            List<ProductDetails> listProduct = new ArrayList<>();
            JSONArray jsonProductList = jsonObject.getJSONArray("LIST");

            for (int i = 0; i < jsonProductList.length(); i++) {
                JSONObject jsonProduct = jsonProductList.getJSONObject(i);
                ProductDetails productDetails = new ProductDetails();
                productDetails.setDealId(jsonProduct.getString("dealId"));
                productDetails.setProductId(jsonProduct.getString("productId"));
                productDetails.setLatitude(jsonProduct.getString("latitude"));
                productDetails.setLongitude(jsonProduct.getString("longitude"));
                productDetails.setProductAddress(jsonProduct.getString("product_address"));
                productDetails.setUserId(jsonProduct.getString("userId"));
                productDetails.setTitle(jsonProduct.getString("title"));
                productDetails.setDescription(jsonProduct.getString("description"));
                if(jsonProduct.has("phone")) {
                    productDetails.setPhone(jsonProduct.getString("phone"));
                }
                // The category key differs from the categoryId key read by getResponseMyProducts,
                // though both are stored through setCategoryId.
                productDetails.setCategoryId(jsonProduct.getString("category"));
                productDetails.setPrice(jsonProduct.getString("price"));
                productDetails.setIsSwap(jsonProduct.getString("isSwap"));
                productDetails.setIsBuy(jsonProduct.getString("isBuy"));
                productDetails.setTimeDiff(jsonProduct.getString("timeDiff"));
                productDetails.setIsFavoured(jsonProduct.getString("isFavoured"));
                productDetails.setSwapCount(Integer.parseInt(jsonProduct.getString("swapCount")));
                productDetails.setBidCount(Integer.parseInt(jsonProduct.getString("bidCount")));
                productDetails.setDistance(jsonProduct.getInt("distance"));
                productDetails.setIsDistance(jsonProduct.getInt("isDistance"));
                productDetails.setFirstName(jsonProduct.getString("firstName"));
                productDetails.setLastName(jsonProduct.getString("lastName"));
                productDetails.setCity(jsonProduct.getString("city"));
                productDetails.setAddress(jsonProduct.getString("address"));
                productDetails.setPostNumber(jsonProduct.getString("postNumber"));
                productDetails.setUserPhoto(jsonProduct.getString("userPhoto"));
                productDetails.setSmallUserPhoto(jsonProduct.getString("smallUserPhoto"));

                JSONArray jsonDealPhotosArray = jsonProduct.getJSONArray("dealPhotos");
                ArrayList<DealPhotos> listDealPhotos = new ArrayList<>();
                for(int j = 0; j < jsonDealPhotosArray.length(); j++) {
                    JSONObject jsonDealPhoto = jsonDealPhotosArray.getJSONObject(j);
                    DealPhotos dealPhoto = new DealPhotos();
                    dealPhoto.setDealPhoto(jsonDealPhoto.getString("dealPhoto"));
                    dealPhoto.setImageId(jsonDealPhoto.getString("imageId"));
                    listDealPhotos.add(dealPhoto);
                }
                productDetails.setListDealPhotos(listDealPhotos);
                listProduct.add(productDetails);
            }

            beanObject.setProductList(listProduct);
            // COUNT is read from the top level of the reply and stored as text.
            beanObject.setTotalPage(jsonObject.getString("COUNT"));
        } else
            beanObject.setErrorMsg(jsonObject.getString("MESSAGE"));
        return beanObject;
    }

    /**
     * Parses a page of user search results into RegistrationRequesResponse entries with profile
     * data and both photo sizes, without distance or product count. COUNT becomes the page total,
     * and on failure only the status is set.
     */
    private static BaseBean getResponseSearchUser(Context context, UserList beanObject, String result) throws JSONException {
        JSONObject jsonObject;

        jsonObject = new JSONObject(result);

        String statusMsg = jsonObject.getString("MESSAGE");
        beanObject.setStatusMsg(statusMsg);

        if(statusMsg.equalsIgnoreCase("SUCCESS")) {
            JSONArray jsonUserList = jsonObject.getJSONArray("LIST");
            List<RegistrationRequesResponse> listUser = new ArrayList<>();

            for(int i=0;i<jsonUserList.length();i++) {
                RegistrationRequesResponse user = new RegistrationRequesResponse();
                JSONObject jsonData = jsonUserList.getJSONObject(i);
                user.setEmail(jsonData.getString("email"));
                user.setFirstName(jsonData.getString("firstName"));
                user.setLastName(jsonData.getString("lastName"));
                user.setCity(jsonData.getString("city"));
                user.setAddress(jsonData.getString("address"));
                user.setPostnumber(jsonData.getString("postNumber"));
                user.setLatitude(jsonData.getString("lat"));
                user.setLongitude(jsonData.getString("long"));
                user.setUserId(jsonData.getString("userId"));
                user.setProfilePhoto(jsonData.getString("profilePhoto"));
                user.setSmallProfilePhoto(jsonData.getString("profilePhotoSmall"));
                listUser.add(user);
            }
            // The user list replaces the bean's list only after every entry has parsed.
            beanObject.setListUsers(listUser);
            beanObject.setTotalPage(jsonObject.getString("COUNT"));
        }
        return beanObject;
    }

}
