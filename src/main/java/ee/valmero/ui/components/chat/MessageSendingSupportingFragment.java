/*
 * Adds a message composer to a chat list fragment. The text field sends typing-start and
 * typing-end chat events, the attachment button opens an upload type picker, and the send button
 * posts the trimmed text through the application's message controller. The typing flag limits
 * events to one per change between empty and non-empty text. Subclasses supply the chat id, the
 * friend user id and the event bus. On resume, an "action" extra on the host activity's intent is
 * removed so it is not seen again.
 */
package ee.valmero.ui.components.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.squareup.otto.Bus;

import ee.valmero.R;
import ee.valmero.model.User;
import ee.valmero.model.chat.Chat;
import ee.valmero.model.chat.ChatEvent;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.enums.ChatEventType;
import ee.valmero.model.upload.UploadConfiguration;
import ee.valmero.ui.ChatDetailedViewFragment;
import ee.valmero.ui.components.BaseRecyclerViewFragment;
import ee.valmero.ui.upload.UploadTypePickerActivity;
import ee.valmero.utils.AppUtil;

public abstract class MessageSendingSupportingFragment extends BaseRecyclerViewFragment<ChatPost> {

    private EditText textContentView;

    /**
     * True between a TYPING_START and its TYPING_END. Typing "abc" sends one start event, not
     * three, and clearing the field sends one end event.
     */
    private boolean typing = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textContentView = rootView.findViewById(R.id.message_text_content);
        textContentView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // notify that we have started typing (so that we do not need to spam the server every time)
                if(charSequence.length() > 0) {
                    if(!typing) {
                        typing = true;
                        sendChatEvent(ChatEventType.TYPING_START);
                    }
                }
                else {
                    // indicate that we have finished typing
                    if(typing) {
                        typing = false;
                        sendChatEvent(ChatEventType.TYPING_END);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ((ImageView) rootView.findViewById(R.id.message_attachment_btn))
                .setOnClickListener(v -> onAddMediaClick());

        ((ImageView) rootView.findViewById(R.id.message_action_btn))
                .setOnClickListener(v -> onActionButtonClick());
    }

    /**
     * Builds an event whose Chat carries only the id from getChatId(), so the controller gets just
     * the chat identity and the event type. Any ChatEventType can be passed despite the parameter
     * name.
     */
    private void sendChatEvent(ChatEventType typingStart) {

        ChatEvent chatEvent = new ChatEvent();
        Chat chat = new Chat();
        chat.setId(getChatId());
        chatEvent.setChat(chat);
        chatEvent.setEventType(typingStart);
        this.getApplication()
                .getMessageController()
                .sendChatEvent(chatEvent);
    }

    private void onAddMediaClick() {
        // Precondition: the concrete fragment must be a ChatDetailedViewFragment, or this cast
        // throws ClassCastException.
        ChatDetailedViewFragment fragment = (ChatDetailedViewFragment) this;

        // A positive chat id picks a group-chat upload. A null, zero or negative id falls back to
        // an upload addressed to the friend user.
        if(fragment.getChatId() != null && fragment.getChatId() > 0) {

            Chat chat = new Chat();
            chat.setId(fragment.getChatId());

            UploadTypePickerActivity.startActivity(
                    fragment.getApp(),
                    fragment.getActivity(),
                    UploadConfiguration.forChatGroup(chat));
        } else {

            User user = new User(fragment.getFriendUserId());

            UploadTypePickerActivity.startActivity(
                    fragment.getApp(),
                    fragment.getActivity(),
                    UploadConfiguration.forChatUser(user));
        }
    }

    private void onActionButtonClick() {
        // Trimming drops whitespace-only input and strips outer spaces, so "  hi " sends "hi".
        String textContent = textContentView.getText().toString().trim();
        if(!textContent.isEmpty()) {
            // Clearing first fires onTextChanged with empty text, so a TYPING_END event goes out
            // before the message is sent.
            textContentView.setText("");
            onTextSend(textContent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // getActivity() is null while the fragment is detached, and then the intent is not
        // checked.
        if(getActivity() != null) {
            // process extra navigation actions (if any)
            Intent intent = getActivity().getIntent();
            if (intent.hasExtra("action")) {
                handleResumeAction(intent);
            }
        }
    }

    private void handleResumeAction(Intent intent) {

        // removing extra from intent
        if(getActivity() != null) {
            // Removing the extra after it is seen keeps the next resume from handling the same
            // action again.
            AppUtil.removeExtraFromActivityIntent("action", intent, getActivity());
        }
    }

    /**
     * Text messages are addressed by the friend user id, not by the chat id that typing events
     * use.
     */
    private void onTextSend(String text) {
        getApplication()
                .getMessageController()
                .sendTextMessage(getFriendUserId(), text);
    }

    public abstract Long getChatId();

    @Override
    public abstract Bus getEventBus();

    public abstract Long getFriendUserId();
}
