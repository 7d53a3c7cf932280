/*
 * Binds a list of DigitalResource items into card rows that, depending on their type, either
 * navigate somewhere when tapped or expand in place to show details. onCreateViewHolder inflates a
 * row and caches its views. onBindViewHolder fills the image, title, type icon, count line and up
 * to five child sub items, and sets the click handlers. Expansion goes through
 * openDigitalResourceDetails, which registers a back handler and runs a reveal animation.
 * hideDigitalResourceDetails reverses it and, when the animation ends, clears the shared
 * inDetailedView flag. That flag, onBackPressedCallback and the current scroll-check and container
 * fields are shared by all rows, so only one row is expanded at a time.
 */
package ee.valmero.ui.adapters;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.AnimationStateHolder;
import ee.valmero.model.BusinessField;
import ee.valmero.model.digital.resource.DigitalResource;
import ee.valmero.model.digital.resource.DigitalResourceFile;
import ee.valmero.model.digital.resource.DigitalResourceTag;
import ee.valmero.model.enums.DigitalResourceType;
import ee.valmero.ui.AbstractBaseFragment;
import ee.valmero.ui.animations.RevealAnimationUtils;
import ee.valmero.ui.digital.resource.DigitalResourcesFragment;

import java.util.List;
import java.util.stream.Collectors;

public class DigitalResourceAdapter extends ScrollLockRecyclerViewAdapter<DigitalResourceAdapter.DigitalResourceViewHolder> {
    /**
     * Log tag; its only use here is the debug message written when a reveal animation finishes.
     */
    public static final String TAG = DigitalResourceAdapter.class.getSimpleName();

    /**
     * Held by reference, not copied. getItemCount and onBindViewHolder index straight into it, so
     * every bound position must lie in 0..size-1.
     */
    private final List<DigitalResource> dataSet;

    /**
     * Passed to RevealAnimationUtils.reveal as the view an expanding row animates toward.
     */
    private final View translationYAnimationEndView;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class DigitalResourceViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView picture;
        ImageView resourceTypeIcon;
        TextView title;
        TextView childCount;
        View itemSeparator;

        // highlighted view items
        TextView description;
        View subItemsSeparator;
        View subItem1;
        View subItem2;
        View subItem3;
        View subItem4;
        View subItem5;
        View buttonContainer;
        TextView nextButton;
        TextView backButton;

        /**
         * topScrollCheckView has its height animated on open and reset on close.
         * bottomScrollCheckView is shown only while the row is expanded. Both are copied into the
         * shared current* fields so scroll handling can find the expanded row.
         */
        View topScrollCheckView;
        View bottomScrollCheckView;

