/*
 * Adds debounced text search on top of the paged recycler-view fragment. Each edit in the search
 * field removes any pending callback and posts a new one on the field, so only text left unchanged
 * for the delay reaches onTextChanged. When that text differs from the last search, the fragment
 * checks connectivity, disposes the running data subscription, shows a loading row, resets paging
 * and reloads. loadData skips fetching while the text is blank unless a subclass allows empty
 * searches, and resetPaging renews the Date kept in createdFilter.
 */
package ee.valmero.ui.components;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;

import ee.valmero.R;
import ee.valmero.model.BaseEntity;

import java.util.Date;

public abstract class BaseSearchRecyclerViewFragment<T extends BaseEntity> extends BaseRecyclerViewFragment<T> {
    private static final String TAG = BaseSearchRecyclerViewFragment.class.getSimpleName();
    private static final boolean DEBUG = false;


    protected String currentSearchText = "";
    /**
     * Milliseconds, as postDelayed takes them: typing "ab" quickly posts two callbacks, but the
     * first is removed, so one search for "ab" runs 600 ms after the last key.
     */
    private static final long DEBOUNCE_DELAY = 600;

    private TextInputEditText searchEditText;
    /**
     * Holds the one pending search callback so the next edit can remove it before posting another.
     */
    private Runnable debounceRunnable;


    private Date createdFilter;

    /**
     * A null field is ignored, leaving search unwired.
     */
    protected void configureSearchView(TextInputEditText searchView) {
        if (searchView != null) {
            this.searchEditText = searchView;
            searchView.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    if (debounceRunnable != null) {
                        searchEditText.removeCallbacks(debounceRunnable);
                    }

                    // create the new debounce runnable and post it on the search view to be run after the
                    // DEBOUNCE_DELAY timeout
                    debounceRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Reads the Editable when the callback fires, so it sees the text as
                            // of firing.
                            BaseSearchRecyclerViewFragment.this.onTextChanged(s.toString());
                        }
                    };
                    searchEditText.postDelayed(debounceRunnable, DEBOUNCE_DELAY);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Not used
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // not used
                }
            });
        }
    }

    private void onTextChanged(String searchText) {
        // Identical text, such as typing and deleting a character within the delay, causes no
        // reload.
        if (!searchText.equals(currentSearchText)) {
            if (searchText.isEmpty()) {
                currentSearchText = "";
            } else {
                currentSearchText = searchText;
            }

            // The text is stored before this check, so after the no-connection toast the same text
            // does not search again until it changes.
            if (!getApplication().isOnline()) {
                Toast.makeText(getContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
                return;
            }

            // Stops the request for the previous text before the list is cleared.
            if (dataSubscription != null && !dataSubscription.isDisposed()) {
                dataSubscription.dispose();
            }
            if (dataAdapter != null) {
                dataAdapter.clear();
                dataAdapter.addLoading();
            }
            resetPaging();
            loadData(false);
        }
    }

    @Override
    protected void resetPaging() {
        // Renewed before the base reset so each new search starts with a fresh timestamp.
        createdFilter = new Date();
        super.resetPaging();
    }

    @Override
    protected void loadData(boolean showLoading) {
        // Blank text without empty-search support empties the list and sends no request.
        if (!isSearchTextValid()) {
            if (dataAdapter != null) {
                dataAdapter.clear();
            }
            loading.set(showLoading);
            return;
        }
        // Covers a first load made before resetPaging ever ran.
        if (createdFilter == null) {
            createdFilter = new Date();
        }
        super.loadData(showLoading);
    }

    private boolean isSearchTextValid() {
        // Whitespace-only text such as "  " also counts as empty.
        if (!isEmptySearchSupported() && (currentSearchText == null || currentSearchText.trim().isEmpty())) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses return true to allow loading with blank search text.
     */
    protected boolean isEmptySearchSupported() {
        return false;
    }
}
