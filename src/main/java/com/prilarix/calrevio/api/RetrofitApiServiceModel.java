package com.prilarix.calrevio.api;

import com.prilarix.calrevio.api.response.model.RequestResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.mime.MultipartTypedOutput;

/**
 * This interface represents the api service used by retrofit library.
 *
 */
public interface RetrofitApiServiceModel {

    /**
     * This method is for user register.
     *
     * @param body      {@link MultipartTypedOutput}
     * @param registerInfoResponseCallback {@link Callback}
     */
    @POST("/users/register")
    void register(@Body MultipartTypedOutput body,
                  Callback<RequestResponse> registerInfoResponseCallback);

    /**
     * This method is for user login.
     *
     * @param email                 {@link String}
     * @param password              {@link String}
     * @param loginInfoResponseCallback {@link Callback}
     */
    @FormUrlEncoded
    @POST("/users/login")
    void login(@Field("email") String email,
               @Field("password") String password,
               Callback<RequestResponse> loginInfoResponseCallback);

    /**
     * This method is for forgot password.
     *
     * @param email                           {@link String}
     * @param forgotPasswordInfoResponseCallback {@link Callback}
     */
    @FormUrlEncoded
    @POST("/users/forgot_password")
    void forgotPassword(@Field("email") String email,
                        Callback<RequestResponse> forgotPasswordInfoResponseCallback);

    /**
     * This method is for get all messages (inbox)
     *
     * @param pageNumber                   {@link String}
     * @param messagesResponseCallback {@link Callback}
     */

    @GET("/messages/inbox/{page_number}")
    void getMessages(
            @Path("page_number") String pageNumber,
            Callback<RequestResponse> messagesResponseCallback);

    /**
     * This method is for get refresh all messages (inbox)
     *
     * @param pageNumber                   {@link String}
     * @param refreshMessagesInfoResponseCallback {@link Callback}
     */
    @GET("/messages/inbox/{page_number}/refresh")
    void getRefreshMessages(
            @Path("page_number") String pageNumber,
            Callback<RequestResponse> refreshMessagesInfoResponseCallback);



    /**
     * This method is for get feeds of friends
     *
     * @param pageNumber
     * @param feedResponseCallback
     */
    @GET("/messages/feed/{page_number}")
    void getFeeds( @Path("page_number") String pageNumber,Callback<RequestResponse> feedResponseCallback);


    /**
     * this is to check facebook friends which uses this
     * @param apiRequestMap
     * @param facebookFriendResponseCallback
     */
    @FormUrlEncoded
    @POST("/users/check_facebook")
    void checkFaceBook(@FieldMap Map<String, String> apiRequestMap, Callback<RequestResponse> facebookFriendResponseCallback);

    /**
     * this is to check contacts which uses this
     * @param apiRequestMap
     * @param contactFriendResponseCallback
     */
    @FormUrlEncoded
    @POST("/users/check_contacts")
    void checkContacts(@FieldMap Map<String, String> apiRequestMap, Callback<RequestResponse> contactFriendResponseCallback);



    /**
     * This method is used for retrieving user info
     *
     * @param responseCallback
     */
    @GET("/users/info/")
    void userInfo( Callback<RequestResponse> responseCallback);


    /**
     * This method is used for email invites
     *
     * @param email
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/users/invite")
    void invite(@Field ("email") String email, Callback<RequestResponse> responseCallback);


    /**
     * This method is used to send message
     * @param param
     * @param responseCallback
     */

    @POST("/messages/add/")
    void sendMessage(@Body MultipartTypedOutput param, Callback<RequestResponse> responseCallback);


    /**
     * @param param
     * @param responseCallback
     */
    @POST("/messages/reply/")
    void sendReply(@Body MultipartTypedOutput param, Callback<RequestResponse> responseCallback);


    /**
     * this method is used for  get message information
     * @param messageID
     * @param responseCallback
     */
    @GET("/messages/info/{id}")
    void getMessageInfo(@Path("id") String messageID,Callback<RequestResponse> responseCallback);

