/*
 * Backs a RecyclerView list of entities in which some dataset entries stand for special rows
 * rather than items: a null entry is a loading row, and an entity whose id equals NO_CONTENT_ID or
 * NO_RESULTS_ID is an empty-state row. getItemViewType maps each position to one of five row
 * types, onCreateViewHolder builds a matching holder, and onBindViewHolder binds it, passing real
 * items to the subclass along with the entry just above them. Subclasses supply the item holder,
 * the item binding, and the layout and optional action view of the no-content row. The dataset
 * list is kept by reference, not copied, so callers change rows by editing that list.
 */
package ee.valmero.ui.components;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.BaseEntity;
import ee.valmero.model.User;
import ee.valmero.model.UserSession;

import java.util.List;

public abstract class GenericBaseEntityAdapter<T extends BaseEntity> extends BaseRecyclerViewAdapter<T> {
    private static final String TAG = GenericBaseEntityAdapter.class.getSimpleName();
    /**
     * View type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder; they only need to differ from one another.
     */
    private static final int ITEM_LOADING_FULL_SCREEN = 0;
    private static final int ITEM_LOADING = 1;
    private static final int ITEM_DETAILS = 2;
    private static final int ITEM_NO_CONTENT = 3;
    private static final int ITEM_NO_RESULTS = 4;

    /**
     * Sentinel ids: an entity carrying one of these in the dataset is drawn as the no-content or
     * no-results row instead of as an item.
     */
    public static final long NO_CONTENT_ID = -1L;
    public static final long NO_RESULTS_ID = -2L;

    protected Context context;
    protected UserSession userSession;
    protected Picasso picasso;
    private MediaPlayer mPlayer;

    /**
     * Binds a real item; previousEntity is the dataset entry one position up, or null at position
     * 0, so a subclass can compare neighbours. It may also be null or a sentinel entity when the
     * row above is a loading or empty-state row.
     */
    protected abstract void onBindItemViewHolder(T entity, RecyclerView.ViewHolder holder, T previousEntity);

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    private List<T> dataset;

    /**
     * Holder for the no-results row; actionView is the optional clickable view inside it and may
     * be null.
     */
    public static class NoResultsItemViewHolder extends RecyclerView.ViewHolder {
        View mainContainer;
        View actionView;

        NoResultsItemViewHolder(View viewGroup, View actionView) {
            super(viewGroup);
            this.mainContainer = viewGroup;
            this.actionView = actionView;
        }
    }

    public static class NoContentItemViewHolder extends RecyclerView.ViewHolder {
        View mainContainer;
        View actionView;

        NoContentItemViewHolder(View viewGroup, View actionView) {
            super(viewGroup);
            this.mainContainer = viewGroup;
            this.actionView = actionView;
        }
    }

    public GenericBaseEntityAdapter(List<T> dataset, Context context, UserSession userSession, Picasso picasso) {
        this.dataset = dataset;
        this.context = context;
        this.userSession = userSession;
        this.picasso = picasso;
    }

    public List<T> getDataset() {
        return dataset;
    }

    protected User getUser() {
        return userSession.getUser();
    }

    /**
     * Null entries are placeholders for data still loading: at position 0 the whole list is
     * loading, so the full-screen variant is used, elsewhere a small loading row. Example: dataset
     * [a, b, null] gives DETAILS, DETAILS, LOADING, while [null] gives LOADING_FULL_SCREEN.
     */
    public int getItemViewType(int position) {
        BaseEntity entity = getDataset().get(position);
        if (entity != null) {
            // The null checks let an entity without an id fall through to ITEM_DETAILS.
            if (entity.getId() != null && entity.getId().equals(NO_CONTENT_ID)) {
                return ITEM_NO_CONTENT;
            } else if (entity.getId() != null && entity.getId().equals(NO_RESULTS_ID)) {
                return ITEM_NO_RESULTS;
            } else {
                return ITEM_DETAILS;
            }
        } else {
            if (position == 0) {
                return ITEM_LOADING_FULL_SCREEN;
            } else {
                return ITEM_LOADING;
            }
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_LOADING_FULL_SCREEN:
                return createFullScreenLoadingViewHolder(parent);
            case ITEM_DETAILS:
                return createItemViewHolder(parent, viewType);
            case ITEM_NO_CONTENT:
                return createNoContentViewHolder(parent);
            case ITEM_NO_RESULTS:
                return createNoResultsViewHolder(parent);
            // Any type not matched above, as well as ITEM_LOADING, gets the plain loading holder.
            case ITEM_LOADING:
            default:
                return createLoadingViewHolder(parent);
        }
    }


    private RecyclerView.ViewHolder createNoContentViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(getNoContentLayout(), parent, false);

        View actionView = null;
        int actionViewId = getNoContentActionViewId();
        // Resource ids are positive, so a value of 0 or below from the subclass means the layout
        // has no action view and the holder's actionView stays null.
        if (actionViewId > 0) {
            actionView = v.findViewById(actionViewId);
        }
        return new NoContentItemViewHolder(v, actionView);
    }

    private RecyclerView.ViewHolder createNoResultsViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_no_results, parent, false);

        // The no-results row reuses the no-content image view and makes it visible.
        createNoContentImage(v);
        TextView actionView = createNoContentActionView(v);
        return new NoResultsItemViewHolder(v, actionView);
    }

    private void createNoContentImage(View v) {
        ImageView imageView = v.findViewById(R.id.no_content_image);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * When getNoResultsActionViewText returns null the action view is hidden with GONE so it takes
     * no space; otherwise it shows that text.
     */
    private TextView createNoContentActionView(View v) {
        TextView actionView = v.findViewById(R.id.no_results_action_view);
        String actionViewText = getNoResultsActionViewText();
        if (actionViewText != null) {
            actionView.setText(actionViewText);
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
        return actionView;
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof NoResultsItemViewHolder) {
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer = null;
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    private void onBindNoResultsViewHolder(@NonNull RecyclerView.ViewHolder holder) {
        NoResultsItemViewHolder noResultsItemViewHolder = (NoResultsItemViewHolder) holder;
        if (noResultsItemViewHolder.actionView != null) {
            // The listener is set on every bind, replacing the previous one, because holders are
            // recycled between positions.
            noResultsItemViewHolder.actionView.setOnClickListener(view -> onNoResultsActionViewClicked());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The entry is read before the switch so the default branch can log its id; the type is
        // recomputed from the same position.
        BaseEntity entity = getDataset().get(position);

        switch (getItemViewType(position)) {
            case ITEM_LOADING_FULL_SCREEN:
            case ITEM_LOADING:
                // Loading rows have nothing to bind.
                break;
            case ITEM_NO_RESULTS:
                onBindNoResultsViewHolder(holder);
                break;
            case ITEM_DETAILS:
                // The cast is unchecked; entries reaching here are non-null and carry neither
                // sentinel id, as getItemViewType decided.
                onBindItemViewHolder((T) entity, holder, position > 0 ? getDataset().get(position - 1) : null);
                break;

            default:
                // No-content rows arrive here and are only logged, so their holder shows its
                // layout as inflated.
                Log.d(TAG, "Unable to handle " + entity.getId());
                break;
        }
    }

    private String getNoResultsActionViewText() {
        return null;
    }

    private void onNoResultsActionViewClicked() {

    }

    /**
     * Return the id of a view inside getNoContentLayout to expose it as the no-content action
     * view, or 0 for none.
     */
    protected abstract int getNoContentActionViewId();

    protected abstract int getNoContentLayout();
}
