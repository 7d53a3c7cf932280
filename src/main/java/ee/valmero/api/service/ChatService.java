/*
 * Declares the chat calls: listing recent chats, paging and polling posts and events, sending text
 * and events, toggling a chat or its bot, starting assistant chats, and uploading files. Polling
 * works from markers the caller keeps: the last known post id and a lastModified value taken from
 * earlier replies. Uploads post a single part and emit the raw response, whose body the caller
 * parses and closes. Each call runs when subscribed, and null query values are left out of the
 * URL.
 */
package ee.valmero.api.service;

import ee.valmero.api.ApiHeaders;
import ee.valmero.model.MentalHealthConsultant;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.chat.ChatEvent;
import ee.valmero.model.chat.ChatLastPostSeen;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.chat.ChatUpdates;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Chat lists, posts, events and uploads. The uploads are multipart (a "file" part); they carry no
 * JSON Content-Type header, which would replace the multipart boundary.
 */
public interface ChatService {

    /**
     * startPostId and endPostId bound a range of posts. Either bound may be null, in which case it
     * is not sent and that side is left open.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<Chat>> findRecentChats(@Url String url,
                                           @Query("nameFilter") String nameFilter,
                                           @Query("startPostId") Long startPostId,
                                           @Query("endPostId") Long endPostId);

    /**
     * lastKnownId asks for posts after a post the caller already holds; together with the range
     * ids it lets the caller page in either direction.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<ChatPost>> findChatPosts(@Url String url,
                                             @Query("lastKnownId") Long lastKnownId,
                                             @Query("startPostId") Long startPostId,
                                             @Query("endPostId") Long endPostId);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<ChatPost>> findNewChatPostByFriendUser(@Url String url);

    /**
     * Sends both the last known post id and the lastModified marker, so one call can pick up new
     * posts and changed ones.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<ChatPost>> findNewChatPostByChatWithLastKnownId(@Url String url,
                                                                    @Query("lastKnownId") Long lastKnownId,
                                                                    @Query("lastModified") Long lastModified);

    /**
     * initialCall is a primitive boolean, so it is always sent as true or false, while a null
     * lastModified is simply omitted. The reply bundles posts and events together.
     */
    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ChatUpdates> findNewChatPostsAndEventsByChatWithLastModified(@Url String url,
                                                                           @Query("lastModified") Long lastModified,
                                                                           @Query("initialCall") boolean initialCall);

    /**
     * Both calls post the whole Chat and emit the raw response; the caller learns the outcome from
     * the status.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> toggleChatDisabled(@Url String url, @Body Chat chat);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> disableChatBot(@Url String url, @Body Chat chat);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Chat> findChatWithFriendUserId(@Url String url);

    /**
     * A POST with no body that opens the chat and emits its first post.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ChatPost> startAiCounsellorChat(@Url String url);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ChatPost> startChatBotChat(@Url String url);

    /**
     * The body records which post was last seen; the raw response carries no typed data back.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<Response<ResponseBody>> updateLastPostSeen(@Url String url, @Body ChatLastPostSeen chatLastPostSeen);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ChatPost> sendTextMessage(@Url String url, @Body ChatPost chatPost);

    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<ChatEvent> sendChatEvent(@Url String url, @Body ChatEvent chatEvent);

    @GET
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<MentalHealthConsultant> getConsultantDetails(@Url String url);

    /**
     * One post goes out, and a list of posts comes back, so the caller may have to add several
     * replies to the chat.
     */
    @POST
    @Headers(ApiHeaders.CONTENT_TYPE_JSON)
    Observable<List<ChatPost>> talkToConsultant(@Url String url, @Body ChatPost chatPost);

    /**
     * The 200 body is the created ChatPost, read by the caller.
     */
    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadChatDocument(@Url String url,
                                                          @Query("path") String path,
                                                          @Query("title") String title,
                                                          @Query("uploadId") Long uploadId,
                                                          @Part MultipartBody.Part file);

    /**
     * Same form as uploadChatDocument; only the URL the caller passes tells the two apart. The
     * same holds for each picture and video pair below.
     */
    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadChatUserDocument(@Url String url,
                                                              @Query("path") String path,
                                                              @Query("title") String title,
                                                              @Query("uploadId") Long uploadId,
                                                              @Part MultipartBody.Part file);

    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadChatPicture(@Url String url,
                                                         @Query("path") String path,
                                                         @Query("title") String title,
                                                         @Query("uploadId") Long uploadId,
                                                         @Part MultipartBody.Part file);

    /**
     * A null uploadId, path or title is dropped from the query; the file part is always required.
     */
    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadChatUserPicture(@Url String url,
                                                             @Query("path") String path,
                                                             @Query("title") String title,
                                                             @Query("uploadId") Long uploadId,
                                                             @Part MultipartBody.Part file);

    /**
     * Video uploads take only a title and the file, with no path or uploadId.
     */
    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadChatVideo(@Url String url,
                                                       @Query("title") String title,
                                                       @Part MultipartBody.Part file);

    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadChatUserVideo(@Url String url,
                                                           @Query("title") String title,
                                                           @Part MultipartBody.Part file);
}
