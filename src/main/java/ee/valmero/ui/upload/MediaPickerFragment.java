/*
 * Fragment that lists device media in a grid through MediaPickerAdapter by overriding the paging,
 * layout and data hooks of BaseRecyclerViewFragment. Each load runs a MediaContentRepository query
 * on an io thread and marks the fresh MediaFile objects that match the current selection. It then
 * emits them on the main thread. The UploadConfiguration holds the type filters, the selection
 * mode and the selected list; it is shared with the adapter and saved in the instance state. The
 * repository falls back to the application's when the fragment is recreated. The camera button
 * either opens MediaCaptureDialogFragment or takes the picture-only path when videos are excluded.
 */
package ee.valmero.ui.upload;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import ee.valmero.R;
import ee.valmero.model.DataSourcePaging;
import ee.valmero.model.MediaFile;
import ee.valmero.model.upload.UploadConfiguration;
import ee.valmero.repository.MediaContentRepository;
import ee.valmero.ui.components.BaseRecyclerViewAdapter;
import ee.valmero.ui.components.BaseRecyclerViewFragment;
import ee.valmero.ui.components.SpacesItemDecoration;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

public class MediaPickerFragment extends BaseRecyclerViewFragment<MediaFile> {

    private static final String TAG = MediaPickerFragment.class.getSimpleName();

    private static final String UPLOAD_CONFIGURATION = "UPLOAD_CONFIGURATION";

    /**
     * One static decoration is shared by every instance, which lets activateLayoutManager remove
     * and re-add the same object.
     */
    private static final SpacesItemDecoration GRID_SPACING = new SpacesItemDecoration(3);

    private UploadConfiguration configuration;

    private MediaContentRepository repository;

    /**
     * The system recreates fragments through this no-argument constructor, leaving configuration
     * and repository null until onActivityCreated restores them.
     */
    public MediaPickerFragment() {
    }

    public MediaPickerFragment(UploadConfiguration configuration, MediaContentRepository repository) {
        this.configuration = configuration;
        this.repository = repository;
    }

    public static MediaPickerFragment newInstance(UploadConfiguration configuration, MediaContentRepository repository) {
        MediaPickerFragment fragment = new MediaPickerFragment(configuration, repository);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The restored configuration replaces the one passed to the constructor, which is gone
        // after the system recreates the fragment; the repository is the application's again.
        if (savedInstanceState != null && savedInstanceState.containsKey(UPLOAD_CONFIGURATION)) {
            // This runs before super.onActivityCreated, so whatever the base class does there sees
            // the restored configuration and repository.
            this.configuration = (UploadConfiguration)savedInstanceState
                    .getSerializable(UPLOAD_CONFIGURATION);
        }
        if (this.repository == null) {
            this.repository = getApplication().getMediaContentRepository();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.actionButton).setOnClickListener((v) -> onClickButtonSend());
        view.findViewById(R.id.cameraButton).setOnClickListener((v) -> onClickButtonCamera());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // putSerializable requires UploadConfiguration to be Serializable. The selected list is
        // saved together with it.
        if (this.configuration != null) {
            outState.putSerializable(UPLOAD_CONFIGURATION, this.configuration);
        }
    }

    @Override
    public BaseRecyclerViewAdapter<MediaFile> initDataAdapter(List<MediaFile> dataset) {
        // The adapter gets the same configuration object, so its selection changes are visible to
        // isAnyMediaItemSelected and to onSaveInstanceState.
        return new MediaPickerAdapter(configuration, dataset, getActivity());
    }

