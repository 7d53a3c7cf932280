/*
 * Queries the device media store for images and videos, newest first, one page at a time, and
 * turns each row into a MediaFile. The paging object supplies the page size and start offset, and
 * is told afterwards whether rows were dropped from a full page. For each row the file must still
 * exist on disk. Its EXIF rotation is read for images, and a thumbnail path is looked up with a
 * second query per row. Cursors are closed in finally blocks whether the query returns normally or
 * throws.
 */
package ee.valmero.repository;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import ee.valmero.model.DataSourcePaging;
import ee.valmero.model.MediaFile;
import ee.valmero.model.enums.MediaFileSource;
import ee.valmero.model.enums.PostType;
import ee.valmero.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MediaContentRepository {

    private static final String TAG = MediaContentRepository.class.getSimpleName();
    /**
     * Columns requested from the files table. Rows are read by column name through getColumnIndex,
     * so the order here does not matter, though every name read below must appear in this list.
     */
    private static final String[] PROJECTION = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.DATE_MODIFIED,
            MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.TITLE
    };

    private static final Uri QUERY_URI_EXTERNAL = MediaStore.Files.getContentUri("external");

    private static final String[] VIDEO_THUMBNAIL_DATA_PROJECTION = {
            MediaStore.Video.Media.DATA
    };
    private static final String[] IMAGE_THUMBNAIL_DATA_PROJECTION = {
            MediaStore.Images.Media.DATA
    };

    /**
     * Filters on the media type column so that the files table yields only images and videos, or
     * one of them, and never other documents or audio.
     */
    private static final String SELECTION_ALL = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE +
            " OR " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private static final String SELECTION_PICTURES = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
    private static final String SELECTION_VIDEOS = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    private static final String ORDER_BY_LIMIT = MediaStore.MediaColumns.DATE_ADDED + " DESC LIMIT %d, %d";

    public List<MediaFile> getMediaFiles(DataSourcePaging dataSourcePaging, Context context, boolean isIncludeVideos, boolean isIncludePictures, boolean isReloadRequested) {
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        List<MediaFile> items = new ArrayList<>();
        int itemsCount = 0;
        try {
            long pageSize = dataSourcePaging.getPageSize();
            // The offset comes from the paging object, so whether a reload restarts at the top is
            // decided there and not in this method.
            long offset = dataSourcePaging.getStartPos(isReloadRequested);

            ContentResolver contentResolver = context.getContentResolver();

            String selection;
            // The final else covers both "pictures only" and the case where neither flag is set,
            // so a call with both flags false still returns pictures.
            if (isIncludeVideos && isIncludePictures) {
                selection = SELECTION_ALL;
            } else if (isIncludeVideos) {
                selection = SELECTION_VIDEOS;
            } else {
                selection = SELECTION_PICTURES;
            }

            // Sorting, offset and limit are passed as Bundle query arguments rather than appended
            // to the sort string. Both longs are narrowed to int, so they must stay within int
            // range.
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Files.FileColumns.DATE_ADDED + " DESC"});
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, (int) offset);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, (int) pageSize);
            cursor = contentResolver.query(QUERY_URI_EXTERNAL, PROJECTION, queryArgs, null);
            if (cursor != null) {
                itemsCount = 0;
                while (cursor.moveToNext()) {
                    // itemsCount counts every row the query returned, including those skipped
                    // below. items holds only the rows that were kept.
                    ++itemsCount;
                    MediaFile item = new MediaFile();

                    int idColumn = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                    int dataColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    int mediaTypeColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);
                    int dateAddedColumn = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);

                    long id = cursor.getLong(idColumn);
                    int type = cursor.getInt(mediaTypeColumn);
                    long modifyDate = cursor.getInt(dateAddedColumn);
                    String path = cursor.getString(dataColumn);

                    // Rows whose file is gone from disk are skipped. They still count toward
                    // itemsCount, which is what lets the end-of-page check below detect a short
                    // page.
                    File file = new File(path);
                    if (!file.exists()) {
                        continue;
                    }

                    // Videos keep -1 because no EXIF is read for them. Images get whatever
                    // ImageUtil reports for their path.
                    int rotation = -1;
                    if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                        rotation = ImageUtil.getExifRotationInfo(path);
                    }

                    item.setFileUrl(path);
                    item.setOrientation(rotation);
                    item.setTime(System.currentTimeMillis());
                    // The date column holds seconds, and Date expects milliseconds, so 120 becomes
                    // 120000.
                    item.setModified(new Date(modifyDate * 1000));
                    item.setSource(MediaFileSource.CONTENT_RESOLVER);
                    item.setThumbnailUrl(getThumbnailPath(context, type, id));
                    item.setType(type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? PostType.VIDEO : PostType.PICTURE);
                    items.add(item);
                }

                // The flag is true only when the query filled the page but some rows were dropped
                // for missing files. With a page size of 20, 20 rows and 3 missing files, items
                // has 17 entries and the flag is set. A short result of 15 rows clears it.
                dataSourcePaging.setNotRealEndReached(itemsCount == dataSourcePaging.getPageSize() && items.size() < dataSourcePaging.getPageSize());
            }

            Log.d(TAG, "ItemsCount: " + itemsCount);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        Log.d(TAG, "Time to load gallery data: " + (System.currentTimeMillis() - startTime));
        return items;
    }

    /**
     * Returns the stored path of the micro thumbnail for an image or video id, or null when there
     * is no row or any exception occurs. Any type other than video is treated as an image.
     */
    private String getThumbnailPath(Context context, int mediaType, long fileId) {
        Cursor cursor = null;
        try {
            Bitmap bitmap;
            if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                // The legacy getThumbnail call can create the thumbnail when it does not exist
                // yet, so the thumbnails table has a row to read below.
                bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), fileId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
            } else {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), fileId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }

            // Only the path is returned, so the decoded bitmap is released right away.
            if (bitmap != null) {
                bitmap.recycle();
            }

            // Looks in the video or image thumbnails table, matching on the owning media id, and
            // reads only its data column.
            cursor = context.getContentResolver().query(mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI : MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? VIDEO_THUMBNAIL_DATA_PROJECTION : IMAGE_THUMBNAIL_DATA_PROJECTION,
                    mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileId : MediaStore.Images.Thumbnails.IMAGE_ID + " = " + fileId,
                    null,
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (columnIndex > -1) {
                    return cursor.getString(columnIndex);
                }
            }

            return null;
        } catch (Exception e) {
            Log.e(TAG, "Failed getting thumbnail: " + e.getMessage());
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
