/*
 * A chat list row that shows one message either as a styled text bubble or as a loading
 * placeholder. After inflation, onFinishInflate looks up the child views and wires the resend
 * button. bindTo then stores the item and event bus and sends text items through bindTo,
 * bindTextData, setFormattedText and setMessageViewStyle. setMessageViewStyle picks colours and
 * the bubble background, and re-inserts the time/status container on one side of the bubble.
 * Colours, visibilities, the click listener and the footer params are set on both sides of each
 * branch, so a reused row does not keep a previous item's look.
 */
package ee.valmero.ui.components.chat;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.squareup.otto.Bus;

import ee.valmero.R;
import ee.valmero.model.MessageItemData;
import ee.valmero.model.event.MessageActionEvent;
import ee.valmero.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MessageItemView extends RelativeLayout {

    /**
     * Shared 24-hour pattern, e.g. a date at 14:05 prints "14:05". It is used only when the item
     * has no time-with-more-info text.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Set by bindTo and read at click time by onSendErrorClick, so a resend event always refers to
     * the item bound most recently.
     */
    private MessageItemData data;
    private Bus eventBus;

    protected LinearLayout messageRootView;
    protected TextView messageDateView;
    protected TextView messageTextContent;
    protected LinearLayout messageMovingDataContainer;
    protected TextView messageTextTime;
    protected TextView messageSeen;
    protected ImageView sendErrorBtn;
    protected LinearLayout messageTextFooter;
    protected LinearLayout loadingLayout;

    protected RelativeLayout messageTextContainer;

    public MessageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        messageRootView = findViewById(R.id.message_list_view_item);
        messageDateView = findViewById(R.id.message_date);

        messageMovingDataContainer = findViewById(R.id.message_moving_data);
        sendErrorBtn = findViewById(R.id.message_send_error);

        messageTextContainer = findViewById(R.id.message_text_view_container);
        messageTextContent = findViewById(R.id.message_text_view_content);
        messageTextTime = findViewById(R.id.message_text_view_time);
        messageTextFooter = findViewById(R.id.message_text_footer);
        messageSeen = findViewById(R.id.message_seen);

        loadingLayout = findViewById(R.id.messages_loading);

        // Registered once per inflation. Because the handler reads the fields when clicked, it
        // keeps working after the row is rebound.
        sendErrorBtn.setOnClickListener(v -> onSendErrorClick());
    }

    /**
     * Posts a resend-confirmation event with the bound item. It does nothing when no bus has been
     * bound yet or the bus was null.
     */
    protected void onSendErrorClick() {
        if (eventBus != null) {
            eventBus.post(new MessageActionEvent(MessageActionEvent.MessageActionEventType.RESEND_MESSAGE_CONFIRM, data));
        }
    }

    /**
     * An item that is neither a text nor a loading item changes nothing, so the row keeps whatever
     * the previous binding showed.
     */
    public final void bindTo(MessageItemData data, Bus eventBus) {
        this.data = data;
        this.eventBus = eventBus;
        if (data.isTextMessage()) {
            bindTextData(data);
        } else if(data.isLoadingItem()) {
            setLoadingLayoutDisplayed();
        }
    }

    public void bindTextData(MessageItemData data) {
        // The bubble is made visible before its content and style are set; the style is applied
        // last because it reorders children of the root view.
        setTextLayoutDisplayed();
        setFormattedText(data.getContent(), data.getFileUrl(), data.getType());
        // The item's own time text wins; otherwise the date is formatted, e.g. 09:30.
        if (data.getTimeWithMoreInfo() != null) {
            messageTextTime.setText(data.getTimeWithMoreInfo());
        } else {
            messageTextTime.setText(TIME_FORMAT.format(data.getDate()));
        }
        // The seen marker is green when the other side has seen the message and black otherwise.
        // Both cases are set, so recycled rows lose the old colour.
        if (data.isMessageSeenByOther()) {
            int priceLabelGreen = ContextCompat.getColor(getContext(), R.color.priceLabelGreen);
            messageSeen.setTextColor(priceLabelGreen);
        } else {
            int black = ContextCompat.getColor(getContext(), R.color.black);
            messageSeen.setTextColor(black);
        }
        setMessageViewStyle(data.getIncoming(), data.getError());
    }

    private void setFormattedText(String text, String fileUrl, int messageType) {
        // With null text only link clicking is turned off; a movement method installed by an
        // earlier binding stays on the view.
        if (text != null) {
            messageTextContent.setMovementMethod(LinkMovementMethod.getInstance());
            messageTextContent.setLinksClickable(true);
        } else {
            messageTextContent.setLinksClickable(false);
        }

        // Document text is wrapped in underline tags and parsed as HTML, so any markup in the name
        // is interpreted too.
        if(messageType == MessageItemData.TYPE_DOCUMENT) {
            messageTextContent.setText(Html.fromHtml("<u>" + text + "</u>"));
            messageTextContent.setOnClickListener(v -> {
                // A null or empty URL makes the tap do nothing.
                if (fileUrl != null && !fileUrl.isEmpty()) {
                    Uri uri = Uri.parse(fileUrl);
                    try {
                        // Any exception thrown while building or enqueuing the request lands in
                        // the catch below, including the IllegalArgumentException from
                        // downloadFileName. The toast is therefore shown only after a successful
                        // enqueue.
                        DownloadManager.Request request = new DownloadManager.Request(uri);

                        // The saved file is named after the message text, reduced to its last path
                        // segment, and its MIME type is derived from the URL.
                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadFileName(text));
                        request.allowScanningByMediaScanner();
                        request.setMimeType(FileUtil.getDocumentMimeType(fileUrl));
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        ((DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);

                        Toast.makeText(getContext(), R.string.chat_file_download_started, Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        // Fall back to letting another app open the file
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        getContext().startActivity(intent);
                    }
                }
            });
        } else {
            // The listener is cleared so that a row which last showed a document does not keep
            // starting downloads.
            messageTextContent.setText(text);
            messageTextContent.setOnClickListener(null);
        }
    }

    /**
     * Keeps only the final path segment: "docs/report.pdf" becomes "report.pdf", while "a/.."
     * leaves ".." and is rejected with an exception.
     */
    private static String downloadFileName(String name) {
        String fileName = new File(name).getName();
        if (fileName.isEmpty() || ".".equals(fileName) || "..".equals(fileName)) {
            throw new IllegalArgumentException("Invalid file name: " + name);
        }
        return fileName;
    }

    private void setMessageViewStyle(boolean isOutgoing, boolean isError) {
        // The root's existing params are changed in place, so rules added here stay on the object
        // until they are reset below.
        LayoutParams messageRootViewParams = (LayoutParams) messageRootView.getLayoutParams();

        // bindTextData passes getIncoming() here as isOutgoing, so true selects the "From" look
        // with the bg_chat_incoming background.
        if (isOutgoing) {
            modifyTextMessageFromLook(messageRootViewParams);
        } else {
            modifyTextMessageToLook(messageRootViewParams, isError);
        }
    }

    private void modifyTextMessageFromLook(LayoutParams messageRootViewParams) {
        messageTextContainer.setBackgroundResource(R.drawable.bg_chat_incoming);
        int messageInColorText = ContextCompat.getColor(getContext(), R.color.message_in_color);
        messageTextContent.setTextColor(messageInColorText);
        messageTextContent.setLinkTextColor(messageInColorText);
        messageTextTime.setTextColor(messageInColorText);
        // The seen marker is hidden in this look and shown in the other one.
        messageSeen.setVisibility(View.GONE);
        modifyMessageFromLook(messageRootViewParams);
    }

    private void modifyMessageFromLook(LayoutParams rootViewParams) {
        // The error button is hidden here whatever the item's error flag is; only the other look
        // can show it.
        sendErrorBtn.setVisibility(View.GONE);
        messageTextContainer.setEnabled(true);
        messageTextContainer.setSelected(true);
        setMovingDataViewToCorrectSide(rootViewParams, false);
    }

    private void modifyTextMessageToLook(LayoutParams messageRootViewParams, boolean isError) {
        messageTextContainer.setBackgroundResource(R.drawable.bg_chat_outgoing);
        int messageOutColorText = ContextCompat.getColor(getContext(), R.color.message_out_color);
        messageTextContent.setTextColor(messageOutColorText);
        messageTextContent.setLinkTextColor(messageOutColorText);
        messageTextTime.setTextColor(messageOutColorText);
        messageSeen.setVisibility(View.VISIBLE);

        modifyMessageToLook(messageRootViewParams, isError);
    }

    /**
     * On error the resend button is shown and the bubble container is disabled; otherwise the
     * button is hidden and the container enabled.
     */
    private void modifyMessageToLook(LayoutParams modelViewParams, boolean isError) {
        setMovingDataViewToCorrectSide(modelViewParams, true);
        sendErrorBtn.setVisibility(isError ? View.VISIBLE : View.GONE);
        messageTextContainer.setEnabled(!isError);
        messageTextContainer.setSelected(false);
    }

    private void setMovingDataViewToCorrectSide(LayoutParams modelViewParams, boolean isOnTheLeftSide) {
        // The container is removed first because addView on a child that still has a parent throws
        // IllegalStateException.
        messageRootView.removeView(messageMovingDataContainer);
        if (isOnTheLeftSide) {
            // True right-aligns the root and inserts the container at index 0, before the bubble,
            // with END gravity. False clears the rule with 0 and inserts it at index 1, after the
            // bubble.
            modelViewParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
            messageRootView.addView(messageMovingDataContainer, 0);
            messageMovingDataContainer.setVisibility(View.VISIBLE);
            messageMovingDataContainer.setGravity(Gravity.END);
            // Fresh footer params are created on each bind so the footer's gravity matches the
            // container's side.
            LinearLayout.LayoutParams footLp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            footLp.gravity = Gravity.END;
            messageTextFooter.setLayoutParams(footLp);
        } else {
            modelViewParams.addRule(ALIGN_PARENT_RIGHT, 0);
            messageRootView.addView(messageMovingDataContainer, 1);
            messageMovingDataContainer.setVisibility(View.VISIBLE);
            messageMovingDataContainer.setGravity(Gravity.START);
            LinearLayout.LayoutParams footLp =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            footLp.gravity = Gravity.START;
            messageTextFooter.setLayoutParams(footLp);
        }
    }

    private void setTextLayoutDisplayed() {
        // The root and bubble are re-shown only if a loading binding hid them. The loading view is
        // hidden unconditionally.
        if (messageTextContainer.getVisibility() == GONE) {
            messageRootView.setVisibility(View.VISIBLE);
            messageTextContainer.setVisibility(View.VISIBLE);
        }
        loadingLayout.setVisibility(View.GONE);
    }

    private void setLoadingLayoutDisplayed() {
        // Only acts when the loading view is hidden, so repeated loading binds leave the views
        // unchanged.
        if (loadingLayout.getVisibility() == GONE) {
            messageRootView.setVisibility(View.GONE);
            messageTextContainer.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

}
