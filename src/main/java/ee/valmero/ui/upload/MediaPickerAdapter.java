/*
 * Adapter for the media picker grid, where each dataset entry is either a MediaFile drawn as a
 * thumbnail tile or null, which becomes a loading placeholder (full-screen at position 0, a
 * regular one elsewhere). Tapping a tile toggles its selection, which lives in two places that
 * must agree: the item's selected flag and the selected list of the UploadConfiguration shared
 * with MediaPickerFragment. A new selection is refused when it would mix pictures with videos or
 * add a second video, and single-selection mode replaces any earlier choice. After each accepted
 * change the activity's options menu is invalidated; taps also redraw the whole grid, while
 * selections made by the fragment do not.
 */
package ee.valmero.ui.upload;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.MediaFile;
import ee.valmero.model.enums.PostType;
import ee.valmero.model.upload.UploadConfiguration;
import ee.valmero.ui.components.BaseRecyclerViewAdapter;
import ee.valmero.ui.components.ForegroundImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPickerAdapter extends BaseRecyclerViewAdapter<MediaFile> {

    /**
     * View types returned by getItemViewType and dispatched in onCreateViewHolder.
     */
    private static final int ITEM_LOADING_FULL_SCREEN = 0;

    private static final int ITEM_LOADING = 1;

    private static final int ITEM_DETAILS = 2;

    /**
     * This is the same object the fragment passes in initDataAdapter, so selection changes made
     * here are the ones the fragment saves and reads.
     */
    private UploadConfiguration configuration;

    private List<MediaFile> dataset;

    private Activity activity;

    @Override
    public List<MediaFile> getDataset() {
        return dataset;
    }

    MediaPickerAdapter(UploadConfiguration configuration, List<MediaFile> dataset, Activity activity) {
        this.configuration = configuration;
        this.dataset = dataset;
        this.activity = activity;
    }

    private RecyclerView.ViewHolder createPictureViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_media_picker_item, parent, false);
        ForegroundImageView pictureView = v.findViewById(R.id.item_picture);
        ImageView playOverlay = v.findViewById(R.id.play_overlay);
        return new PictureViewHolder(v, pictureView, playOverlay);
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders. A null at position 0 uses the full-screen loader, and a
        // null at any later position uses the regular loader.
        MediaFile item = getDataset().get(position);
        if (item != null) {
            // Return picture item:
            return ITEM_DETAILS;
        } else {
            if (position == 0) {
                return ITEM_LOADING_FULL_SCREEN;
            }
            return ITEM_LOADING;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_LOADING_FULL_SCREEN:
                return createFullScreenLoadingViewHolder(parent);
            case ITEM_DETAILS:
                return createPictureViewHolder(parent);
        }
        // ITEM_LOADING, and any other type, gets the base class's regular loading holder.
        return createLoadingViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaFile item = getDataset().get(position);
        // Only detail tiles are bound, because loading holders carry no per-item data.
        switch (getItemViewType(position)) {
            case ITEM_DETAILS:
                bindPictureViewHolder(item, (PictureViewHolder) holder);
                break;
        }
    }

    private void bindPictureViewHolder(MediaFile item, PictureViewHolder pictureBasedViewHolder) {
        ForegroundImageView pictureView = pictureBasedViewHolder.pictureView;
        bindThumbnail(item, pictureView);
        bindVideoOverlay(item, pictureBasedViewHolder);
        bindSelectionOverlay(item, pictureBasedViewHolder);
        bindOnClickListener(item, pictureBasedViewHolder, pictureView);
    }

    private void bindSelectionOverlay(MediaFile item, PictureViewHolder pictureBasedViewHolder) {
        pictureBasedViewHolder.pictureView.setSelected(item.isSelected());
    }

    private void bindOnClickListener(final MediaFile item, final PictureViewHolder pictureBasedViewHolder, ImageView pic) {
        // A tap passes the holder and asks for a redraw. The full rebind also refreshes tiles
        // whose flags were cleared by single selection, since clearSelection does not touch their
        // views.
        pic.setOnClickListener((v -> onMediaFileSelected(item, pictureBasedViewHolder, true)));
    }

    void onMediaFileSelected(MediaFile item,
                             PictureViewHolder pictureBasedViewHolder, boolean shouldRedrawAdapter) {
        // The list is created lazily, so the add and remove calls below never operate on a null
        // list.
        if (configuration.getSelected() == null) {
            configuration.setSelected(new ArrayList<>());
        }
        if (item.isSelected()) {
            // An already selected item is deselected and removed from the selection:
            handleFileDeselection(item, pictureBasedViewHolder);
        } else {
            // A refused selection returns before the flag flip, the menu invalidation and the
            // redraw, so the item stays unselected.
            if (!handleFileSelection(item, pictureBasedViewHolder)) {
                return;
            }
        }
        // The flag flips only after the list has been updated. In single-selection mode,
        // clearSelection has already reset the other items' flags before this item becomes true.
        item.setSelected(!item.isSelected());
        activity.invalidateOptionsMenu();
        // MediaPickerFragment.onMediaFileSelected passes false together with a null holder, so
        // only data changes and no view is touched.
        if (shouldRedrawAdapter) {
            notifyDataSetChanged();
        }
    }

    private void bindVideoOverlay(MediaFile item, PictureViewHolder pictureBasedViewHolder) {
        // The play icon shows only on videos, at 0.2 alpha when selected and 0.7 otherwise.
        if (PostType.VIDEO.equals(item.getType())) {
            pictureBasedViewHolder.playOverlay.setVisibility(View.VISIBLE);
            if (item.isSelected()) {
                pictureBasedViewHolder.playOverlay.setAlpha(0.2f);
            } else {
                pictureBasedViewHolder.playOverlay.setAlpha(0.7f);
            }
        } else {
            pictureBasedViewHolder.playOverlay.setVisibility(View.GONE);
        }
    }

    private void bindThumbnail(MediaFile item, ImageView thumb) {
        // Images are chosen in order: the thumbnail path first, then the media file itself by its
        // type, and finally the broken-image drawable when neither path exists.
        if (item.getThumbnailUrl() != null) {
            Picasso.get()
                    .load(new File(item.getThumbnailUrl()))
                    .rotate(getOrientation(item))
                    .placeholder(R.drawable.v_ph_photo)
                    .into(thumb);
        } else if (item.getFileUrl() != null) {
            if (item.getType() == PostType.VIDEO) {
                // Glide's frame() takes microseconds, so 1000000L shows the frame one second into
                // the video.
                Glide.with(thumb.getContext())
                        .load(Uri.fromFile(new File(item.getFileUrl())))
                        .frame(1000000L)
                        .into(thumb);
            } else if (item.getType() == PostType.PICTURE) {
                // Full pictures are decoded down to a 128x128 centre crop for the tile.
                Picasso.get()
                        .load(new File(item.getFileUrl()))
                        .resize(128, 128)
                        .centerCrop()
                        .rotate(getOrientation(item))
                        .placeholder(R.drawable.v_ph_photo)
                        .into(thumb);
            }
        } else {
            Picasso.get().load(R.drawable.v_ph_photo_broken)
                    .into(thumb);
        }
    }

    private boolean handleFileSelection(MediaFile item, PictureViewHolder pictureBasedViewHolder) {


        // The checks run in order: mixing types first, then the one-video limit. For example, a
        // second video tapped while one video is selected passes the first two checks and is
        // stopped by the third.
        if (PostType.PICTURE.equals(item.getType()) && isVideoFileSelected()) {
            Toast.makeText(activity, R.string.media_picker_cant_upload_pictures_and_videos_together, Toast.LENGTH_SHORT).show();
            return false;
        } else if (PostType.VIDEO.equals(item.getType()) && isPictureFileSelected()) {
            Toast.makeText(activity, R.string.media_picker_cant_upload_pictures_and_videos_together, Toast.LENGTH_SHORT).show();
            return false;
        }

        if (PostType.VIDEO.equals(item.getType()) && isVideoFileSelected()) {
            Toast.makeText(activity, R.string.media_picker_only_one_video_per_upload, Toast.LENGTH_SHORT).show();
            return false;
        }

        // In single-selection mode, every earlier flag is reset and the list is emptied before
        // this item is added.
        if (configuration.isSingleSelection()) {
            clearSelection();
        }

        if (pictureBasedViewHolder != null) {
            pictureBasedViewHolder.pictureView.setSelected(true);
            // The icon is hidden at once for immediate feedback. On a redraw, bindVideoOverlay
            // shows it again at 0.2 alpha for a selected video.
            pictureBasedViewHolder.playOverlay.setVisibility(View.GONE);
        }
        configuration.getSelected().add(item);
        return true;

    }

    private void handleFileDeselection(MediaFile item, PictureViewHolder pictureBasedViewHolder) {
        if (pictureBasedViewHolder != null) {
            pictureBasedViewHolder.pictureView.setSelected(false);
            if (PostType.VIDEO.equals(item.getType())) {
                pictureBasedViewHolder.playOverlay.setVisibility(View.VISIBLE);
            }
        }
        // List.remove(Object) removes the first element that is equal by equals.
        // restoreSelectionForReloads puts the shown instances into this list so the removal can
        // find them.
        configuration.getSelected().remove(item);
    }

    private int getOrientation(MediaFile item) {
        // Null or non-positive orientations become 0, so Picasso does not rotate. For example, 90
        // stays 90 and -90 becomes 0.
        if (item.getOrientation() != null && item.getOrientation() > 0) {
            return item.getOrientation();
        }
        return 0;
    }

    private void clearSelection() {
        // Flags are reset before the list is cleared, so an item dropped from the selection does
        // not keep showing as selected.
        for (MediaFile file : configuration.getSelected()) {
            file.setSelected(false);
        }
        configuration.getSelected().clear();
    }

    private boolean isPictureFileSelected() {
        return isMediaTypeSelected(PostType.PICTURE);
    }

    private boolean isVideoFileSelected() {
        return isMediaTypeSelected(PostType.VIDEO);
    }

    /**
     * Linear scan of the selection; a null list counts as nothing selected.
     */
    private boolean isMediaTypeSelected(PostType mediaType) {
        if (configuration.getSelected() != null) {
            for (MediaFile file : configuration.getSelected()) {
                if (mediaType.equals(file.getType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the tile views found once in createPictureViewHolder, so binding needs no further
     * findViewById calls.
     */
    public static class PictureViewHolder extends RecyclerView.ViewHolder {

        ForegroundImageView pictureView;
        ImageView playOverlay;

        PictureViewHolder(View mainContainer, ForegroundImageView pictureView, ImageView playOverlay) {
            super(mainContainer);
            this.pictureView = pictureView;
            this.playOverlay = playOverlay;
        }
    }
}