    /**
     * this methos is used for deleting message
     * @param messageID
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/messages/delete")
    void deleteMessage(@Field ("message_id")String messageID, Callback<RequestResponse> responseCallback);


    /**
     * This method is used like and unlike feed
     * @param feedId
     * @param flag
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/messages/like/")
    void likeFeed(@Field ("feed_id") String feedId,@Field ("flag") String flag,  Callback<RequestResponse> responseCallback);

    /**
     * This is for getting all the followers of the user
     * @param userId
     * @param responseCallback
     */
    @GET("/users/followers/{user_id}/")
    void userFollowers( @Path("user_id") String userId,Callback<RequestResponse> responseCallback);

    /**
     * This is for getting all the following of the user
     * @param userId
     * @param responseCallback
     */
    @GET("/users/following/{user_id}/")
    void userFollowing( @Path("user_id") String userId,Callback<RequestResponse> responseCallback);

    /**
       * This is for updating user info
     * @param param
     * @param responseCallback
     */
    @POST("/users/update")
    void updateInfo(@Body MultipartTypedOutput param, Callback<RequestResponse> responseCallback);

    /**
     * This is for getting suggested user
     * @param responseCallback
     */
    @GET("/users/suggested/")
    void suggestedUser( Callback<RequestResponse> responseCallback);

    /**
     * This is for support follow and unfollow implemention
     * @param receiverId
     * @param flag
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/users/follow")
    void followUnfollow(@Field("following_id") String  receiverId,@Field ("follow") String flag,Callback<RequestResponse> responseCallback);

    /**
     * This is for getting user contacts
     * @param responseCallback
     */
    @GET("/users/contacts/")
    void userContacts(Callback<RequestResponse> responseCallback);


    /**
     * This is to search user based on there names
     * @param keyword
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/users/search/")
    void searchUser(@Field("keyword") String keyword,Callback<RequestResponse> responseCallback);


    /**
     * This is to report a feed
     * @param feedId
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/messages/report/")
    void reportFeed(@Field("feed_id") String feedId,Callback<RequestResponse> responseCallback);

    /**
     * this is to share message
     * @param messageid
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/messages/share/")
    void shareMessage(@Field("message_id") String messageid,Callback<RequestResponse> responseCallback);


    /**
     * This is to get user post
     * @param userId
     * @param pageNumber
     * @param responseCallback
     */
    @GET("/users/posts/{user_id}/{page_number}")
    void getUserPost(@Path("user_id")String userId,@Path("page_number")String pageNumber,Callback<RequestResponse> responseCallback);


    /**
     * this is to follow all
     * @param apiRequestMap
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/users/follow_all")
    void followAll(@FieldMap Map<String, String> apiRequestMap,Callback<RequestResponse> responseCallback);

    /**
     * this is to Invite all
     * @param apiRequestMap
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/users/invite_all")
    void inviteAll(@FieldMap Map<String, String> apiRequestMap,Callback<RequestResponse> responseCallback);

    /**
     * This is to get alert messages
     * @param currentPage
     * @param responseCallback
     */
    @GET("/users/alerts/{page_number}")
    void getAlerts(@Path("page_number")String  currentPage, Callback<RequestResponse> responseCallback);



    /**
     *This is to delete feed
     * @param feedId
     * @param responseCallback
     */

    @FormUrlEncoded
    @POST("/messages/delete_feed")
    void deleteFeed(@Field("feed_id") String feedId,Callback<RequestResponse> responseCallback);


    /**
     * This is to get alert count
     * @param responseCallback
     */
    @GET("/users/alerts_count/")
    void alertCount(Callback<RequestResponse> responseCallback);


    /**
     * This is to update the password
     * @param password
     * @param responseCallback
     */
    @FormUrlEncoded
    @POST("/users/update")
    void updatePassword(@Field("password") String password,
                        Callback<RequestResponse> responseCallback);


}
