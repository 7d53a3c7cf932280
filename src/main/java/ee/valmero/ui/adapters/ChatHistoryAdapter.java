/*
 * Binds each Chat in a list to a chat-history row, showing the contact name, a last-message
 * preview and time, a profile picture, a presence dot and a status icon, and opens the chat when
 * any of four row views is tapped. The adapter gives its base class a row layout and an
 * empty-state layout. createItemViewHolder looks up the row's views once, and onBindItemViewHolder
 * runs the render helpers over that holder. Whether the signed-in user has a business user type
 * decides both which status icon is shown and whether a chat is presented as a chatbot chat. The
 * presence list can be swapped through setPresenceList and is scanned again on each bind.
 */
package ee.valmero.ui.adapters;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.controller.ChatController;
import ee.valmero.model.ContactPresence;
import ee.valmero.model.UserSession;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.enums.ChatPostType;
import ee.valmero.ui.ChatHistoryFragment;
import ee.valmero.ui.callclient.CallSupportedActivity;
import ee.valmero.ui.components.GenericBaseEntityAdapter;
import ee.valmero.utils.PlaceholderUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ChatHistoryAdapter extends GenericBaseEntityAdapter<Chat> {

    private static final String TAG = "ChatHistoryAdapter";
    /**
     * Day and month come before hours and minutes, with no year, so entries from different years
     * look alike.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM HH:mm", Locale.US);

    private ChatHistoryFragment view;
    private ChatController chatController;
    private List<ContactPresence> presenceList;
    /**
     * Static, so it is built once from the first adapter's resources and then shared by all
     * instances; setChatNormal uses it to undo the bold style that setChatBold applies.
     */
    private static Typeface DEFAULT_TYPEFACE;

    @Override
    protected int getNoContentLayout() {
        return R.layout.view_no_results;
    }

    @Override
    protected int getNoContentActionViewId() {
        return R.id.no_results_action_view;
    }

    /**
     * Only affects rows bound after the call, because renderPresence reads the list during
     * binding.
     */
    public void setPresenceList(List<ContactPresence> presenceList) {
        this.presenceList = presenceList;
    }

    public ChatHistoryAdapter(ChatHistoryFragment view, List<Chat> dataset, CallSupportedActivity context, ChatController chatController, UserSession userSession, Picasso picasso, List<ContactPresence> presenceList) {
        super(dataset, context, userSession, picasso);
        this.view = view;
        this.chatController = chatController;
        this.presenceList = presenceList;
        // The font is created only while the static is still null, so later adapters reuse the
        // first one whatever context they are given.
        if(DEFAULT_TYPEFACE == null){
            DEFAULT_TYPEFACE = Typeface.create(context.getResources().getString(R.string.chat_font_family), Typeface.NORMAL);

        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_history, parent, false);
        TextView chatName = layoutView.findViewById(R.id.list_item_title);
        ImageView chatPictureView = layoutView.findViewById(R.id.list_item_picture);
        TextView lastChatMessage = layoutView.findViewById(R.id.list_item_last_message);
        TextView lastChatMessageDate = layoutView.findViewById(R.id.list_item_date);
        LinearLayout chatItemDescription = layoutView.findViewById(R.id.chat_item_details);
        ImageView chatButton = layoutView.findViewById(R.id.list_item_chat);
        ImageView presence = layoutView.findViewById(R.id.contact_presence);
        CardView presenceContainer = layoutView.findViewById(R.id.contact_presence_container);
        return new ChatItemViewHolder(layoutView, lastChatMessage, lastChatMessageDate, chatPictureView, chatName, chatItemDescription, chatButton, presence, presenceContainer);
    }

    /**
     * The bold style is derived from the view's current typeface, so the font family is kept;
     * because holders are recycled, renderLastChatMessage chooses bold or normal on every bind.
     */
    private void setChatBold(TextView chatName, TextView lastChatMessage) {
        chatName.setTypeface(chatName.getTypeface(), Typeface.BOLD);
        lastChatMessage.setTypeface(lastChatMessage.getTypeface(), Typeface.BOLD);
    }

    private void setChatNormal(TextView chatName, TextView lastChatMessage) {
        chatName.setTypeface(DEFAULT_TYPEFACE);
        lastChatMessage.setTypeface(DEFAULT_TYPEFACE);
    }

    @Override
    protected void onBindItemViewHolder(Chat chat, RecyclerView.ViewHolder viewHolder, Chat previous){
        ChatItemViewHolder chatItemViewHolder = (ChatItemViewHolder) viewHolder;
        chatItemViewHolder.chatName.setText(getChatName(chat));
        renderLastChatMessage(chat, chatItemViewHolder);
        renderProfilePicture(chat, chatItemViewHolder);
        renderPresence(chat, chatItemViewHolder);
        renderStatusIcon(chat, chatItemViewHolder);
        enableChatOnClickListeners(chat, chatItemViewHolder);
    }

    /**
     * For business users an AI status flag takes priority over the robot icon, so a chat with
     * INTERVENTION_REQUIRED and an active AI session shows the alert flag. Non-business users only
     * ever see the robot or the grey chat icon.
     */
    private void renderStatusIcon(Chat chat, ChatItemViewHolder chatItemViewHolder) {
        if(getUser().getBusinessUserType() != null) {
            if(chat.getAiStatus() != null) {
                switch (chat.getAiStatus()){
                    case SUMMARY_FORWARD_REQUIRED:
                        chatItemViewHolder.chatButton.setImageResource(R.drawable.forward_icon);
                        break;
                    case INTERVENTION_REQUIRED:
                        chatItemViewHolder.chatButton.setImageResource(R.drawable.alert_flag);
                        break;
                    case CRITICAL_INTERVENTION_REQUIRED:
                        chatItemViewHolder.chatButton.setImageResource(R.drawable.critical_flag);
                        break;
                }
            } else if(chat.getActiveAiSessionId() != null) {
                chatItemViewHolder.chatButton.setImageResource(R.drawable.robot_icon);
            } else {
                chatItemViewHolder.chatButton.setImageResource(R.drawable.ic_chat_grey);
            }
        } else {
            // Non-business users get no AI status flags
            if(chat.getActiveAiSessionId() != null) {
                chatItemViewHolder.chatButton.setImageResource(R.drawable.robot_icon);
            } else {
                chatItemViewHolder.chatButton.setImageResource(R.drawable.ic_chat_grey);
            }
        }
    }

    /**
     * Expects the chat to have a private chat friend; with a chatbot the result is the localized
     * chatbot name, then ", ", then the friend's name.
     */
    private String getChatName(Chat chat) {
        if(hasChatBot(chat)) {
            return context.getString(R.string.chatbot_name) + ", " + chat.getPrivateChatFriend().getName();
        } else {
            return chat.getPrivateChatFriend().getName();
        }
    }

    /**
     * Post types are compared as strings with the enum names: the five media types get a localized
     * label, and any other type shows the raw content. A chat is shown bold (unread) when its last
     * post id is non-null and differs from the last seen id. For example, last post 42 with last
     * seen 40 gives bold; 42 and 42, or a null post id, gives normal.
     */
    private void renderLastChatMessage(Chat chat, ChatItemViewHolder chatItemViewHolder) {
        if(chat.getLastPost() != null) {
            if(ChatPostType.CALL.name().equals(chat.getLastPost().getPostType())) {
                chatItemViewHolder.lastChatMessage.setText(context.getString(R.string.chat_post_type_call));
            } else if(ChatPostType.AUDIO.name().equals(chat.getLastPost().getPostType())) {
                chatItemViewHolder.lastChatMessage.setText(context.getString(R.string.chat_post_type_audio));
            } else if(ChatPostType.PICTURE.name().equals(chat.getLastPost().getPostType())) {
                chatItemViewHolder.lastChatMessage.setText(context.getString(R.string.chat_post_type_picture));
            } else if(ChatPostType.DOCUMENT.name().equals(chat.getLastPost().getPostType())) {
                chatItemViewHolder.lastChatMessage.setText(context.getString(R.string.chat_post_type_document));
            } else if(ChatPostType.VIDEO.name().equals(chat.getLastPost().getPostType())) {
                chatItemViewHolder.lastChatMessage.setText(context.getString(R.string.chat_post_type_video));
            } else {
                chatItemViewHolder.lastChatMessage.setText(chat.getLastPost().getContent());
            }
            if(chat.getLastPost().getId() != null && !chat.getLastPost().getId().equals(chat.getLastSeenPostId())) {
                setChatBold(chatItemViewHolder.chatName, chatItemViewHolder.lastChatMessage);
            } else {
                setChatNormal(chatItemViewHolder.chatName, chatItemViewHolder.lastChatMessage);
            }

        } else {
            setChatNormal(chatItemViewHolder.chatName, chatItemViewHolder.lastChatMessage);
            // Clearing the text stops a recycled row from showing another chat's message.
            chatItemViewHolder.lastChatMessage.setText("");
        }
        // The timestamp is checked on its own because a post can exist without a creation time.
        if (chat.getLastPost() != null && chat.getLastPost().getCreated() != null) {
            chatItemViewHolder.lastChatMessageDate.setText(DATE_FORMAT.format(chat.getLastPost().getCreated()));
        } else {
            chatItemViewHolder.lastChatMessageDate.setText("");
        }
    }

    /**
     * Finds the first presence entry whose remote id equals the friend's id. If one is found, the
     * dot is coloured by its status string and the container is shown. If there is no friend, no
     * list or no match, the container is hidden.
     */
    private void renderPresence(Chat chat, ChatItemViewHolder chatItemViewHolder) {
        ContactPresence chatBuddyPresence = null;
        if(chat.getPrivateChatFriend() != null) {
            if(this.presenceList != null) {
                for (ContactPresence presence : presenceList) {
                    if(presence.getRemoteId().equals(chat.getPrivateChatFriend().getId())) {
                        chatBuddyPresence = presence;
                        break;
                    }
                }
                if(chatBuddyPresence !=  null) {
                    if("AVAILABLE".equals(chatBuddyPresence.getStatus())) {
                        chatItemViewHolder.presence.setBackground(ContextCompat.getDrawable(context, R.drawable.presence_bubble_active));
                    } else if("BUSY".equals(chatBuddyPresence.getStatus())) {
                        chatItemViewHolder.presence.setBackground(ContextCompat.getDrawable(context, R.drawable.presence_bubble_busy));
                    } else if("ONLINE".equals(chatBuddyPresence.getStatus())) {
                        chatItemViewHolder.presence.setBackground(ContextCompat.getDrawable(context, R.drawable.presence_bubble_available));
                    } else if("OFFLINE".equals(chatBuddyPresence.getStatus())) {
                        chatItemViewHolder.presence.setBackground(ContextCompat.getDrawable(context, R.drawable.presence_bubble_unknown));
                    }
                    chatItemViewHolder.presenceContainer.setVisibility(View.VISIBLE);
                }  else {
                    chatItemViewHolder.presenceContainer.setVisibility(View.GONE);
                }
            } else {
                // A null list is logged as empty; the dot is hidden just as when no entry matches.
                Log.d(TAG, "Presence list empty");
                chatItemViewHolder.presenceContainer.setVisibility(View.GONE);
            }
        } else {
            chatItemViewHolder.presenceContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a fixed size suffix to the stored URL, so ".../p/abc" becomes ".../p/abc.320x320.jpg".
     */
    private static String getMediumThumbnail(String fileUrl) {
        return fileUrl + ".320x320.jpg";
    }

    /**
     * Chatbot chats always show the bundled chatbot image. Otherwise the friend's URL is used,
     * switched to the 320x320 variant only when moreThumbnails is true. With no URL, a placeholder
     * is loaded and the PlaceholderUtil callback receives the image view and the friend.
     */
    private void renderProfilePicture(Chat chat, ChatItemViewHolder chatItemViewHolder) {
        if(hasChatBot(chat)) {
            picasso.load(R.drawable.chatbot)
                    .into(chatItemViewHolder.chatPictureView);
        } else {
            if(chat.getPrivateChatFriend().getFileUrl() != null) {
                // The null check comes first because moreThumbnails is a Boolean that is unboxed
                // in the condition.
                if(chat.getPrivateChatFriend().getMoreThumbnails() != null && chat.getPrivateChatFriend().getMoreThumbnails()) {
                    picasso.load(Uri.parse(getMediumThumbnail(chat.getPrivateChatFriend().getFileUrl())))
                            .placeholder(R.drawable.circle_gray)
                            .into(chatItemViewHolder.chatPictureView);
                } else {
                    picasso.load(Uri.parse(chat.getPrivateChatFriend().getFileUrl()))
                            .placeholder(R.drawable.circle_gray)
                            .into(chatItemViewHolder.chatPictureView);
                }
            } else {
                ImageView chatPictureView = chatItemViewHolder.chatPictureView;
                picasso.load(R.drawable.profile_placeholder)
                        .placeholder(R.drawable.circle_gray).into(chatItemViewHolder.chatPictureView, PlaceholderUtil.getPlaceholderGenerator(chatPictureView, chat.getPrivateChatFriend()));
            }
        }
    }

    /**
     * True only for a non-business user in a chat with an active AI session. A business user sees
     * the same chat with the robot icon, but not with the chatbot name or picture.
     */
    private boolean hasChatBot(Chat chat) {
        return getUser().getBusinessUserType() == null && chat.getActiveAiSessionId() != null;
    }


    /**
     * The listeners are set again on every bind so that the captured chat matches the item now in
     * the recycled row; the button is made visible each time as well.
     */
    private void enableChatOnClickListeners(final Chat chat, final ChatItemViewHolder chatViewHolder) {
        chatViewHolder.chatButton.setVisibility(View.VISIBLE);
        chatViewHolder.chatName.setOnClickListener(v -> openChat(chat, chatViewHolder));
        chatViewHolder.chatItemDescription.setOnClickListener(v -> openChat(chat, chatViewHolder));
        chatViewHolder.chatButton.setOnClickListener(v -> openChat(chat, chatViewHolder));
        chatViewHolder.chatPictureView.setOnClickListener(v -> openChat(chat, chatViewHolder));
    }

    private void openChat(Chat chat, ChatItemViewHolder chatViewHolder) {
        Log.d(TAG, "Open chat: " + chat.getId());
        // Hands the friend, chat id, disabled flag, AI session id and navigation action id to the
        // controller.
        chatController.selectChatByUser(view.getView(), chat.getPrivateChatFriend(), chat.getId(), chat.isDisabled(), chat.getActiveAiSessionId(), R.id.action_chatHistoryFragment_to_chatDetailedViewFragment);
        if(chat.getLastPost() != null) {
            // Copying the last seen id into the last post id makes the two equal, so a later
            // rebind of this Chat object renders it as read; if the last seen id is null the post
            // id becomes null, which renderLastChatMessage also treats as read.
            chat.getLastPost().setId(chat.getLastSeenPostId());
        }
        // Updates the visible row at once instead of waiting for a rebind.
        setChatNormal(chatViewHolder.chatName, chatViewHolder.lastChatMessage);
    }

    /**
     * Holds the child views found in createItemViewHolder, and the row root as mainContainer, so
     * binding only sets values.
     */
    public static class ChatItemViewHolder extends RecyclerView.ViewHolder {
        TextView lastChatMessage;
        TextView lastChatMessageDate;
        ImageView chatPictureView;
        TextView chatName;
        LinearLayout chatItemDescription;
        ImageView chatButton;
        ImageView presence;
        CardView presenceContainer;
        View mainContainer;

        ChatItemViewHolder(View itemView, TextView lastChatMessage, TextView lastChatMessageDate, ImageView chatPictureView, TextView chatName, LinearLayout chatItemDescription, ImageView chatButton, ImageView presence, CardView presenceContainer) {

            super(itemView);
            this.mainContainer = itemView;
            this.lastChatMessage = lastChatMessage;
            this.lastChatMessageDate = lastChatMessageDate;
            this.chatPictureView = chatPictureView;
            this.chatName = chatName;
            this.chatItemDescription = chatItemDescription;
            this.chatButton = chatButton;
            this.presence = presence;
            this.presenceContainer = presenceContainer;
        }
    }
}