        /**
         * The container is also passed to super, so holder.container is the holder's itemView, the
         * row root that click listeners and reveal animations act on.
         */
        DigitalResourceViewHolder(ConstraintLayout container, ImageView picture, ImageView resourceTypeIcon, TextView title, TextView childCount, View itemSeparator,  TextView description, View subItemsSeparator, View subItem1, View subItem2, View subItem3, View subItem4, View subItem5, View buttonContainer, TextView nextButton, TextView backButton, View topScrollCheckView, View bottomScrollCheckView) {
            super(container);
            this.container = container;
            this.picture = picture;
            this.resourceTypeIcon = resourceTypeIcon;
            this.title = title;
            this.childCount = childCount;
            this.itemSeparator = itemSeparator;
            this.description = description;
            this.subItemsSeparator = subItemsSeparator;
            this.subItem1 = subItem1;
            this.subItem2 = subItem2;
            this.subItem3 = subItem3;
            this.subItem4 = subItem4;
            this.subItem5 = subItem5;
            this.buttonContainer = buttonContainer;
            this.nextButton = nextButton;
            this.backButton = backButton;
            this.topScrollCheckView = topScrollCheckView;
            this.bottomScrollCheckView = bottomScrollCheckView;
        }
    }

    /**
     * parentFragment is stored in the shared base field. It must be a DigitalResourcesFragment for
     * AI recommendation rows, because navigateToAiRecommendation casts it.
     */
    public DigitalResourceAdapter(AbstractBaseFragment parentFragment, List<DigitalResource> dataSet, View translationYAnimationEndView) {
        this.parentFragment = parentFragment;
        this.dataSet = dataSet;
        this.translationYAnimationEndView = translationYAnimationEndView;
    }

    @Override
    public DigitalResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. The cast requires the
        // layout root to be a ConstraintLayout; otherwise a ClassCastException is thrown. All
        // findViewById lookups happen once here, so binding a recycled row does none.
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_digital_resource, parent, false);

        ImageView picture = layout.findViewById(R.id.digitalResourcePicture);
        ImageView resourceTypeIcon = layout.findViewById(R.id.resourceTypeIcon);
        TextView title = layout.findViewById(R.id.title);
        TextView childCount = layout.findViewById(R.id.childCount);
        View itemSeparator = layout.findViewById(R.id.itemSeparator);

        // highlighted view items when tapped
        View subItemsSeparator = layout.findViewById(R.id.subItemsSeparator);
        View subItem1 = layout.findViewById(R.id.subItem1);
        View subItem2 = layout.findViewById(R.id.subItem2);
        View subItem3 = layout.findViewById(R.id.subItem3);
        View subItem4 = layout.findViewById(R.id.subItem4);
        View subItem5 = layout.findViewById(R.id.subItem5);
        TextView description = layout.findViewById(R.id.description);
        View buttonContainer = layout.findViewById(R.id.buttonContainer);
        TextView nextButton = layout.findViewById(R.id.nextButton);
        TextView backButton = layout.findViewById(R.id.backButton);
        View topScrollCheckView = layout.findViewById(R.id.topScrollCheckView);
        View bottomScrollCheckView = layout.findViewById(R.id.bottomScrollCheckView);

        return new DigitalResourceViewHolder(layout, picture, resourceTypeIcon, title, childCount, itemSeparator, description, subItemsSeparator, subItem1, subItem2, subItem3, subItem4, subItem5, buttonContainer, nextButton, backButton, topScrollCheckView, bottomScrollCheckView);
    }

    @Override
    public void onBindViewHolder(DigitalResourceViewHolder holder, int position) {
        DigitalResource resource = dataSet.get(position);

        // Binds digital resource image
        String iconUrl = null;
        // The thumbnail wins over the icon. If the chosen URL is null, empty or only whitespace,
        // no image load is started for the picture.
        if (resource.getThumbnailUrl() != null) {
            iconUrl = resource.getThumbnailUrl();
        } else {
            iconUrl = resource.getIconUrl();
        }
        if (iconUrl != null && !iconUrl.trim().isEmpty()) {
            parentFragment.getPicasso().load(Uri.parse(iconUrl)).into(holder.picture);
        }

        // Binds digital resource title
        List<DigitalResource> children = resource.getChildren();
        // CONSULTATION rows always show a fixed string as the title. Other types use the
        // translated title when a translation exists, else the raw title.
        if (resource.getType() == DigitalResourceType.CONSULTATION) {
            holder.title.setText(parentFragment.getResources().getString(R.string.pick_consultant_title));
        } else {
            holder.title.setText(resource.getTranslation() != null ? resource.getTranslation().getTitle() : resource.getTitle());
        }

        // Binds digital resource child count and type icon
        if (resource.getType() == DigitalResourceType.BOOK) {
            // Each type picks its own icon and count line. Holders are recycled, so every branch
            // sets childCount visibility explicitly and none inherits it from a previously bound
            // row.
            parentFragment.getPicasso().load(R.drawable.icon_digital_resource_book).into(holder.resourceTypeIcon);
            holder.childCount.setVisibility(View.GONE);
        } else if (resource.getType() == DigitalResourceType.CONSULTATION) {
            parentFragment.getPicasso().load(R.drawable.icon_digital_resource_consultation).into(holder.resourceTypeIcon);
            holder.childCount.setText(parentFragment.getResources().getString(R.string.pick_consultant));
            holder.childCount.setVisibility(View.VISIBLE);
        } else if (resource.getType() == DigitalResourceType.COACHING) {
            parentFragment.getPicasso().load(R.drawable.icon_digital_resource_consultation).into(holder.resourceTypeIcon);
            holder.childCount.setText(null);
            holder.childCount.setVisibility(View.GONE);
        } else if (resource.getType() == DigitalResourceType.APP) {
            parentFragment.getPicasso().load(R.drawable.icon_digital_resource_app).into(holder.resourceTypeIcon);
            holder.childCount.setText(parentFragment.getResources().getString(R.string.download_app));
            holder.childCount.setVisibility(View.VISIBLE);
        } else if (resource.getType() == DigitalResourceType.AI_RECOMMENDATION) {
            // This branch runs after the title was set above, so AI recommendation rows replace
            // the title with a fixed string and use local drawables for both images.
            holder.picture.setImageResource(R.drawable.chatbot);
            holder.resourceTypeIcon.setImageResource(R.drawable.robot_icon);
            holder.title.setText(parentFragment.getResources().getString(R.string.ai_recommendation_title));
            holder.childCount.setText(parentFragment.getResources().getString(R.string.ai_recommendation_description));
            holder.childCount.setVisibility(View.VISIBLE);
        } else if (resource.getType() == DigitalResourceType.COACHING_GROUP) {
            parentFragment.getPicasso().load(R.drawable.icon_digital_resource_consultation).into(holder.resourceTypeIcon);
            // A coaching group shows the count only when it has at least one child. With 3
            // children, the text is resource_count formatted with "3"; with none, the line is
            // hidden.
            if (children != null && children.size() > 0) {
                String childCountStr = "0";
                if (children != null) {
                    childCountStr = "" + children.size();
                }
                holder.childCount.setText(parentFragment.getResources().getString(R.string.resource_count, childCountStr));
                holder.childCount.setVisibility(View.VISIBLE);
            } else {
                holder.childCount.setVisibility(View.GONE);
            }
        } else {
            parentFragment.getPicasso().load(R.drawable.icon_digital_resource_audio).into(holder.resourceTypeIcon);
            // Default types always show a count, even with null children, where the string "0" is
            // used.
            String childCountStr = "0";
            if (children != null) {
                childCountStr = "" + children.size();
            }
            holder.childCount.setText(parentFragment.getResources().getString(R.string.resource_count, childCountStr));
            holder.childCount.setVisibility(View.VISIBLE);
        }

        // Binds digital resource sub items
        boolean subItemsExist = children != null && children.size() > 0;
        // Sub items are not bound when the children are Coaching resources
        if (subItemsExist && children.get(0).getType() != DigitalResourceType.COACHING) {
            // Only the first child's type is checked against COACHING. Every child gets its parent
            // set, but only indexes 0 to 4 map to subItem1..subItem5 as 1-based positions. A sixth
            // child onward has its parent set but gets no row.
            for (int i = 0; i < children.size(); i++) {
                DigitalResource child = children.get(i);
                child.setParent(resource);

                if (i == 0 && hasSubItem(resource, i)) {
                    bindSubItem(holder.subItem1, 1, resource);
                } else if (i == 1 && hasSubItem(resource, i)) {
                    bindSubItem(holder.subItem2, 2, resource);
                } else if (i == 2 && hasSubItem(resource, i)) {
                    bindSubItem(holder.subItem3, 3, resource);
                } else if (i == 3 && hasSubItem(resource, i)) {
                    bindSubItem(holder.subItem4, 4, resource);
                } else if (i == 4 && hasSubItem(resource, i)) {
                    bindSubItem(holder.subItem5, 5, resource);
                }
            }
        }

        // Removing the callback first means the system back button no longer targets this row. The
        // collapse happens only if the row's animation state says it is expanded.
        holder.backButton.setOnClickListener(v -> {
            if (this.onBackPressedCallback != null) {
                this.onBackPressedCallback.remove();
            }

            if (resource.getAnimationStateHolder().isExpanded()) {
                hideDigitalResourceDetails(holder, resource);
            }
        });

        // The button label depends only on the type: "next" for a coaching resource, "start" for
        // everything else.
        if (resource.getType() == DigitalResourceType.COACHING) {
            holder.nextButton.setText(R.string.next_button);
        } else {
            holder.nextButton.setText(R.string.start_button);
        }
        // Coaching resources go to provider booking. Any other resource starts from child 0 with
        // play-all on, is handed to the digital resource controller, and only then opens the
        // audiobook player.
        holder.nextButton.setOnClickListener(v -> {
            if (this.onBackPressedCallback != null) {
                this.onBackPressedCallback.remove();
            }

            if (resource.getType() == DigitalResourceType.COACHING) {
                resource.setSelected(0);
                navigateToCoachingServiceProviders(parentFragment.requireView(), resource);
            } else {
                resource.setSelected(0);
                resource.setPlayAll(true);
                parentFragment.getDigitalResourceController().setSelectedAudioBook(resource);

                NavController navController = Navigation.findNavController(parentFragment.requireView());
                navController.navigate(R.id.action_digitalResourcesFragment_to_audiobookPlayerFragment);
            }
        });

        // A listener is set or cleared for every type, because a recycled holder would otherwise
        // keep the previous row's handler. BOOK rows are not clickable.
        if (resource.getType() == DigitalResourceType.BOOK) {
            holder.container.setOnClickListener(null);
        } else if (resource.getType() == DigitalResourceType.APP) {
            holder.container.setOnClickListener(view -> {
                // Opens whatever URI getExtraInfoAndroid returns, with ACTION_VIEW, through the
                // hosting activity.
                parentFragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resource.getExtraInfoAndroid())));
            });
        } else if (resource.getType() == DigitalResourceType.AI_RECOMMENDATION) {
            holder.container.setOnClickListener(view -> {
                navigateToAiRecommendation(parentFragment.requireView());
            });
        } else if (resource.getType() == DigitalResourceType.CONSULTATION) {
            holder.container.setOnClickListener(view -> {
                navigateToServiceProviders(parentFragment.requireView(), resource.getTags());
            });
        } else if (resource.getType() == DigitalResourceType.COACHING) {
            // A tap on an already expanded row is ignored. A null animation state counts as
            // collapsed, so the first tap always opens.
            holder.container.setOnClickListener(view -> {
                // don't do anything when already expanded
                if (resource.getAnimationStateHolder() != null && resource.getAnimationStateHolder().isExpanded()) {
                    return;
                }

                openDigitalResourceDetails(holder, resource);
            });
        } else if (resource.getType() == DigitalResourceType.COACHING_GROUP) {
            // Reopens the same resources destination filtered to this group: coachingTopics is set
            // to true and the group's id is passed as the parent topic.
            holder.container.setOnClickListener(view -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("coachingTopics",true);
                bundle.putLong("selectedParentCoachingTopic", resource.getId());
                NavController navController = Navigation.findNavController(parentFragment.requireView());
                navController.navigate(R.id.action_digitalResourcesFragment_to_digitalResourcesFragment, bundle);
            });
        } else {
            holder.container.setOnClickListener(view -> {
                // don't do anything when already expanded
                if (resource.getAnimationStateHolder() != null && resource.getAnimationStateHolder().isExpanded()) {
                    return;
                }

                openDigitalResourceDetails(holder, resource);
            });
        }
    }

    /**
     * The cast to DigitalResourcesFragment reads evaluationId, which the AI recommendations screen
     * receives as a long argument.
     */
    private void navigateToAiRecommendation(View view) {
        Bundle bundle = new Bundle();
        bundle.putLong("evaluationId", ((DigitalResourcesFragment)parentFragment).evaluationId);

        NavController navController = Navigation.findNavController(view);
        navController.navigate(R.id.action_digitalResourcesFragment_to_questionnaireAiRecommendationsFragment, bundle);
    }

    /**
     * Booking filters are reset first, then a PSYCHOLOGY business field is set. Tags are joined
     * with commas: tags "a" and "b" give "a,b", and an empty list gives an empty string. tags must
     * not be null.
     */
    private void navigateToServiceProviders(View view, List<DigitalResourceTag> tags) {
        parentFragment.getBookingController().resetBookingAndBookingSelectServiceProvidersFilters();
        String tagFilter = tags.stream().map(DigitalResourceTag::getTag).collect(Collectors.joining(","));
        Bundle bundle = new Bundle();
        BusinessField businessField = new BusinessField();
        businessField.setSubcategory("PSYCHOLOGY");
        parentFragment.getBookingController().setSelectedBusinessField(businessField);
        bundle.putString("serviceConditionFilters", tagFilter);

        NavController navController = Navigation.findNavController(view);
        navController.navigate(R.id.action_digitalResourcesFragment_to_bookingStepSelectServiceProviderFragment, bundle);
    }

    /**
     * If the row is expanded, its animation state is dropped. The next openDigitalResourceDetails
     * then builds a fresh AnimationStateHolder. The topic id goes as a string, e.g. id 42 gives
     * "42", together with a COACHING business field.
     */
    private void navigateToCoachingServiceProviders(View view, DigitalResource digitalResouce) {
        if (digitalResouce.getAnimationStateHolder() != null && digitalResouce.getAnimationStateHolder().isExpanded()) {
            digitalResouce.setAnimationStateHolder(null);
        }
        parentFragment.getBookingController().resetBookingAndBookingSelectServiceProvidersFilters();
        String topicIdStr = "" + digitalResouce.getId();
        Bundle bundle = new Bundle();
        BusinessField businessField = new BusinessField();
        businessField.setSubcategory("COACHING");
        parentFragment.getBookingController().setSelectedBusinessField(businessField);
        bundle.putString("serviceCoachingTopicIdsFilters", topicIdStr);

        NavController navController = Navigation.findNavController(view);
        navController.navigate(R.id.action_digitalResourcesFragment_to_bookingStepSelectServiceProviderFragment, bundle);
    }

    /**
     * subItemPosition is 1-based and selects child subItemPosition-1. Each sub item's views are
     * found by name plus position, e.g. "audioTitle3" for position 3. The title shows the child's
     * description, not its title.
     */
    private void bindSubItem(View subItem, int subItemPosition, DigitalResource resource) {
        DigitalResource subItemResource = resource.getChildren().get(subItemPosition - 1);

        // Binds digital resource sub item title
        TextView audioTitle = subItem.findViewById(getViewId("audioTitle", subItemPosition));
        audioTitle.setText(subItemResource.getTranslation() != null ? subItemResource.getTranslation().getDescription() : subItemResource.getDescription());

        // Binds digital resource sub item duration
        TextView audioDuration = subItem.findViewById(getViewId("audioDuration", subItemPosition));
        String resourceFileDuration = getResourceFileDuration(subItemResource);
        // A null or empty duration leaves the TextView's current text untouched rather than
        // clearing it.
        if (resourceFileDuration != null && !resourceFileDuration.isEmpty()) {
            audioDuration.setText(resourceFileDuration);
        }

        // Sub item click listener
        ImageView iconPlay = subItem.findViewById(getViewId("iconPlay", subItemPosition));

        // Plays a single track: selected is the child index and playAll is false, unlike the start
        // button, which plays everything from index 0.
        iconPlay.setOnClickListener(view -> {
            if (this.onBackPressedCallback != null) {
                this.onBackPressedCallback.remove();
            }

            resource.setSelected(subItemPosition - 1);
            resource.setPlayAll(false);
            parentFragment.getDigitalResourceController().setSelectedAudioBook(resource);

            NavController navController = Navigation.findNavController(parentFragment.requireView());
            navController.navigate(R.id.action_digitalResourcesFragment_to_audiobookPlayerFragment);
        });
    }

    /**
     * Looks up an id by its resource name at runtime, e.g. "iconPlay" plus 2 gives "iconPlay2".
     * getIdentifier returns 0 when no id with that name exists in the app package.
     */
    private int getViewId(String className, int position) {
        return parentFragment.getResources().getIdentifier(className + position, "id", parentFragment.requireContext().getPackageName());
    }

    /**
     * The detail views are hidden at once, then the row animates back. The expanded flag and
     * inDetailedView are cleared only in onEnd, so no other row can open until the collapse
     * animation finishes.
     */
    private void hideDigitalResourceDetails(DigitalResourceViewHolder holder, DigitalResource digitalResource) {
        hideDetailedViewItems(holder);

        AnimationStateHolder animationStateHolder = digitalResource.getAnimationStateHolder();
        RevealAnimationUtils.hide(holder.container, animationStateHolder, new RevealAnimationUtils.OnRevealAnimationEnded() {
            @Override
            public void onEnd() {
                if (DigitalResourceAdapter.this.onBackPressedCallback != null) {
                    DigitalResourceAdapter.this.onBackPressedCallback.remove();
                }

                animationStateHolder.setExpanded(false);
                inDetailedView = false;
            }
        });
    }

    /**
     * Picks a duration by language. An exact match with the user's device language comes first,
     * then "en_GB", then the first file. With files [et_EE, en_GB] and device language fi_FI, the
     * en_GB duration is returned. It returns null when there are no files. Every file's language
     * must be non-null, because equals is called on it.
     */
    private String getResourceFileDuration(DigitalResource child) {
        String deviceLanguage = parentFragment.getUserSession().getUser().getDeviceLanguage();

        if (child.getFiles() != null && !child.getFiles().isEmpty()) {
            for (DigitalResourceFile file : child.getFiles()) {
                if (file.getLanguage().equals(deviceLanguage)) {
                    return file.getDuration();
                }
            }

            String englishUK = "en_GB";
            for (DigitalResourceFile file : child.getFiles()) {
                if (file.getLanguage().equals(englishUK)) {
                    return file.getDuration();
                }
            }

            return child.getFiles().get(0).getDuration();
        }

        return null;
    }

    /**
     * Clears the shared scroll-check and container references so nothing points at this row after
     * it collapses. It then hides the expanded-only views and restores the separator.
     */
    private void hideDetailedViewItems(DigitalResourceViewHolder holder) {
        // Reset active highlighted view items
        currentTopScrollCheckView = null;
        currentBottomScrollCheckView = null;
        container = null;

        RevealAnimationUtils.deAnimateHeight(holder.topScrollCheckView);

        holder.bottomScrollCheckView.setVisibility(View.GONE);
        holder.subItemsSeparator.setVisibility(View.GONE);
        holder.subItem1.setVisibility(View.GONE);
        holder.subItem2.setVisibility(View.GONE);
        holder.subItem3.setVisibility(View.GONE);
        holder.subItem4.setVisibility(View.GONE);
        holder.subItem5.setVisibility(View.GONE);
        holder.buttonContainer.setVisibility(View.GONE);
        holder.itemSeparator.setVisibility(View.VISIBLE);
    }

    /**
     * True when a child exists at 0-based index i. With 3 children, i = 0..2 gives true and i = 3
     * gives false; null children always give false.
     */
    private boolean hasSubItem(DigitalResource resource, int i) {
        return resource.getChildren() != null && resource.getChildren().size() > i;
    }

    /**
     * Coaching details show the description and the buttons, with no sub items. The shared
     * scroll-check fields and container are pointed at this row before the fades start.
     */
    private void revealCoachingDetailedView(DigitalResourceViewHolder holder, DigitalResource resource) {
        holder.bottomScrollCheckView.setVisibility(View.VISIBLE);
        currentBottomScrollCheckView = holder.bottomScrollCheckView;
        currentTopScrollCheckView = holder.topScrollCheckView;
        container = holder.container;
        holder.description.setText(resource.getTranslation() != null ? resource.getTranslation().getDescription() : resource.getDescription());

        fadeIn(holder.description);
        holder.buttonContainer.setAlpha(0);
        holder.buttonContainer.setVisibility(View.VISIBLE);
        holder.buttonContainer.animate().alpha(1).setDuration(500);
    }

    /**
     * Only sub items backed by a child are faded in. With 2 children, just subItem1 and subItem2
     * appear and the rest keep their current visibility.
     */
    private void revealDetailedViewItems(DigitalResourceViewHolder holder, DigitalResource resource) {
        holder.bottomScrollCheckView.setVisibility(View.VISIBLE);
        currentBottomScrollCheckView = holder.bottomScrollCheckView;
        currentTopScrollCheckView = holder.topScrollCheckView;
        container = holder.container;

        fadeIn(holder.subItemsSeparator);

        // Only animate visible items
        if (hasSubItem(resource, 0)) {
            fadeIn(holder.subItem1);
        }

        if (hasSubItem(resource, 1)) {
            fadeIn(holder.subItem2);
        }

        if (hasSubItem(resource, 2)) {
            fadeIn(holder.subItem3);
        }

        if (hasSubItem(resource, 3)) {
            fadeIn(holder.subItem4);
        }

        if (hasSubItem(resource, 4)) {
            fadeIn(holder.subItem5);
        }

        holder.buttonContainer.setAlpha(0);
        holder.buttonContainer.setVisibility(View.VISIBLE);
        holder.buttonContainer.animate().alpha(1).setDuration(500);
    }

    /**
     * Alpha is set to 0 before the view becomes visible, so it never flashes at full opacity. It
     * then animates to fully opaque over 500 ms.
     */
    private void fadeIn(View view) {
        view.setAlpha(0);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(500);

        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1).setDuration(500);
    }

    /**
     * inDetailedView is shared across all rows. It blocks fast repeated taps and any other row
     * from expanding until hideDigitalResourceDetails finishes.
     */
    private void openDigitalResourceDetails(final DigitalResourceViewHolder holder, final DigitalResource digitalResource) {
        // don't handle multiple clicks fast
        if (inDetailedView) {
            return;
        }

        inDetailedView = true;

        RevealAnimationUtils.animateHeight(holder.topScrollCheckView);

        // The new callback replaces the shared field that the back, start and play buttons remove.
        onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (digitalResource.getAnimationStateHolder().isExpanded()) {
                    hideDigitalResourceDetails(holder, digitalResource);
                }
            }
        };

        // Registering with the fragment as LifecycleOwner ties the callback to that fragment's
        // lifecycle.
        parentFragment.requireActivity().getOnBackPressedDispatcher().addCallback(parentFragment, onBackPressedCallback);

        AnimationStateHolder animationStateHolder = digitalResource.getAnimationStateHolder();

        // The animation state is created lazily on first open, or again after
        // navigateToCoachingServiceProviders dropped it.
        if(animationStateHolder == null) {
            animationStateHolder = new AnimationStateHolder();
            digitalResource.setAnimationStateHolder(animationStateHolder);
        }

        RevealAnimationUtils.reveal(parentFragment.getActivity(), animationStateHolder, holder.container, translationYAnimationEndView, new RevealAnimationUtils.OnRevealAnimationEnded() {
            @Override
            public void onEnd() {
                Log.d(TAG, "Reveal animation finished!");
            }
        });

        // The separator is hidden for the expanded state. hideDetailedViewItems shows it again.
        holder.itemSeparator.setVisibility(View.GONE);

        // Coaching resources reveal the description and buttons. All other types reveal the sub
        // item list and buttons.
        if (digitalResource.getType() == DigitalResourceType.COACHING) {
            revealCoachingDetailedView(holder, digitalResource);
        } else {
            revealDetailedViewItems(holder, digitalResource);
        }
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Reads the live list size, so changes to dataSet are seen on the next layout pass.
        return dataSet.size();
    }
}
