/*
 * Declares the HTTP calls the app makes to its backend through Retrofit, which builds the
 * implementation from these annotations. Every call is a GET whose inputs travel only as request
 * headers, never as query parameters or a body. Every call sends username, password and MPID
 * headers. Each returns Call<Object>, so the response body is not bound to a model class and
 * callers must interpret it themselves. Paths without a leading slash are resolved under the base
 * URL's path, while those starting with "/" replace that path and resolve from the host root.
 */
package com.sybenex.motivationalthoughts.retrofit;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;

/**
 * Retrofit leaves a header out of the request when its argument is null, so optional values can be
 * passed as null.
 */
public interface GetDataService {

    /**
     * Retrofit parses a Content-Type header as a media type while building the request, so a
     * malformed value throws there even though these GET requests carry no body.
     */
    @GET("api/Response/ProcessTicketLogIn/000001")
    Call<Object> getLogin(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("NotificationToken") String notification_token
    );

    /**
     * Nine headers carry the new user's details; the path starts with "/", so it resolves from the
     * host root rather than under the base URL's path.
     */
    @GET("/api/Response/RequestCreateUser/000001")
    Call<Object> getCreateUser(
            @Header("username") String username,
            @Header("UserType") String userType,
            @Header("password") String password,
            @Header("Name") String name,
            @Header("Mobile") String mobile,
            @Header("Email") String email,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("NotificationToken") String notification_token
    );

    /**
     * Selects transactions with the UserType and ContactUserID headers.
     */
    @GET("api/Response/RequestGetTransactions/000001")
    Call<Object> getTransactions(
            @Header("username") String username,
            @Header("password") String password,
            @Header("UserType") String user_type,
            @Header("ContactUserID") String contact_user_id,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type
    );

    /**
     * Only TransID distinguishes this request from the common credential headers.
     */
    @GET("api/Response/RequestGetTransactionDetails/000001")
    Call<Object> getTransactionDetails(
            @Header("username") String username,
            @Header("password") String password,
            @Header("TransID") String trans_id,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type
    );

    /**
     * UserType and ContactID select which contacts the request asks for.
     */
    @GET("api/Response/RequestGetHappyCreditContactList/000001")
    Call<Object> getContactList(
            @Header("username") String username,
            @Header("password") String password,
            @Header("UserType") String user_type,
            @Header("ContactID") String contact_id,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type
    );

    /**
     * Name, Mobile and UserType describe the contact sent for creation.
     */
    @GET("api/Response/RequestCreateContact/000001")
    Call<Object> getCreateNewContact(
            @Header("username") String username,
            @Header("password") String password,
            @Header("Name") String name,
            @Header("Mobile") String mobile,
            @Header("UserType") String user_type,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type
    );

    /**
     * ContactID identifies the contact this request asks to delete.
     */
    @GET("api/Response/RequestDeleteHappyCreditContact/000003")
    Call<Object> getDeleteContact(
            @Header("username") String username,
            @Header("password") String password,
            @Header("ContactID") String contact_id,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type
    );

    /**
     * TableName, ColumnNames and WhereCondition are sent exactly as given, as plain header text.
     */
    @GET("api/Response/RequestGetData/000003")
    Call<Object> getData(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("TableName") String table_name,
            @Header("ColumnNames") String column_names,
            @Header("WhereCondition") String where_condition
    );

    /**
     * Query and WhereCondition are sent exactly as given, as header text.
     */
    @GET("api/Response/RequestGetDataByQuery/000003")
    Call<Object> getDataByQuery(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Query") String query,
            @Header("WhereCondition") String where_condition
    );

    /**
     * The Java parameter names differ from the header names; only FromDate and ToDate reach the
     * server.
     */
    @GET("api/Response/RequestGetUserTransactions/000003")
    Call<Object> getUserStatement(
            @Header("username") String username,
            @Header("password") String password,
            @Header("FromDate") String inception_date,
            @Header("ToDate") String current_date,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type
    );

    /**
     * Also starts with "/", so it resolves from the host root; NotificationToken carries an FCM
     * token such as the one FMS.getFCMToken returns.
     */
    @GET("/api/Response/RequestGetNotifications/100000003")
    Call<Object> getNotifications(
            @Header("username") String username,
            @Header("password") String password,
            @Header("NotificationToken") String firebase_cloud_messaging_token,
            @Header("AppName") String app_name,
            @Header("Content-Type") String content_type,
            @Header("MPID") String MPID
    );

    /**
     * Takes the same six headers as getFavoritePosts and getPopularPosts; only the path differs.
     */
    @GET("api/Response/RequestGetPosts/000003")
    Call<Object> getPosts(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("UserType") String user_type,
            @Header("PostedByUserID") String posted_by_user_id
    );

    /**
     * PostID selects the single post requested.
     */
    @GET("api/Response/RequestGetPostDetail/000003")
    Call<Object> getPostDetails(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("PostID") String post_id
    );

    /**
     * Same headers as getPosts; only the endpoint path differs.
     */
    @GET("api/Response/RequestGetFavoritePosts/000003")
    Call<Object> getFavoritePosts(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("UserType") String user_type,
            @Header("PostedByUserID") String posted_by_user_id
    );

    /**
     * Same headers as getPosts; only the endpoint path differs.
     */
    @GET("api/Response/RequestGetPopularPosts/000003")
    Call<Object> getPopularPosts(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("UserType") String user_type,
            @Header("PostedByUserID") String posted_by_user_id
    );

    /**
     * The comment text travels as a header, and OkHttp rejects header values containing line
     * breaks or non-ASCII characters while building the request, so such text makes the call fail
     * before anything is sent.
     */
    @GET("api/Response/RequestSaveComment/000003")
    Call<Object> requestSaveComment(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("PostID") String post_id,
            @Header("Comment") String comment
    );

    /**
     * PostID names the post the like is sent for; there is no separate unlike call here.
     */
    @GET("api/Response/RequestSaveLike/000003")
    Call<Object> requestSaveLike(
            @Header("username") String username,
            @Header("password") String password,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("PostID") String post_id
    );

    /**
     * Sends the same date range headers as getUserStatement, plus ContactUserID and Remarks.
     */
    @GET("api/Response/RequestGetUserTransactionsLink/000003")
    Call<Object> getStatementDownloadLink(
            @Header("username") String username,
            @Header("password") String password,
            @Header("FromDate") String from_date,
            @Header("ToDate") String to_date,
            @Header("MPID") String MPID,
            @Header("Content-Type") String content_type,
            @Header("ContactUserID") String contact_user_id,
            @Header("Remarks") String remarks
    );

}
