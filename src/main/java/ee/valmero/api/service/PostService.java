/*
 * Declares the multipart upload calls for pictures and videos. Each method POSTs to a URL the
 * caller builds. It puts the title in the query string, and for pictures also uploadId, and sends
 * the media as one prebuilt part. All of them return the raw Response, so a non-2xx status arrives
 * as a value for the caller to check, not as an Observable error.
 */
package ee.valmero.api.service;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Album picture ("image" part) and video ("file" part) uploads. The URL already holds the
 * encoded file name or the user id and time.
 */
public interface PostService {

    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadSpecialTypeGroupPicture(@Url String url,
                                                                     @Query("title") String title,
                                                                     @Query("uploadId") Long uploadId,
                                                                     @Part MultipartBody.Part image);

    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadSpecialTypePicture(@Url String url,
                                                                @Query("title") String title,
                                                                @Query("uploadId") Long uploadId,
                                                                @Part MultipartBody.Part image);

    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadAlbumPicture(@Url String url,
                                                          @Query("title") String title,
                                                          @Query("uploadId") Long uploadId,
                                                          @Part MultipartBody.Part image);

    /**
     * The video uploads take no uploadId, unlike the picture uploads above.
     */
    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadGroupVideo(@Url String url,
                                                        @Query("title") String title,
                                                        @Part MultipartBody.Part file);

    @Multipart
    @POST
    Observable<Response<ResponseBody>> uploadVideo(@Url String url,
                                                   @Query("title") String title,
                                                   @Part MultipartBody.Part file);
}
