/*
 * Binds the posts of a one-to-one chat into RecyclerView rows, with every row inflated from one
 * shared layout and its parts shown or hidden per post. onBindItemViewHolder picks the row body by
 * post type (call, picture, document, video or text), then lays metadata over it (typing dots,
 * business card, questionnaire or other metadata), and last decides on a date separator and the
 * friend's avatar by comparing with the previous post. Rows share adapter state: the highest seen
 * post id, which colors read markers and is passed to the message and metadata binders, and a
 * friend picture bitmap that is loaded once and reused. Row buttons work through the host
 * fragment, which clears its state, runs controller calls and owns the navigation view.
 */
package ee.valmero.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ee.valmero.R;
import ee.valmero.model.BusinessField;
import ee.valmero.model.BusinessService;
import ee.valmero.model.UserSession;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.enums.CallEndCode;
import ee.valmero.model.enums.CallUserDisplayedCode;
import ee.valmero.model.enums.ChatPostType;
import ee.valmero.model.enums.UserQuestionnaireStatus;
import ee.valmero.model.questionnaire.UserQuestionnaireRequest;
import ee.valmero.ui.ChatDetailedViewFragment;
import ee.valmero.ui.components.GenericBaseEntityAdapter;
import ee.valmero.ui.components.chat.MessageItemView;
import ee.valmero.ui.components.chat.MessageSendingSupportingFragment;
import ee.valmero.ui.components.chat.MetadataSupportedViewHolder;
import ee.valmero.ui.picture.PictureSingleDetailActivity;
import ee.valmero.utils.ChatPostConverter;
import ee.valmero.utils.DateUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;
import ee.valmero.utils.JsonUtils;
import ee.valmero.utils.MetadataUtil;
import ee.valmero.utils.PlaceholderUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatDetailedViewAdapter
        extends GenericBaseEntityAdapter<ChatPost>
{
    /**
     * Both formats are static, so every adapter instance shares them, and Locale.US keeps the
     * digits fixed. This one gives call rows a time such as "05.03 14:20"; DATE_FORMAT gives date
     * separators such as "05.03". Neither prints the year.
     */
    private static final SimpleDateFormat CDR_DATE_FORMAT = new SimpleDateFormat("dd.MM HH:mm", Locale.US);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM", Locale.US);

    /**
     * Host screen that supplies the user session, the business and booking controllers, the
     * context and the view used for navigation. Handlers call its fullClear() before they
     * navigate.
     */
    protected MessageSendingSupportingFragment fragment;
    protected Bus eventBus;
    private Long friendUserId;
    private String friendInitials;
    private String friendPicUrl;
    private Bitmap friendPic; // cached friend profile picture
    /**
     * Highest post id the friend is known to have seen; 0 means none is known yet. It only rises,
     * through setLastPostSeenId, and bindMessageTime, bindPostMessage and
     * MetadataUtil.loadMetadata all read it.
     */
    private long lastPostSeenId = 0;
    /**
     * Set when the single Picasso load of friendPicUrl starts, so later binds do not start a
     * second load while friendPic is still null.
     */
    private boolean loadingFriendPic;
    /**
     * Only stored and returned here; setOtherTyping rebinds all rows when it changes.
     */
    private boolean isOtherTyping = false;

    public ChatDetailedViewAdapter(
            MessageSendingSupportingFragment fragment,
            List<ChatPost> dataset,
            Context context,
            UserSession userSession,
            Picasso picasso,
            Bus eventBus,
            String friendPicUrl,
            String friendInitials,
            Long friendUserId) {
        // friendUserId is compared with each post's author to tell incoming posts from the user's
        // own. bindMessageTime calls friendUserId.equals(...), so it must not be null.
        super(dataset, context, userSession, picasso);
        this.fragment = fragment;
        this.eventBus = eventBus;
        this.friendPicUrl = friendPicUrl;
        this.friendInitials = friendInitials;
        this.friendUserId = friendUserId;
    }

    @Override
    protected int getNoContentLayout() {
        return R.layout.view_no_content_chat;
    }

    @Override
    protected int getNoContentActionViewId(){
        return -1;
    }

    /**
     * Looks up every child view once and hands them to the holder, so a bind never calls
     * findViewById. The layout is inflated with attachToRoot false, because RecyclerView attaches
     * rows itself.
     */
    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_chat_detailed_view, parent, false);
        LinearLayout callView = v.findViewById(R.id.call_view);
        // This lookup is scoped to callView rather than the whole row, so the id only has to be
        // unique inside the call section.
        TextView callMessageText = callView.findViewById(R.id.call_message_text);
        MessageItemView postView = v.findViewById(R.id.post_view);
        RelativeLayout dateSeparatorContainer = v.findViewById(R.id.date_separator);
        TextView dateSeparatorText = v.findViewById(R.id.date_separator_text);
        ImageView messagePicture = v.findViewById(R.id.message_picture);
        View messageFooter = v.findViewById(R.id.message_item_footer);
        TextView messageSentTime = v.findViewById(R.id.message_sent_time);
        TextView messageMediaSeen = v.findViewById(R.id.message_media_seen);
        RelativeLayout messagePictureContainer = v.findViewById(R.id.message_picture_container);
        ImageView playOverlay = v.findViewById(R.id.play_overlay);
        ImageView profilePictureGeneric = v.findViewById(R.id.msg_profile_picture_generic);
        View profilePictureContainer = v.findViewById(R.id.profileImageContainer);
        LinearLayout noConnectionView = v.findViewById(R.id.no_connection_view);
        RelativeLayout businessCardContainer = v.findViewById(R.id.business_card_container);
        ImageView businessCardPicture = v.findViewById(R.id.business_card_picture);
        TextView businessCardName = v.findViewById(R.id.business_card_name);
        TextView businessCardCompany = v.findViewById(R.id.business_card_company);
        TextView businessCardOccupation = v.findViewById(R.id.business_card_occupation);
        TextView businessCardViewBtn = v.findViewById(R.id.business_card_view_btn);
        TextView businessCardBookBtn = v.findViewById(R.id.business_card_book_btn);
        RelativeLayout questionnaireContainer = v.findViewById(R.id.questionnaire_container);
        TextView questionnaireName = v.findViewById(R.id.questionnaire_name);
        TextView questionnaireOpenBtn = v.findViewById(R.id.questionnaire_open_btn);
        TextView questionnaireResultsBtn = v.findViewById(R.id.questionnaire_results_btn);
        View typingDots = v.findViewById(R.id.typing_dots);

        MessageViewHolder viewHolder =
                new MessageViewHolder(
                        v,
                        postView,
                        callView, callMessageText,
                        dateSeparatorContainer, dateSeparatorText,
                        messagePicture,
                        messageFooter,
                        messageSentTime, messageMediaSeen,
                        messagePictureContainer,
                        playOverlay,
                        noConnectionView,
                        profilePictureGeneric,
                        profilePictureContainer,
                        businessCardContainer,
                        businessCardPicture, businessCardName, businessCardCompany, businessCardOccupation, businessCardViewBtn, businessCardBookBtn,
                        typingDots,
                        questionnaireContainer, questionnaireName, questionnaireOpenBtn, questionnaireResultsBtn);

        // The tag points back to the holder, so code that only has the row view can still reach
        // it.
        v.setTag(viewHolder);

        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(
            final ChatPost post, RecyclerView.ViewHolder holder, ChatPost previousEntity) {
        // The cast holds because createItemViewHolder only ever builds MessageViewHolder for item
        // rows.
        final MessageViewHolder messageHolder = (MessageViewHolder) holder;
        // Holders are recycled, so the footer and typing dots are hidden first. Only the branches
        // that call bindMessageTime, or see typing metadata, turn them back on. Every branch below
        // sets the visibility of each part it uses for the same reason.
        messageHolder.messageFooter.setVisibility(View.GONE);
        messageHolder.typingDots.setVisibility(View.GONE);
        // A call row shows only the call summary line. The avatar is hidden outright with GONE
        // rather than INVISIBLE, so the row keeps no space for it.
        if (ChatPostType.CALL.name().equals(post.getPostType())) {
            messageHolder.messageView.setVisibility(View.GONE);
            messageHolder.callView.setVisibility(View.VISIBLE);
            messageHolder.callMessageText.setText(getCallMessage(post));
            messageHolder.profilePictureGeneric.setVisibility(View.GONE);
            messageHolder.profilePictureContainer.setVisibility(View.GONE);
        } else if (ChatPostType.PICTURE.name().equals(post.getPostType())){
            // A picture row hides the text bubble and shows the image container without the play
            // overlay. bindPostMessage still binds data to the hidden message view.
            messageHolder.messageView.setVisibility(View.GONE);
            messageHolder.callView.setVisibility(View.GONE);
            messageHolder.getImageContainer().setVisibility(View.VISIBLE);
            messageHolder.getOverlayImageView().setVisibility(View.GONE);

            // With no server thumbnail URL, the preview comes from the local original file or from
            // a pulsating placeholder.
            if (post.getThumbnailUrl() == null || post.getThumbnailUrl().isEmpty()) {
                loadIncompleteThumbnail(post, messageHolder);
                // A tap opens the local original only if that file still exists on disk. Otherwise
                // this bind sets no click listener.
                if (post.getOriginalFileName() != null && new File(post.getOriginalFileName()).exists()){
                    messageHolder.getImageView().setOnClickListener(
                            view -> PictureSingleDetailActivity.startActivity(context, post.getOriginalFileName()));
                }
            } else {
                // The fromFriend flag tells MetadataUtil which side the image belongs to. The
                // thumbnail URL is turned into a full address through the user session first.
                MetadataUtil.loadImage(messageHolder, post.getUser().getId().equals(friendUserId),
                        ChatPostConverter.convertFileUrl(
                                fragment.getUserSession(),
                                post.getThumbnailUrl()));
                messageHolder.getImageView().setOnClickListener(
                        view -> PictureSingleDetailActivity.startActivity(context,
                                ChatPostConverter.convertFileUrl(
                                        fragment.getUserSession(),
                                        post.getFileUrl())));
            }
            // Only picture, video, business card and questionnaire rows show the time and seen
            // footer. Text and document rows leave it hidden after the reset above.
            bindMessageTime(messageHolder.messageFooter, messageHolder.messageTime, messageHolder.messageMediaSeen, post);
            bindPostMessage(messageHolder.messageView, post);
            bindProfilePicture(messageHolder, post, previousEntity);
        } else if (ChatPostType.DOCUMENT.name().equals(post.getPostType())) {
            // A document row is drawn by the message view alone: no image container, no overlay,
            // no footer.
            messageHolder.messageView.setVisibility(View.VISIBLE);
            messageHolder.callView.setVisibility(View.GONE);
            messageHolder.getImageContainer().setVisibility(View.GONE);
            messageHolder.getOverlayImageView().setVisibility(View.GONE);

            bindPostMessage(messageHolder.messageView, post);
            bindProfilePicture(messageHolder, post, previousEntity);
        } else if (ChatPostType.VIDEO.name().equals(post.getPostType())){
            // A video row shows the thumbnail with the play overlay, and a tap plays the video
            // through startVideo, whether or not a thumbnail URL is present.
            messageHolder.messageView.setVisibility(View.GONE);
            messageHolder.callView.setVisibility(View.GONE);
            messageHolder.getImageContainer().setVisibility(View.VISIBLE);
            messageHolder.getOverlayImageView().setVisibility(View.VISIBLE);

            if (post.getThumbnailUrl() == null || post.getThumbnailUrl().isEmpty()) {
                loadIncompleteThumbnail(post, messageHolder);
                messageHolder.getImageView().setOnClickListener(view -> startVideo(post));
            } else {
                MetadataUtil.loadImage(messageHolder, post.getUser().getId().equals(friendUserId),
                        ChatPostConverter.convertFileUrl(
                                fragment.getUserSession(),
                                post.getThumbnailUrl()));
                messageHolder.getImageView().setOnClickListener(view -> startVideo(post));
            }
            bindMessageTime(messageHolder.messageFooter, messageHolder.messageTime, messageHolder.messageMediaSeen, post);
            bindPostMessage(messageHolder.messageView, post);
            bindProfilePicture(messageHolder, post, previousEntity);
        } else {
            // Plain text, and any post type not named above, goes to the message view. The image
            // container is hidden later, in the branch for posts without metadata.
            messageHolder.callView.setVisibility(View.GONE);
            messageHolder.messageView.setVisibility(View.VISIBLE);
            bindPostMessage(messageHolder.messageView, post);
            bindProfilePicture(messageHolder, post, previousEntity);
        }

        // Metadata decides what the row finally shows, after the type branch above. When a post
        // carries several kinds, typing wins over business card, which wins over questionnaire.
        if (hasMetadata(post)) {
            // A typing indicator hides every other part of the row, including any body that the
            // type branch made visible.
            if (MetadataUtil.isTypingMetadata(post)) {
                messageHolder.typingDots.setVisibility(View.VISIBLE);
                messageHolder.businessCardContainer.setVisibility(View.GONE);
                messageHolder.questionnaireContainer.setVisibility(View.GONE);
                messageHolder.messagePictureContainer.setVisibility(View.GONE);
                messageHolder.messageView.setVisibility(View.GONE);
                messageHolder.callView.setVisibility(View.GONE);
            } else if (MetadataUtil.isBusinessCardMetadata(post)) {
                // Each metadata branch hides the container of the other special card, because a
                // recycled holder may still show it.
                bindBusinessCardItem(post, messageHolder);
                messageHolder.questionnaireContainer.setVisibility(View.GONE);
            } else if (MetadataUtil.isQuestionnaireMetadata(post)) {
                bindQuestionnaireItem(post, messageHolder);
                messageHolder.businessCardContainer.setVisibility(View.GONE);
            } else {
                messageHolder.businessCardContainer.setVisibility(View.GONE);
                messageHolder.questionnaireContainer.setVisibility(View.GONE);
                // Other metadata, such as link previews, is left to MetadataUtil. It gets the seen
                // id so it can mark seen state in the same way as the message view.
                MetadataUtil.loadMetadata(messageHolder, post, context, picasso, post.getUser().getId().equals(friendUserId), lastPostSeenId);
            }
        } else if (ChatPostType.DOCUMENT.name().equals(post.getPostType()) ||
                ChatPostType.PICTURE.name().equals(post.getPostType()) ||
                ChatPostType.VIDEO.name().equals(post.getPostType())){
            // Media and document rows keep the picture container set by their own branch and only
            // clear the two special cards.
            messageHolder.businessCardContainer.setVisibility(View.GONE);
            messageHolder.questionnaireContainer.setVisibility(View.GONE);
        } else {
            // A text row without metadata has no use for the picture container, so it is hidden
            // here.
            messageHolder.messagePictureContainer.setVisibility(View.GONE);
            messageHolder.businessCardContainer.setVisibility(View.GONE);
            messageHolder.questionnaireContainer.setVisibility(View.GONE);
        }

        // The first post in the list has no previous entity, so previousDate stays null and
        // hasDateChanged returns false for it.
        Date previousDate = previousEntity == null ? null : previousEntity.getCreated();
        if (hasDateChanged(post.getCreated(), previousDate)) {
            messageHolder.dateSeparatorContainer.setVisibility(View.VISIBLE);
            // This branch runs only when hasDateChanged found a non-null previous date, so
            // previousEntity is not null here. The label is taken from the previous post's day:
            // "today", "yesterday" or, for example, "05.03".
            if (isDateToday(previousEntity.getCreated())) {
                messageHolder.dateSeparatorText.setText(context.getString(R.string.today));
            } else if (isDateYesterday(previousEntity.getCreated())) {
                messageHolder.dateSeparatorText.setText(context.getString(R.string.yesterday));
            } else {
                messageHolder.dateSeparatorText.setText(DATE_FORMAT.format(previousEntity.getCreated()));
            }
        } else {
            messageHolder.dateSeparatorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The file URL is turned into a full address through the session and handed to an external
     * viewer with ACTION_VIEW.
     */
    private void startVideo(ChatPost post) {
        String videoUrl = ChatPostConverter.convertFileUrl(
                userSession, post.getFileUrl());

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
        intent.setDataAndType(Uri.parse(videoUrl), post.getContentType() != null ? post.getContentType() : "video/*");
        fragment.startActivity(intent);
    }

    /**
     * The questionnaire card sits on the author's side, and the plain text, picture and call views
     * are hidden so that only the card and footer show.
     */
    private void bindQuestionnaireItem(final ChatPost item, MessageViewHolder messageHolder) {
        bindMessageTime(messageHolder.messageFooter, messageHolder.messageTime, messageHolder.messageMediaSeen, item);

        UserQuestionnaireRequest questionnaireRequest = MetadataUtil.loadQuestionnaireMetadata(item);
        if (questionnaireRequest != null && questionnaireRequest.getQuestionnaire() != null) {
            messageHolder.questionnaireName.setText(questionnaireRequest.getQuestionnaire().getCodeName());

            // An INCOMPLETE request offers only the open button, and both buttons lead to the same
            // answering screen.
            if (questionnaireRequest.getStatus() == UserQuestionnaireStatus.INCOMPLETE) {
                messageHolder.questionnaireOpenBtn.setOnClickListener(v -> openQuestionnaireAnsweringView(questionnaireRequest));
                messageHolder.questionnaireResultsBtn.setVisibility(View.GONE);
                messageHolder.questionnaireOpenBtn.setVisibility(View.VISIBLE);
            } else {
                messageHolder.questionnaireOpenBtn.setVisibility(View.GONE);
                // Results are offered to any user with a business user type, or when the
                // questionnaire marks results visible to customers. A null flag counts as not
                // visible.
                if (getUser().getBusinessUserType() != null || (questionnaireRequest.getQuestionnaire().getResultsVisibleToCustomer() != null &&
                        questionnaireRequest.getQuestionnaire().getResultsVisibleToCustomer())) {
                    messageHolder.questionnaireResultsBtn.setOnClickListener(v -> openQuestionnaireAnsweringView(questionnaireRequest));
                    messageHolder.questionnaireResultsBtn.setVisibility(View.VISIBLE);
                } else {
                    messageHolder.questionnaireResultsBtn.setVisibility(View.GONE);
                }
            }
        }

        // Gravity START puts the friend's card on the left side and END puts the user's own card
        // on the other side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = item.getUser().getId().equals(friendUserId) ? Gravity.START : Gravity.END;
        // setPadding takes raw pixels, so 20 is not scaled to screen density.
        int padding = 20;
        messageHolder.questionnaireContainer.setLayoutParams(layoutParams);
        messageHolder.questionnaireContainer.setPadding(padding, padding, padding, padding);
        messageHolder.questionnaireContainer.setVisibility(View.VISIBLE);
        messageHolder.messagePictureContainer.setVisibility(View.GONE);
        messageHolder.messageView.setVisibility(View.GONE);
        messageHolder.callView.setVisibility(View.GONE);
    }

    /**
     * Passes the questionnaire codename, the user's device language, the request id and, when
     * present, the answer token to the answering screen.
     */
    private void openQuestionnaireAnsweringView(UserQuestionnaireRequest questionnaireRequest) {
        // The fragment is cleared before navigating away, the same as in the business card
        // handlers.
        fragment.fullClear();
        Bundle bundle = new Bundle();
        bundle.putString("questionnaireCodename", questionnaireRequest.getQuestionnaire().getCodeName());
        bundle.putString("questionnaireLanguage", getUser().getDeviceLanguage());
        bundle.putLong("questionnaireRequestId", questionnaireRequest.getId());
        // The token is added only when both the user questionnaire and its token exist. Otherwise
        // the key is absent from the bundle.
        if (questionnaireRequest.getUserQuestionnaire() != null && questionnaireRequest.getUserQuestionnaire().getToken() != null) {
            bundle.putString("questionnaireToken", questionnaireRequest.getUserQuestionnaire().getToken());
        }
        Navigation.findNavController(fragment.requireView()).navigate(R.id.action_chatDetailedViewFragment_to_questionnaireAnsweringFragment, bundle, null);
    }

    /**
     * Fills a business card from the service in the post's metadata. A null service leaves the
     * texts and buttons as the recycled holder had them, but the card is still shown.
     */
    private void bindBusinessCardItem(final ChatPost item, MessageViewHolder messageHolder) {
        bindMessageTime(messageHolder.messageFooter, messageHolder.messageTime, messageHolder.messageMediaSeen, item);

        BusinessService businessService = MetadataUtil.loadBusinessCardMetadata(item);
        if (businessService != null) {
            // The owner's thumbnail is used only when the owner, their picture and its thumbnail
            // URL all exist. Otherwise the placeholder drawable is loaded.
            if (businessService.getUser() != null && businessService.getUser().getProfilePicture() != null && businessService.getUser().getProfilePicture().getThumbnailUrl() != null) {
                picasso.load(Uri.parse(businessService.getUser().getProfilePicture().getThumbnailUrl())).placeholder(R.drawable.profile_placeholder).into(messageHolder.businessCardPicture);
            } else {
                picasso.load(R.drawable.profile_placeholder).into(messageHolder.businessCardPicture);
            }
            // The name is left empty when the service has no owner.
            messageHolder.businessCardName.setText(businessService.getUser() != null ? businessService.getUser().getName() : null);
            messageHolder.businessCardCompany.setText(businessService.getParentServiceTitle());
            // Occupation is the translated subcategory name, or an empty string when the cached
            // categories have no match.
            messageHolder.businessCardOccupation.setText(getBusinessFieldTranslated(businessService.getFurtherSubcategory()));
            messageHolder.businessCardViewBtn.setOnClickListener(v -> {
                fragment.fullClear();
                Bundle bundle = new Bundle();
                bundle.putLong("businessServiceId", businessService.getId());
                Navigation.findNavController(fragment.requireView()).navigate(R.id.action_chatDetailedViewFragment_to_serviceProviderDetailsFragment, bundle);
            });
            // Business users never see the book button. A null business-user flag counts as false.
            if (fragment.getUserSession().getUser().getBusinessUser() != null && fragment.getUserSession().getUser().getBusinessUser()) {
                messageHolder.businessCardBookBtn.setVisibility(View.GONE);
            } else {
                // The cast requires the host to be a ChatDetailedViewFragment, which keeps the
                // subscription for the detailed service fetch.
                messageHolder.businessCardBookBtn.setOnClickListener(v -> {
                    ((ChatDetailedViewFragment) fragment).businessCardSubscription =
                            fragment.getBusinessServiceController().getDetailed(businessService.getId()).subscribeWith(new DisposeOnCompleteObserver<BusinessService>() {
                                @Override
                                public void onNext(BusinessService detailedService) {
                                    // Runs after the detailed service arrives, so the chat is
                                    // cleared only once there is somewhere to go.
                                    fragment.fullClear();
                                    // A known next available time opens time selection with the
                                    // detailed service in a fresh booking. With no such time the
                                    // user goes to the request-time screen.
                                    if (detailedService.getNextAvailableTime() != null) {
                                        fragment.getBookingController().startBookingFlow();
                                        fragment.getBookingController().getBooking().setService(detailedService);
                                        Navigation.findNavController(fragment.requireView()).navigate(R.id.action_chatDetailedViewFragment_to_bookingStepSelectTimeFragment);
                                    } else {
                                        Bundle bundle = new Bundle();
                                        // The service from the card metadata is sent as JSON here,
                                        // not the detailed one just fetched.
                                        bundle.putString("businessService", JsonUtils.getJson(businessService));
                                        Navigation.findNavController(fragment.requireView()).navigate(R.id.action_chatDetailedViewFragment_to_bookingRequestTimeFragment, bundle);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // Errors go only to the base observer; no message is shown
                                    // here.
                                    super.onError(e);
                                }
                            });
                });
                messageHolder.businessCardBookBtn.setVisibility(View.VISIBLE);
            }
        }

	    // Same placement as the questionnaire card: START for the friend's posts, END for the
	    // user's own, 20 pixels of padding, and the text, picture and call views hidden.
	    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    layoutParams.gravity = item.getUser().getId().equals(friendUserId) ? Gravity.START : Gravity.END;
	    int padding = 20;
	    messageHolder.businessCardContainer.setLayoutParams(layoutParams);
	    messageHolder.businessCardContainer.setPadding(padding, padding, padding, padding);
	    messageHolder.businessCardContainer.setVisibility(View.VISIBLE);
	    messageHolder.messagePictureContainer.setVisibility(View.GONE);
	    messageHolder.messageView.setVisibility(View.GONE);
	    messageHolder.callView.setVisibility(View.GONE);
    }

    /**
     * Returns an empty string when no categories are cached for the device language or none match.
     * A null furtherSubcategory matches nothing.
     */
    private String getBusinessFieldTranslated(String furtherSubcategory) {
        // Categories are looked up by the user's device language, so translations follow the
        // device and not the post.
        String language = fragment.getUserSession().getUser().getDeviceLanguage();
        List<BusinessField> cachedCats = fragment.getBusinessServiceController().getCachedCategories(language);
        if (cachedCats != null) {
            for (BusinessField businessField : cachedCats) {
                // The first cached field whose subcategory matches wins, and the loop stops there.
                if (furtherSubcategory != null && furtherSubcategory.equals(businessField.getFurtherSubcategory())) {
                    return businessField.getTranslation();
                }
            }
        }
        return "";
    }

    /**
     * Builds a preview for a post without a server thumbnail. An existing local file gives a real
     * image, and a missing or unnamed file gives a pulsating placeholder.
     */
    private void loadIncompleteThumbnail(ChatPost post, MessageViewHolder messageHolder) {
        if (post.getOriginalFileName() != null) {
            File imageFile = new File(post.getOriginalFileName());
            if (imageFile.exists()) {
                // Videos with a file URL get a frame taken by Glide. frame() takes microseconds,
                // so 1000000 picks the frame at one second. The frame is read from the converted
                // file URL, not from the original file name checked above.
                if (ChatPostType.VIDEO.name().equals(post.getPostType()) && post.getFileUrl() != null) {
                    Glide.with(fragment.getContext())
                            .load(Uri.fromFile(new File(ChatPostConverter.convertFileUrl(
                                    fragment.getUserSession(),
                                    post.getFileUrl()))))
                            .frame(1000000)
                            .into(messageHolder.getImageView());
                } else {
                    MetadataUtil.loadLocalImage(messageHolder, imageFile, post.getUser().getId().equals(friendUserId));
                }
            } else {
                // The original name is set but the file is gone, so the placeholder stands in as
                // it does when no name is set.
                MetadataUtil.loadPulsatingImage(messageHolder, context, post.getUser().getId().equals(friendUserId));
            }
        } else {
            MetadataUtil.loadPulsatingImage(messageHolder, context, post.getUser().getId().equals(friendUserId));
        }
    }

    @Override
    protected RecyclerView.ViewHolder createLoadingViewHolder(ViewGroup parent) {
        return getLoadingViewHolder(parent, R.layout.view_loading_small);
    }

    /**
     * Calendar.add rolls over months and years. On 1 January, for example, yesterday is 31
     * December of the year before, and that is what is compared.
     */
    private boolean isDateYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        int yesterdayDate = yesterday.get(Calendar.DATE);
        int yesterdayMonth = yesterday.get(Calendar.MONTH);
        int yesterdayYear = yesterday.get(Calendar.YEAR);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int checkedDate = cal.get(Calendar.DATE);
        int checkedMonth = cal.get(Calendar.MONTH);
        int checkedYear = cal.get(Calendar.YEAR);

        return checkedDate == yesterdayDate &&
                checkedMonth == yesterdayMonth &&
                checkedYear == yesterdayYear;
    }

    /**
     * Matches the day, month and year of the date against the device clock in the default time
     * zone.
     */
    private boolean isDateToday(Date date) {
        Calendar today = Calendar.getInstance();
        int todayDate = today.get(Calendar.DATE);
        int todayMonth = today.get(Calendar.MONTH);
        int todayYear = today.get(Calendar.YEAR);

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int checkedDate = cal.get(Calendar.DATE);
        int checkedMonth = cal.get(Calendar.MONTH);
        int checkedYear = cal.get(Calendar.YEAR);

        return checkedDate == todayDate &&
                checkedMonth == todayMonth &&
                checkedYear == todayYear;
    }

    /**
     * Returns true when two dates fall on different calendar days. A null previous date returns
     * false, so the first post never gets a separator.
     */
    private boolean hasDateChanged(Date now, Date previousDate) {
        boolean isDateChanged = false;
        if (previousDate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            int nowDate = cal.get(Calendar.DATE);
            int nowMonth = cal.get(Calendar.MONTH);
            int nowYear = cal.get(Calendar.YEAR);

            cal = Calendar.getInstance();
            cal.setTime(previousDate);
            int prevPostDate = cal.get(Calendar.DATE);
            int prevPostMonth = cal.get(Calendar.MONTH);
            int prevPostYear = cal.get(Calendar.YEAR);
            // Any difference in day, month or year marks a change. For example 05.03 against 05.04
            // has the same day but a different month, so it returns true.
            if (nowDate != prevPostDate) {
                isDateChanged = true;
            } else {
                if (nowMonth != prevPostMonth) {
                    isDateChanged = true;
                } else if (nowYear != prevPostYear) {
                    isDateChanged = true;
                }
            }
        }
        return isDateChanged;
    }

    /**
     * Decides the avatar for incoming posts. The chatbot picture takes precedence for non-business
     * users, then the friend's loaded picture, then a generated placeholder from the initials.
     */
    private void bindProfilePicture(final MessageViewHolder messageHolder, ChatPost currentPost, ChatPost previousPost) {
        boolean fromFriend = currentPost.getUser().getId().equals(friendUserId);
        boolean isBusinessUser = userSession.getUser().getBusinessUserType() != null;
        if (isDisplayUserPic(fromFriend, currentPost.getCreated(), previousPost)) {
            // The chatbot picture appears on a typing indicator only while the host has an active
            // AI session.
            if (hasMetadata(currentPost) && MetadataUtil.isTypingMetadata(currentPost) && isChatBotActive() && !isBusinessUser) {
                displayChatBotProfilePicture(messageHolder);
            } else if (currentPost.getAiSessionId() != null && !isBusinessUser) {
                displayChatBotProfilePicture(messageHolder);
            } else {
                if (friendPicUrl != null) {
                    // Only the first bind that needs the picture starts the load. The callback
                    // caches the bitmap and shows it in the holder it was started for.
                    if (friendPic == null && !loadingFriendPic) {
                        loadingFriendPic = true;
                        picasso.load(friendPicUrl)
                                .into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                                        friendPic = bitmap;
                                        messageHolder.profilePictureGeneric.setImageBitmap(friendPic);
                                        messageHolder.profilePictureGeneric.setVisibility(View.VISIBLE);
                                        messageHolder.profilePictureContainer.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                                        messageHolder.profilePictureGeneric.setVisibility(View.INVISIBLE);
                                        messageHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {}
                                });
                    } else {
                        // Once the bitmap is cached, every row reuses it. While the first load is
                        // still running, friendPic is null, so this clears the image but leaves
                        // the views visible.
                        messageHolder.profilePictureGeneric.setImageBitmap(friendPic);
                        messageHolder.profilePictureGeneric.setVisibility(View.VISIBLE);
                        messageHolder.profilePictureContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without a picture URL, a placeholder is drawn from the friend's initials and
                    // user id.
                    generateFriendProfilePicture(messageHolder.profilePictureGeneric, picasso, friendInitials, friendUserId);
                    messageHolder.profilePictureGeneric.setVisibility(View.VISIBLE);
                    messageHolder.profilePictureContainer.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the avatar's space, so consecutive messages stay
            // aligned.
            messageHolder.profilePictureGeneric.setVisibility(View.INVISIBLE);
            messageHolder.profilePictureContainer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A null list and an empty list both count as no metadata.
     */
    private static boolean hasMetadata(ChatPost chatPost) {
        return (chatPost.getMetadatas() != null && !chatPost.getMetadatas().isEmpty());
    }

    /**
     * False for any host that is not a ChatDetailedViewFragment, and for one with no active AI
     * session id.
     */
    private boolean isChatBotActive() {
        return fragment instanceof ChatDetailedViewFragment && ((ChatDetailedViewFragment) fragment).getActiveAiSessionId() != null;
    }

    /**
     * Uses a bundled drawable, so no network load is involved.
     */
    private static void displayChatBotProfilePicture(MessageViewHolder messageHolder) {
        messageHolder.profilePictureGeneric.setImageResource(R.drawable.chatbot);
        messageHolder.profilePictureGeneric.setVisibility(View.VISIBLE);
        messageHolder.profilePictureContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Loads the placeholder drawable over a gray circle and passes a callback built from the view,
     * the user id and the initials.
     */
    private void generateFriendProfilePicture(ImageView imageView, Picasso picasso, String friendInitials, Long id) {
        picasso.load(R.drawable.profile_placeholder)
                .placeholder(R.drawable.circle_gray)
                .into(imageView, PlaceholderUtil.getPlaceholderGenerator(imageView, id, friendInitials));
    }

    /**
     * Shows the footer with the post time on the author's side. Only the user's own posts get the
     * seen marker.
     */
    private void bindMessageTime(View messageFooter, TextView messageSentTime, TextView messageMediaSeen, ChatPost post){
        messageFooter.setVisibility(View.VISIBLE);
        String timeText = ChatPostConverter.getChatPostTimeWithMoreInfo(context, userSession, post);
        messageSentTime.setText(timeText);

        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // friendUserId must not be null here, because equals is called on it.
        if (friendUserId.equals(post.getUser().getId())) {
            l.gravity = Gravity.START;
            messageMediaSeen.setVisibility(View.GONE);
        } else {
            l.gravity = Gravity.END;
            messageMediaSeen.setVisibility(View.VISIBLE);
            // Example: with lastPostSeenId 42, post 40 gets the green seen color and post 43 the
            // in-progress color. While the value is 0, every own post keeps the in-progress color.
            if (lastPostSeenId != 0 && post.getId() <= lastPostSeenId) {
                messageMediaSeen.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.priceLabelGreen));
            } else {
                messageMediaSeen.setTextColor(ContextCompat.getColor(fragment.requireContext(), R.color.msg_current_progress_time_color));
            }
        }

        messageFooter.setLayoutParams(l);
    }

    private void bindPostMessage(MessageItemView postView, ChatPost post){
        // The message view receives converted data, including the seen id, and the event bus for
        // any events it posts.
        postView.bindTo(ChatPostConverter.convertToMessageItemData(fragment.getContext(), fragment.getUserSession(), friendUserId, post, lastPostSeenId), eventBus);
    }

    /**
     * An incoming post shows the avatar when it opens a run: there is no previous post, the
     * previous post is the user's own or a call, or the day changed.
     */
    private boolean isDisplayUserPic(boolean currentIsIncoming, Date currentPostTime, ChatPost previousPost) {
        // Because && binds tighter than ||, a null previous post short-circuits to true before any
        // field of it is read. A null session makes this false when a previous post exists.
        boolean currentPostIsSentByUser = previousPost == null ||
                userSession != null  && previousPost.getUser().getId().equals(userSession.getUser().getId());
        // Outgoing posts never show the avatar. For example, two friend posts on the same day show
        // it only on the first.
        boolean displayUserPic = currentIsIncoming && ( currentPostIsSentByUser || ChatPostType.CALL.name().equals(previousPost.getPostType()) || hasDateChanged(currentPostTime, previousPost.getCreated()));
        return displayUserPic;
    }

    /**
     * The text is the call status, a space, then the call time, for example "Call ended 05.03
     * 14:20". A formatted duration is added when a call was established and its duration is known.
     */
    private String getCallMessage(ChatPost post) {
        String timeAndDuration = String.format("%s %s",
                getCallInformation(post), CDR_DATE_FORMAT.format(post.getCreated()));
        // The post content carries the call end code, which both decides the status text and rules
        // out a duration for calls that never connected.
        if (!CallEndCode.isNoCallEstablished(post.getContent()) && post.getDuration() != null) {
            timeAndDuration = timeAndDuration + context.getString(R.string.call_duration, DateUtil.formatToHMS(post.getDuration().intValue()));
        }
        return timeAndDuration;
    }

    /**
     * Returns an empty string when no display code maps from the content, so the message then
     * starts with a space and the time.
     */
    private String getCallInformation(ChatPost post){
        String callMessage = "";
        // Whether the current user placed the call changes the display code and the wording for
        // unknown outcomes.
        boolean currentUserSender = userSession != null  && post.getUser().getId().equals(userSession.getUser().getId());
        CallUserDisplayedCode code = CallEndCode.getDisplayCode(post.getContent(), currentUserSender);
        if (code != null){
            Log.d("Call", code.name() + " " + post.getContent() + " " + currentUserSender);
            switch (code) {
                case BUSY:
                    callMessage = context.getString(R.string.call_end_code_busy);
                    break;
                case CALL_ENDED:
                    callMessage = context.getString(R.string.call_end_code_call_ended);
                    break;
                case NO_ANSWER:
                    callMessage = context.getString(R.string.call_end_code_no_answer);
                    break;
                case MISSED_CALL:
                    callMessage = context.getString(R.string.call_end_code_missed_call);
                    break;
                // Any code other than the four named ones falls back to a generic outgoing or
                // incoming text, based on who placed the call.
                default:
                    if (currentUserSender) {
                        callMessage = context.getString(R.string.call_end_code_unknown_outgoing);
                    } else {
                        callMessage = context.getString(R.string.call_end_code_unknown_incoming);
                    }
                    break;
            }
        }
        return callMessage;
    }

    /**
     * Accepts only a positive id above the stored one, so null, 0 and older ids are ignored and
     * the value never drops. Each accepted id rebinds every row to recolor the seen markers.
     */
    public void setLastPostSeenId(Long lastPostSeenId) {
        if (lastPostSeenId != null && lastPostSeenId > 0 && lastPostSeenId > this.lastPostSeenId) {
            this.lastPostSeenId = lastPostSeenId;
            notifyDataSetChanged();
        }
    }

    /**
     * Implements MetadataSupportedViewHolder so that MetadataUtil can load previews, local images
     * and placeholders into the row's picture views.
     */
    public static class MessageViewHolder
            extends RecyclerView.ViewHolder
            implements MetadataSupportedViewHolder {
        LinearLayout callView;
        MessageItemView messageView;
        TextView callMessageText;
        RelativeLayout dateSeparatorContainer;
        TextView dateSeparatorText;
        ImageView messagePicture;
        View messageFooter;
        TextView messageTime; // message time text
        TextView messageMediaSeen;
        RelativeLayout messagePictureContainer;
        ImageView messagePictureOverlay;
        LinearLayout noConnectionView;
        ImageView profilePictureGeneric;
        View profilePictureContainer;
        RelativeLayout businessCardContainer;
        ImageView businessCardPicture;
        TextView businessCardName;
        TextView businessCardCompany;
        TextView businessCardOccupation;
        TextView businessCardViewBtn;
        TextView businessCardBookBtn;
        View typingDots;
        RelativeLayout questionnaireContainer;
        TextView questionnaireName;
        TextView questionnaireOpenBtn;
        TextView questionnaireResultsBtn;

        MessageViewHolder(
                View itemView,
                MessageItemView messageView,
                LinearLayout callView,
                TextView callMessageText,
                RelativeLayout dateSeparatorContainer,
                TextView dateSeparatorText,
                ImageView messagePicture,
                View messageFooter,
                TextView messageTime,
                TextView messageMediaSeen,
                RelativeLayout messagePictureContainer,
                ImageView messagePictureOverlay,
                LinearLayout noConnectionView,
                ImageView profilePictureGeneric,
                View profilePictureContainer,
                RelativeLayout businessCardContainer,
                ImageView businessCardPicture,
                TextView businessCardName,
                TextView businessCardCompany,
                TextView businessCardOccupation,
                TextView businessCardViewBtn,
                TextView businessCardBookBtn,
                View typingDots,
                RelativeLayout questionnaireContainer,
                TextView questionnaireName,
                TextView questionnaireOpenBtn,
                TextView questionnaireResultsBtn) {
            super(itemView);
            this.messageView = messageView;
            this.callView = callView;
            this.callMessageText = callMessageText;
            this.dateSeparatorContainer = dateSeparatorContainer;
            this.dateSeparatorText = dateSeparatorText;
            this.messagePicture = messagePicture;
            this.messageFooter = messageFooter;
            this.messageTime = messageTime;
            this.messageMediaSeen = messageMediaSeen;
            this.messagePictureContainer = messagePictureContainer;
            this.messagePictureOverlay = messagePictureOverlay;
            this.noConnectionView = noConnectionView;
            this.profilePictureGeneric = profilePictureGeneric;
            this.profilePictureContainer = profilePictureContainer;
            this.businessCardContainer = businessCardContainer;
            this.businessCardPicture = businessCardPicture;
            this.businessCardName = businessCardName;
            this.businessCardCompany = businessCardCompany;
            this.businessCardOccupation = businessCardOccupation;
            this.businessCardViewBtn = businessCardViewBtn;
            this.businessCardBookBtn = businessCardBookBtn;
            this.typingDots = typingDots;
            this.questionnaireContainer = questionnaireContainer;
            this.questionnaireName = questionnaireName;
            this.questionnaireOpenBtn = questionnaireOpenBtn;
            this.questionnaireResultsBtn = questionnaireResultsBtn;
        }

        /**
         * The generic getters expose the row's picture, its container, the play overlay and the
         * no-connection view under the names MetadataUtil expects.
         */
        @Override
        public ImageView getImageView() {
            return messagePicture;
        }

        @Override
        public RelativeLayout getImageContainer() {
            return messagePictureContainer;
        }

        @Override
        public ImageView getOverlayImageView() {
            return messagePictureOverlay;
        }

        @Override
        public LinearLayout getNoConnectionOverlay() {
            return noConnectionView;
        }

        public MessageItemView getMessageItemView() {
            return messageView;
        }

		/**
		 * Always true, marking the holder as a chat row for MetadataUtil.
		 */
		@Override
		public boolean isChat() {
            return true;
		}
    }

    /**
     * Every change rebinds the whole list, even when the value is unchanged.
     */
    public void setOtherTyping(boolean otherTyping) {
        isOtherTyping = otherTyping;
        notifyDataSetChanged();
    }

    public boolean isOtherTyping() {
        return isOtherTyping;
    }
}
