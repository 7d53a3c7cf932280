/*
 * Resolves Android content URIs into display names, local file copies, filesystem paths and
 * thumbnail paths through ContentResolver queries. Each query asks for a single column and reads
 * the first row. Document thumbnails are made by rendering the first page of a PDF found at the
 * resolved path, then saving it as a JPEG in the cache directory. Image and video thumbnails are
 * first requested from MediaStore by the row id that getFileId returns, and their path is then
 * read from the matching thumbnail table.
 */
package ee.valmero.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaScanUtil {

	/**
	 * Only content-scheme URIs are queried. Any other scheme, a null cursor, an empty result or a
	 * missing display-name column gives null.
	 */
	public static String getFileNameFromUri(Context context, Uri uri) {
		String result = null;
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
					if (nameIndex != -1) {
						result = cursor.getString(nameIndex);
						Log.d("FileUtils", "File name: " + result);
					}
				}
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Copies the bytes behind the URI into a file named targetFileName in the cache directory,
	 * overwriting any file of that name. Returns null when the provider gives no stream or opening
	 * it throws.
	 */
	public static File convertUriToFile(Context context, Uri uri, String targetFileName) {
		File file = null;
		try {
			// Open the InputStream from the URI
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			if (inputStream != null) {
				// Create a new file in the cache directory
				file = new File(context.getCacheDir(), targetFileName);

				// Create output stream to write data into the created file
				OutputStream outputStream = new FileOutputStream(file);

				// Copy the data from the input stream to the file output stream
				copyStream(inputStream, outputStream);

				// Close streams
				inputStream.close();
				outputStream.close();
			}
		} catch (IOException e) {
			Log.e("MediaScanUtil", "Error converting Uri to File", e);
		}
		return file;
	}

	/**
	 * Copies in 1024-byte chunks until read reports the end of the stream with -1.
	 */
	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = input.read(buffer)) > 0) {
			output.write(buffer, 0, read);
		}
	}

	/**
	 * Asks the provider for the DATA column, which holds a filesystem path. Returns null when
	 * there is no cursor or no such column.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri, boolean isPicture) {
		Cursor cursor = null;
		try {
			String[] proj = {MediaStore.MediaColumns.DATA};
			cursor = context.getContentResolver().query(contentUri,
					proj,
					null,
					null,
					null);
			if (cursor != null) {
				try {
					// Throws IllegalArgumentException when the provider has no DATA column, which
					// the catch below turns into null.
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
					cursor.moveToFirst();
					return cursor.getString(column_index);
				} catch (IllegalArgumentException e) {
					// No data column for this URI
					return null;
				}
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Reads the _ID of the first row for the URI, which the thumbnail lookups use as the
	 * MediaStore id. Returns null only when the query gives no cursor.
	 */
	private static Integer getFileId(Context context, Uri contentUri, boolean isPicture) {
		Cursor cursor = null;
		try {
			final String[] proj = {MediaStore.MediaColumns._ID};
			cursor = context.getContentResolver().query(contentUri,
					proj,
					null,
					null,
					null);
			if (cursor == null) {
				return null;
			}

			int id_column = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
			cursor.moveToFirst();
			return cursor.getInt(id_column);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Chains path lookup, first-page PDF rendering and JPEG saving, and returns null if any step
	 * fails.
	 */
	public static String getDocumentThumbnailPathFromURI(Context context, Uri contentUri) {
		String realPath = getRealPathFromURI(context, contentUri, false);
		if (realPath != null) {
			Bitmap thumbnail = createDocumentThumbnail(realPath);
			if (thumbnail != null) {
				return saveThumbnailToFile(context, thumbnail);
			}
		}
		return null;
	}

	/**
	 * Treats the file at the path as a PDF. When PdfRenderer cannot open or read it, the resulting
	 * IOException makes this method return null.
	 */
	private static Bitmap createDocumentThumbnail(String realPath) {
		try {
			// Get the PDF file
			File pdfFile = new File(realPath);

			// Create a ParcelFileDescriptor from the PDF file
			ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);

			// Create a PdfRenderer instance
			PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);

			// Open the first page of the PDF
			PdfRenderer.Page page = pdfRenderer.openPage(0);

			// Create a bitmap to render the page content
			Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);

			// Render the page content to the bitmap
			page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

			// Close the page and PDF renderer
			page.close();
			pdfRenderer.close();
			return bitmap;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String saveThumbnailToFile(Context context, Bitmap thumbnail) {
		try {
			// Every call writes to the same thumbnail.jpg, so a later call overwrites the earlier
			// thumbnail, and any path returned before now points at the new image.
			File imageFile = new File(context.getCacheDir(), "thumbnail.jpg");
			FileOutputStream fos = new FileOutputStream(imageFile);

			// Compresses as JPEG at quality 80 out of 100.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
			return imageFile.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Looks up the video's MediaStore id, asks MediaStore for its MICRO_KIND thumbnail, then
	 * queries the video thumbnails table for the DATA path with that VIDEO_ID.
	 */
	public static String getVideoThumbnailPathFromURI(Context context, Uri contentUri) {
		Cursor videoCursor = null;
		Integer fileId = getFileId(context, contentUri, false);
		if (fileId != null) {
			// Widened to long because getThumbnail takes a long id.
			long vidId = fileId;

			int kind = MediaStore.Video.Thumbnails.MICRO_KIND;
			// Makes sure the thumbnail exists before querying its path
			MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), vidId, kind, null);

			try {
				String[] proj = {MediaStore.MediaColumns.DATA};

				videoCursor = context.getContentResolver().query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
						proj,
						MediaStore.Video.Thumbnails.VIDEO_ID + " = " + fileId,
						null,
						null);

				// An empty result or a missing DATA column gives null; the finally block closes
				// the cursor in both cases.
				if (videoCursor != null && videoCursor.moveToFirst()) {
					int index = videoCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					return index > -1 ? videoCursor.getString(index) : null;
				}

				return null;

			} finally {
				if (videoCursor != null) {
					videoCursor.close();
				}
			}
		}
		return null;
	}

	/**
	 * Follows the same steps as getVideoThumbnailPathFromURI, but against the image thumbnails
	 * table, keyed by IMAGE_ID.
	 */
	public static String getImageThumbnailPathFromURI(Context context, Uri contentUri) {
		Cursor imageCursor = null;
		Integer fileId = getFileId(context, contentUri, true);
		if (fileId != null) {
			long imageId = fileId;

			int kind = MediaStore.Images.Thumbnails.MICRO_KIND;

			// Makes sure the thumbnail exists before querying its path
			MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId, kind, null);

			try {
				String[] proj = {MediaStore.MediaColumns.DATA};

				imageCursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
						proj,
						MediaStore.Images.Thumbnails.IMAGE_ID + " = " + fileId,
						null,
						null);

				if (imageCursor != null && imageCursor.moveToFirst()) {
					int index = imageCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					return index > -1 ? imageCursor.getString(index) : null;
				}

				return null;

			} finally {
				if (imageCursor != null) {
					imageCursor.close();
				}
			}
		}
		return null;
	}
}
