/*
 * Lists business categories, each with an icon and a name, and lets the user expand one category
 * to read its description and go on to choosing a service provider. A tap on a row calls
 * openCategoryDetails, which starts a reveal animation, registers a back-press handler and shows
 * the description and buttons. The back button or the system back press runs hideCategoryDetails,
 * which undoes these steps. The next button writes the chosen field and service into the
 * fragment's booking controller and navigates on. While a row is open, the adapter keeps its
 * container and scroll-check views in fields it shares with its base class. It also keeps the
 * inDetailedView flag, so only one category can be opened at a time.
 */
package ee.valmero.ui.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.AnimationStateHolder;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessService;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.animations.RevealAnimationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessCategoryAdapter extends ScrollLockRecyclerViewAdapter<BusinessCategoryAdapter.BusinessCategoryViewHolder> {

    /**
     * Maps icon file names to drawables bundled with the app; names that are not listed are
     * downloaded instead.
     */
    private static Map<String, Integer> ICONS = new HashMap<>();
    public static final String TAG = BusinessCategoryAdapter.class.getSimpleName();
    /**
     * Template for the download URL; the icon file name is formatted into its single %s.
     */
    private static final String ICON_DOWNLOAD_URL = "https://content.example/icons/png/%s.png";

    static {
        ICONS.put("icon_dermatology", R.drawable.icon_dermatology);
        ICONS.put("icon_general_medical", R.drawable.icon_general_medical);
        ICONS.put("icon_gynaecologist", R.drawable.icon_gynaecologist);
        ICONS.put("icon_home_visits", R.drawable.icon_home_visits);
        ICONS.put("icon_midwife", R.drawable.icon_midwife);
        ICONS.put("icon_neurology", R.drawable.icon_neurology);
        ICONS.put("icon_nutritional", R.drawable.icon_nutritional);
        ICONS.put("icon_occupational_therapist", R.drawable.icon_occupational_therapist);
        ICONS.put("icon_pediatrics", R.drawable.icon_pediatrics);
        ICONS.put("icon_pharmacist", R.drawable.icon_pharmacist);
        ICONS.put("icon_physiotherapist", R.drawable.icon_physiotherapist);
        ICONS.put("icon_psychology", R.drawable.icon_psychology);
        ICONS.put("icon_rehabilitation", R.drawable.icon_rehabilitation);
        ICONS.put("icon_speech_therapy", R.drawable.icon_speech_therapy);
        ICONS.put("icon_head", R.drawable.icon_head);
        ICONS.put("icon_urology", R.drawable.icon_urology);
        ICONS.put("icon_cardiology", R.drawable.icon_cardiology);
        ICONS.put("icon_no_smoking", R.drawable.icon_no_smoking);
        ICONS.put("icon_embryology", R.drawable.icon_embryology);
        ICONS.put("icon_stomatology", R.drawable.icon_stomatology);
    }

    private List<BusinessField> dataSet;
    /**
     * Handed to the reveal animation when a category is expanded.
     */
    private View translationYAnimationEndView;

    public BusinessCategoryAdapter(AbstractBaseFragment parentFragment, List<BusinessField> dataSet, View translationYAnimationEndView) {
        this.parentFragment = parentFragment;
        this.dataSet = dataSet;
        this.translationYAnimationEndView = translationYAnimationEndView;
    }

    @NonNull
    @Override
    public BusinessCategoryAdapter.BusinessCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cast requires the inflated layout's root to be a ConstraintLayout.
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                                                                           .inflate(R.layout.list_item_business_category, parent, false);

        ImageView picture = layout.findViewById(R.id.categoryIcon);
        TextView category = layout.findViewById(R.id.category);
        TextView description = layout.findViewById(R.id.description);
        View itemSeparator = layout.findViewById(R.id.itemSeparator);
        View buttonContainer = layout.findViewById(R.id.buttonContainer);
        TextView nextButton = layout.findViewById(R.id.nextButton);
        TextView backButton = layout.findViewById(R.id.backButton);
        View topScrollCheckView = layout.findViewById(R.id.topScrollCheckView);
        View bottomScrollCheckView = layout.findViewById(R.id.bottomScrollCheckView);

        return new BusinessCategoryAdapter.BusinessCategoryViewHolder(layout, picture, category, description, itemSeparator, buttonContainer, nextButton, backButton, topScrollCheckView, bottomScrollCheckView);
    }

    @Override
    public void onBindViewHolder(@NonNull BusinessCategoryAdapter.BusinessCategoryViewHolder holder, int position) {
        // The listeners are set again on every bind, so each one refers to the field and holder of
        // the current position.
        BusinessField businessField = dataSet.get(position);
        renderCategoryIcon(businessField, holder);
        holder.category.setText(businessField.getTranslation());

        holder.container.setOnClickListener((View view) -> {
            // Tapping a row that is already expanded does nothing; opening happens only through
            // openCategoryDetails.
            if (businessField.getAnimationStateHolder() != null && businessField.getAnimationStateHolder().isExpanded()) {
                return;
            }

            openCategoryDetails(holder, businessField);
        });

        // Collapses only while the field's animation state reports expanded; the button becomes
        // visible only after openCategoryDetails has run.
        holder.backButton.setOnClickListener(view -> {
            if (businessField.getAnimationStateHolder().isExpanded()) {
                hideCategoryDetails(holder, businessField);
            }
        });

        holder.nextButton.setOnClickListener(view -> {
            // Removes the back handler first, so a back press on the next screen does not try to
            // collapse this row.
            if (onBackPressedCallback != null) {
                onBackPressedCallback.remove();
            }

            parentFragment.getBookingController().resetBookingSelectServiceProvidersFilters();
            parentFragment.getBookingController().setSelectedBusinessField(businessField);
            BusinessService service = new BusinessService();

            // The service gets the further subcategory when the field has one; otherwise it gets
            // the plain subcategory, never both.
            if (businessField.getFurtherSubcategory() != null) {
                service.setFurtherSubcategory(businessField.getFurtherSubcategory());
                parentFragment.getBookingController().getBooking().setService(service);
            } else {
                service.setSubcategory(businessField.getSubcategory());
                parentFragment.getBookingController().getBooking().setService(service);
            }

            NavController navController = Navigation.findNavController(getParentFragmentView());
            navController.navigate(R.id.action_bookingStepSelectCategoryFragment_to_bookingStepSelectServiceProviderFragment);
        });
    }

    private View getParentFragmentView() {
        return parentFragment.getView();
    }

    /**
     * Hides the detail views at once, then animates the row closed. The back handler is removed
     * and both expanded flags are cleared only when the hide animation ends.
     */
    private void hideCategoryDetails(@NonNull BusinessCategoryAdapter.BusinessCategoryViewHolder holder, BusinessField businessField) {
        hideDetailedViewItems(holder);
        AnimationStateHolder animationStateHolder = businessField.getAnimationStateHolder();

        RevealAnimationUtils.hide(holder.container, animationStateHolder, new RevealAnimationUtils.OnRevealAnimationEnded() {
            @Override
            public void onEnd() {
                if (onBackPressedCallback != null) {
                    onBackPressedCallback.remove();
                }

                animationStateHolder.setExpanded(false);
                inDetailedView = false;
            }
        });
    }

    /**
     * Clears the shared container and scroll-check fields, which revealDetailedViewItems sets, and
     * puts the row back into its collapsed look.
     */
    private void hideDetailedViewItems(@NonNull BusinessCategoryAdapter.BusinessCategoryViewHolder holder) {
        container = null;
        currentBottomScrollCheckView = null;
        currentTopScrollCheckView = null;

        RevealAnimationUtils.deAnimateHeight(holder.topScrollCheckView);

        holder.bottomScrollCheckView.setVisibility(View.GONE);
        holder.description.setText(null);
        holder.description.setVisibility(View.GONE);
        holder.buttonContainer.setVisibility(View.GONE);
        holder.itemSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * Records this holder's views as the current open row, then fades the description and buttons
     * in over 500 ms from alpha 0. The category name is shown when there is no description
     * translation.
     */
    private void revealDetailedViewItems(@NonNull BusinessCategoryAdapter.BusinessCategoryViewHolder holder, BusinessField businessField) {
        holder.bottomScrollCheckView.setVisibility(View.VISIBLE);
        this.currentBottomScrollCheckView = holder.bottomScrollCheckView;
        this.currentTopScrollCheckView = holder.topScrollCheckView;
        this.container = holder.container;

        holder.description.setAlpha(0);
        holder.description.setText(businessField.getDescriptionTranslation() != null ? businessField.getDescriptionTranslation() : businessField.getTranslation());
        holder.description.setVisibility(View.VISIBLE);
        holder.description.animate().alpha(1).setDuration(500);

        holder.buttonContainer.setAlpha(0);
        holder.buttonContainer.setVisibility(View.VISIBLE);
        holder.buttonContainer.animate().alpha(1).setDuration(500);
    }

    private void openCategoryDetails(@NonNull BusinessCategoryViewHolder holder, BusinessField businessField) {
        // Guards against opening a second category while another is still open or not yet fully
        // closed.
        if (inDetailedView) {
            return;
        }

        this.inDetailedView = true;
        RevealAnimationUtils.animateHeight(holder.topScrollCheckView);

        // Enabled from the start; a back press collapses this row and does not leave the screen
        // while the row is expanded.
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (businessField.getAnimationStateHolder().isExpanded()) {
                    hideCategoryDetails(holder, businessField);
                }
            }
        };

        // Registered with the fragment as lifecycle owner, so the dispatcher drops the callback
        // when the fragment is destroyed.
        parentFragment.requireActivity().getOnBackPressedDispatcher().addCallback(parentFragment, onBackPressedCallback);

        AnimationStateHolder animationStateHolder = businessField.getAnimationStateHolder();

        // The animation state is created lazily on the first expand and kept on the BusinessField
        // for later binds and for the back handlers.
        if (animationStateHolder == null) {
            animationStateHolder = new AnimationStateHolder();
            businessField.setAnimationStateHolder(animationStateHolder);
        }

        RevealAnimationUtils.reveal(parentFragment.getActivity(), animationStateHolder, holder.container, translationYAnimationEndView, new RevealAnimationUtils.OnRevealAnimationEnded() {
            @Override
            public void onEnd() {
                Log.d(TAG, "Reveal animation finished!");
            }
        });

        holder.itemSeparator.setVisibility(View.GONE);
        revealDetailedViewItems(holder, businessField);
    }

    /**
     * A bundled icon cancels any Picasso load still pending for this ImageView, so an earlier
     * download for a recycled holder cannot replace it; a missing or null entry falls back to the
     * download.
     */
    private void renderCategoryIcon(BusinessField businessField, @NonNull BusinessCategoryViewHolder viewHolder) {
        if (ICONS.containsKey(businessField.getIconFileName())) {
            Integer icon = ICONS.get(businessField.getIconFileName());

            if (icon != null) {
                parentFragment.getPicasso().cancelRequest(viewHolder.picture);
                viewHolder.picture.setImageDrawable(getDrawable(icon));
            } else {
                loadCategoryIconFromWeb(businessField, viewHolder);
            }
        } else {
            loadCategoryIconFromWeb(businessField, viewHolder);
        }
    }

    /**
     * Picasso loads the image asynchronously into the holder's ImageView.
     */
    private void loadCategoryIconFromWeb(BusinessField businessField, @NonNull BusinessCategoryViewHolder viewHolder) {
        String downloadUrl = String.format(ICON_DOWNLOAD_URL, businessField.getIconFileName());
        parentFragment.getPicasso().load(Uri.parse(downloadUrl)).into(viewHolder.picture);
    }

    private Drawable getDrawable(int icon) {
        return parentFragment.getResources().getDrawable(icon);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Caches the row's child views; the container is the view that is expanded, collapsed and
     * tapped.
     */
    static class BusinessCategoryViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView picture;
        TextView category;
        TextView description;
        View itemSeparator;
        View buttonContainer;
        TextView nextButton;
        TextView backButton;
        View topScrollCheckView;
        View bottomScrollCheckView;

        BusinessCategoryViewHolder(ConstraintLayout container, ImageView picture, TextView category, TextView description, View itemSeparator, View buttonContainer, TextView nextButton, TextView backButton, View topScrollCheckView, View bottomScrollCheckView) {
            super(container);

            this.container = container;
            this.picture = picture;
            this.category = category;
            this.description = description;
            this.itemSeparator = itemSeparator;
            this.buttonContainer = buttonContainer;
            this.nextButton = nextButton;
            this.backButton = backButton;
            this.topScrollCheckView = topScrollCheckView;
            this.bottomScrollCheckView = bottomScrollCheckView;
        }
    }
}