    @Override
    public Observable<List<MediaFile>> getDataObservable(final boolean innerRefreshRequest) {
        // A new Observable is built for each call. subscribeOn puts the repository query on an io
        // thread, and observeOn delivers the result on the main thread.
        return Observable.create((ObservableEmitter<List<MediaFile>> emitter) -> {
            try {
                if (!emitter.isDisposed()) {
                    // Depending on Paging datasource parameter:
                    List<MediaFile> mediaContent = null;
                    // Only data source 0 queries the repository. The flags are negated filters, so
                    // videos are included unless isExcludeVideos is set, and pictures likewise.
                    if (paging.getCurrentDataSource() == 0) {
                        mediaContent = repository.getMediaFiles(
                                paging, getContextForMediaRepository(),
                                !configuration.isExcludeVideos(), !configuration.isExcludePictures(),
                                innerRefreshRequest);
                    }
                    // The log line shows data source, result count, start position and page size,
                    // in that order.
                    String msg = String.format(Locale.US, "%d query results: %d %d %d",
                            paging.getCurrentDataSource(),
                            mediaContent != null ? mediaContent.size() : 0,
                            paging.getStartPos(innerRefreshRequest),
                            paging.getPageSize());
                    Log.d(TAG, msg);
                    // The selection is restored before emission, so the items reach the adapter
                    // already flagged.
                    restoreSelectionForReloads(mediaContent);
                    emitter.onNext(mediaContent);

                    // Each subscription emits one list, then completes unless it has been disposed
                    // in the meantime.
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including one from the repository, reaches the subscriber as
                // onError unless the subscription was disposed.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void onClickButtonSend() {
        // With no connection, the method stops after the toast. When skipping is disabled and
        // nothing is selected, only the selection-required toast is shown.
        if (!getApplication().isOnline()) {
            Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        if (configuration.isDisableSkip() && !isAnyMediaItemSelected()) {
            Toast.makeText(getActivity(), R.string.selection_required, Toast.LENGTH_SHORT).show();
        }
    }

    public boolean isAnyMediaItemSelected() {
        // Returns false until the adapter exists, even when the configuration already holds a
        // selection.
        return dataAdapter != null && configuration.getSelected() != null && !configuration.getSelected().isEmpty();
    }

    public void restoreSelectionForReloads() {
        if (dataAdapter != null) {
            restoreSelectionForReloads(dataAdapter.getDataset());
        }
    }

    public void notifyDataChanged() {
        if (dataAdapter != null) {
            dataAdapter.notifyDataSetChanged();
        }
    }

    public void onMediaFileSelected(MediaFile item) {
        // Passes a null holder and no redraw, so only the item flag and the selected list change;
        // notifyDataChanged refreshes the grid afterwards.
        if (dataAdapter != null) {
            ((MediaPickerAdapter)dataAdapter).onMediaFileSelected(item, null, false);
        }
    }

    @Override
    protected void initPaging() {

        // The paging datasource parameter selects the media source:
        paging = new DataSourcePaging(2);

        //set page size for "lazy load"
        paging.setVisibleThreshold(15L);
        paging.setPageSize(60L);
    }

    @Override
    protected void activateLayoutManager() {
        // The grid uses 4 columns, or 5 on large and extra-large screens.
        layoutManager = new GridLayoutManager(getActivity(), getColumnCount(getResources()));
        ((GridLayoutManager) layoutManager)
                .setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Detail tiles take one span, while a null placeholder spans the full row;
                        // for example, on a large screen a loading entry fills all 5 columns.
                        return dataAdapter != null
                                && dataAdapter.getDataset() != null
                                && dataAdapter.getDataset().get(position) != null ?
                                /* With details item */ 1 : /* Loading indicator expanded to all available area */
                                /* With loading item */ getColumnCount(getResources());
                    }
                });
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Removing before adding keeps spacing from stacking when this method runs more than once
        // on the same RecyclerView.
        recyclerView.removeItemDecoration(GRID_SPACING);
        recyclerView.addItemDecoration(GRID_SPACING);
    }

    @Override
    protected boolean isBottomNavigationVisible() {
        return false;
    }

    @Override
    protected int getSwipeRefreshLayoutId() {
        return R.id.media_picker_swipe_refresh_layout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.media_picker_recycler_view;
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.fragment_media_picker_view;
    }

    /**
     * Do not use caching for MediaPickerFragment.
     * @return whether caching is enabled
     */
    @Override
    protected boolean isCacheSupported() {
        return false;
    }

    private void onClickButtonCamera() {
        // With videos excluded no choice is offered, so the picture path is taken directly.
        // Otherwise the dialog gets this fragment's bus and is shown under DIALOG_ID.
        if (this.configuration.isExcludeVideos()) {
            openCameraForPicture();
        } else {
            MediaCaptureDialogFragment.newInstance(getEventBus()).show(
                    requireActivity().getSupportFragmentManager(), MediaCaptureDialogFragment.DIALOG_ID);
        }
    }

    private void openCameraForPicture() {
    }

    private void restoreSelectionForReloads(List<MediaFile> content) {
        if (content != null && !content.isEmpty()) {
            for (MediaFile newItem : content) {
                if (newItem != null) {
                    int matchingItemFromUpcomingResultIndex = -1;
                    // Items are matched to the selection by fileUrl, because a reload returns new
                    // MediaFile objects for the same files.
                    if (configuration.getSelected() != null && !configuration.getSelected().isEmpty()) {
                        for (int i = 0; i < configuration.getSelected().size(); i++) {
                            MediaFile existingSelectedItem = configuration.getSelected().get(i);
                            if (newItem.getFileUrl().equals(existingSelectedItem.getFileUrl())) {
                                matchingItemFromUpcomingResultIndex = i;
                                break;
                            }
                        }
                    }
                    // The stale object is replaced by the new instance at the same index, which
                    // keeps the selection order. For example, a selection [A with url x] reloaded
                    // as A' with url x becomes [A'] with A' flagged, so a later tap on A' removes
                    // it from the list.
                    if (matchingItemFromUpcomingResultIndex >= 0) {
                        newItem.setSelected(true);
                        configuration.getSelected().remove(matchingItemFromUpcomingResultIndex);
                        configuration.getSelected().add(matchingItemFromUpcomingResultIndex, newItem);
                    } else {
                        // Clear deselected item:
                        newItem.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Return the number of columns based on the current screen layout
     *
     * @param res resources holding the current configuration
     * @return 5 for large and extra large screens, 4 otherwise
     */
    private static int getColumnCount(Resources res) {
        int colCount = 4;
        // screenLayout packs several layout flags; the mask keeps only the size bits compared
        // below.
        int screenSize = res.getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                colCount = 5;
        }
        return colCount;
    }

    private Context getContextForMediaRepository() {
        // getActivity() returns null while the fragment is detached, so the repository query falls
        // back to the load callback's context and then to getContext().
        if (getActivity() != null) {
            return getActivity();
        }
        if (loadDataCompletedCallback != null) {
            return loadDataCompletedCallback.getContext();
        }
        return getContext();
    }
}
