/*
 * Reads the typed JSON metadata attached to chat posts and binds it into view holders. YouTube and
 * Open Graph entries become a preview image that opens a link when tapped, translate-text entries
 * become message text, and any other type hides the image container. Dispatch compares each
 * entry's type string with PostMetadataType names, and every payload is parsed through JsonUtils,
 * so a failed parse arrives here as null. Images load through Picasso: chat holders get an image
 * of fixed height aligned to the sender's side, while other holders show a placeholder until
 * loading ends. A shared callback hides the no-connection overlay once a network image loads.
 */
package ee.valmero.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ee.valmero.R;
import ee.valmero.model.BusinessService;
import ee.valmero.model.MessageItemData;
import ee.valmero.model.OpenGraphMetadata;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.chat.MentalHealthChatMetadata;
import ee.valmero.model.chat.PostMetadata;
import ee.valmero.model.enums.PostMetadataType;
import ee.valmero.model.questionnaire.UserQuestionnaireRequest;
import ee.valmero.model.youtube.Thumbnails;
import ee.valmero.model.youtube.VideoListResponse;
import ee.valmero.ui.adapters.ChatDetailedViewAdapter;
import ee.valmero.ui.components.chat.MetadataSupportedViewHolder;
import ee.valmero.ui.transformation.RoundedCornersTransformation;

import java.io.File;

public class MetadataUtil {

	private static final String TAG = MetadataUtil.class.getSimpleName();
	/**
	 * When a translate-text entry carries this label, the post text is replaced by a localized
	 * auto-response that includes the user's first name.
	 */
	private static final String MENTAL_HEALTH_CONSULTANT_AUTO_RESPONSE_METADATA_TEXT = "MENTAL_HEALTH_CONSULTANT_AUTO_RESPONSE";
	/**
	 * Target image height in pixels. Passing width 0 to resize lets Picasso keep the aspect ratio.
	 */
	private static final int MESSAGE_PICTURE_DIMENS_PX = 450;

	/**
	 * Handles the metadata entries in list order, so with several entries a later one can
	 * overwrite the visibility and bindings set by an earlier one. For example, an unsupported
	 * type after a YouTube entry hides the container that the YouTube entry showed. Only the
	 * translate-text path uses lastPostId.
	 */
	public static void loadMetadata(MetadataSupportedViewHolder supportedViewHolder, ChatPost post, Context context, Picasso picasso, boolean incomingChatMessage, Long lastPostId) {
		for (PostMetadata meta : post.getMetadatas()) {
			if (PostMetadataType.YOUTUBE.name().equals(meta.getType())) {
				loadYouTubePostMeta(supportedViewHolder, meta, context, picasso, incomingChatMessage);
			} else if (PostMetadataType.OPEN_GRAPH.name().equals(meta.getType())) {
				loadOpenGraphPostMeta(supportedViewHolder, meta, context, picasso, incomingChatMessage);
			} else if (PostMetadataType.TRANSLATE_TEXT.name().equals(meta.getType())) {
				loadTranslateText(supportedViewHolder, post, meta, incomingChatMessage, context, lastPostId);
			} else {
				Log.d(TAG, "Unsupported metadata type: " + meta.getType());
				supportedViewHolder.getImageContainer().setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns true if any entry has the BUSINESS_CARD type, and false for an empty metadata list.
	 */
	public static boolean isBusinessCardMetadata(ChatPost post) {
		for (PostMetadata meta : post.getMetadatas()) {
			if (PostMetadataType.BUSINESS_CARD.name().equals(meta.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the same scan as isBusinessCardMetadata, for QUESTIONNAIRE_REQUEST entries.
	 */
	public static boolean isQuestionnaireMetadata(ChatPost post) {
		for (PostMetadata meta : post.getMetadatas()) {
			if (PostMetadataType.QUESTIONNAIRE_REQUEST.name().equals(meta.getType())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isTypingMetadata(ChatPost post) {
		for (PostMetadata meta : post.getMetadatas()) {
			if (PostMetadataType.TYPING.name().equals(meta.getType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Parses only the first BUSINESS_CARD entry. The result is null both when no such entry exists
	 * and when its JSON fails to parse, so callers can't tell the two apart.
	 */
	public static BusinessService loadBusinessCardMetadata(ChatPost post) {
		for (PostMetadata meta : post.getMetadatas()) {
			if (PostMetadataType.BUSINESS_CARD.name().equals(meta.getType())) {
				return JsonUtils.getObject(meta.getMetadata(), BusinessService.class);
			}
		}
		return null;
	}

	/**
	 * Parses only the first QUESTIONNAIRE_REQUEST entry, with the same null behaviour as
	 * loadBusinessCardMetadata.
	 */
	public static UserQuestionnaireRequest loadQuestionnaireMetadata(ChatPost post) {
		for (PostMetadata meta : post.getMetadatas()) {
			if (PostMetadataType.QUESTIONNAIRE_REQUEST.name().equals(meta.getType())) {
				return JsonUtils.getObject(meta.getMetadata(), UserQuestionnaireRequest.class);
			}
		}
		return null;
	}

	/**
	 * Requires the holder to be a ChatDetailedViewAdapter.MessageViewHolder; any other
	 * MetadataSupportedViewHolder makes the cast throw ClassCastException.
	 */
	private static void loadTranslateText(MetadataSupportedViewHolder supportedViewHolder, ChatPost post, PostMetadata meta, boolean incomingChatMessage, Context context, Long lastPostId) {
		ChatDetailedViewAdapter.MessageViewHolder messageViewHolder = (ChatDetailedViewAdapter.MessageViewHolder) supportedViewHolder;
		String translatedText = post.getContent();
		MentalHealthChatMetadata chatMetadata = JsonUtils.getObject(meta.getMetadata(), MentalHealthChatMetadata.class);
		// If parsing fails, chatMetadata is null and the post content is shown as it is.
		if (chatMetadata != null && MetadataUtil.MENTAL_HEALTH_CONSULTANT_AUTO_RESPONSE_METADATA_TEXT.equals(chatMetadata.getTranslationLabel())) {
			// The localized string takes the user's first name as its format argument.
			translatedText = context.getString(R.string.mental_health_chat_auto_response, chatMetadata.getUserFirstName());
		}
		// This message shows text only, so the image area is hidden before the text is bound.
		supportedViewHolder.getImageContainer().setVisibility(View.GONE);
		MessageItemData messageItemData = ChatPostConverter.convertToSimpleMessageItemData(post, incomingChatMessage, translatedText, lastPostId);
		messageViewHolder.getMessageItemView().bindTextData(messageItemData);
	}

	/**
	 * Parses the stored video list, takes the thumbnail URL and id of the first item, and shows
	 * the thumbnail with the overlay image visible. A failed parse or a missing thumbnail hides
	 * the container instead.
	 */
	private static void loadYouTubePostMeta(MetadataSupportedViewHolder supportedViewHolder, PostMetadata meta, Context context, Picasso picasso, boolean incomingChatMessage) {
		VideoListResponse videoListResponse = JsonUtils.getObject(meta.getMetadata(), VideoListResponse.class);
		if (videoListResponse != null) {
			String url = getYouTubeUrl(videoListResponse);
			String videoId = getYouTubeId(videoListResponse);
			ImageView imageView = supportedViewHolder.getImageView();
			if (url != null) {
				// Chat holders get a sized image from loadImage; other holders load straight into
				// the image view, with the feed placeholder shown meanwhile.
				if (supportedViewHolder.isChat()) {
					loadImage(supportedViewHolder, incomingChatMessage, url);
				} else {
					picasso
							.load(Uri.parse(url))
							.placeholder(R.drawable.v_ph_feed_post)
							.into(imageView, getNoConnectionDeactivateOverlayCallback(supportedViewHolder.getNoConnectionOverlay()));
				}
				supportedViewHolder.getImageContainer().setVisibility(View.VISIBLE);
				supportedViewHolder.getOverlayImageView().setVisibility(View.VISIBLE);
				// Tapping opens the YouTube watch URL for the first item's id in whatever app
				// handles ACTION_VIEW; when no app can, a toast is shown instead.
				imageView.setOnClickListener(v -> {
					try {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/" + "watch?v=" + videoId)));
					} catch (ActivityNotFoundException ex) {
						Toast.makeText(context, R.string.error_no_suitable_app, Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				supportedViewHolder.getImageContainer().setVisibility(View.GONE);
			}
		} else {
			supportedViewHolder.getImageContainer().setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the Open Graph image with the overlay image hidden. The container stays visible only
	 * when the metadata parses and carries a non-empty image URL.
	 */
	private static void loadOpenGraphPostMeta(MetadataSupportedViewHolder supportedViewHolder, PostMetadata meta, Context context, Picasso picasso, boolean incomingChatMessage) {
		OpenGraphMetadata openGraphMetadata = JsonUtils.getObject(meta.getMetadata(), OpenGraphMetadata.class);
		if (openGraphMetadata != null) {
			ImageView imageView = supportedViewHolder.getImageView();
			supportedViewHolder.getImageContainer().setVisibility(View.VISIBLE);
			supportedViewHolder.getOverlayImageView().setVisibility(View.GONE);


			String imageUrl = openGraphMetadata.getImage();
			if (imageUrl != null && !imageUrl.isEmpty()) {
				// Adds an http: prefix to a URL that starts with //, so the parsed Uri has a
				// scheme that Picasso can load.
				if (imageUrl.startsWith("//")) { // Protocol-relative image URL
					imageUrl = "http:" + imageUrl;
				}

				if (supportedViewHolder.isChat()) {
					loadImage(supportedViewHolder, incomingChatMessage, imageUrl);
				} else {
					picasso
							.load(Uri.parse(imageUrl))
							.placeholder(R.drawable.v_ph_feed_post)
							.into(imageView, getNoConnectionDeactivateOverlayCallback(supportedViewHolder.getNoConnectionOverlay()));
				}

				if (openGraphMetadata.getUrl() != null) {
					imageView.setOnClickListener(v -> {
						try {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(openGraphMetadata.getUrl())));
						} catch (ActivityNotFoundException ex) {
							Toast.makeText(context, R.string.error_no_suitable_app, Toast.LENGTH_SHORT).show();
						}
					});
				} else {
					// Clears any listener left from an earlier binding of the same holder, so a
					// tap does not open a stale link.
					imageView.setOnClickListener(null);
				}
			} else {
				supportedViewHolder.getImageContainer().setVisibility(View.GONE);
			}
		} else {
			supportedViewHolder.getImageContainer().setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing for a null or empty URL, which leaves the view as it was. The corner type
	 * passed to the transformation depends on whether the message is incoming or outgoing.
	 */
	public static void loadImage(MetadataSupportedViewHolder messageViewHolder, boolean incomingChatMessage, String imageUrl) {
		if (imageUrl != null && !imageUrl.isEmpty()) {
			Picasso.get()
					.load(Uri.parse(imageUrl))
					.resize(0, MESSAGE_PICTURE_DIMENS_PX)
					.transform(new RoundedCornersTransformation(15, 0, incomingChatMessage ? RoundedCornersTransformation.CornerType.OTHER_BOTTOM_LEFT : RoundedCornersTransformation.CornerType.OTHER_BOTTOM_RIGHT))
					.into(messageViewHolder.getImageView(), getNoConnectionDeactivateOverlayCallback(messageViewHolder.getNoConnectionOverlay()));

			// Wrap-content params with gravity START for incoming and END for outgoing messages
			// align the image to the sender's side. Padding is 2 px on each side except 20 px on
			// the right.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = incomingChatMessage ? Gravity.START : Gravity.END;
			messageViewHolder.getImageContainer().setLayoutParams(params);
			messageViewHolder.getImageContainer().setPadding(2, 2, 20, 2);
		}
	}

	/**
	 * Shows the pulse drawable and starts the pulsate animation on it. Unlike loadImage, it
	 * applies no rounding transformation and no overlay callback.
	 */
	public static void loadPulsatingImage(MetadataSupportedViewHolder messageViewHolder, Context context, boolean incomingChatMessage) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.pulsate);
		Picasso
				.get()
				.load(R.drawable.pulse_circle_blur2)
				.resize(0, MESSAGE_PICTURE_DIMENS_PX)
				.into(messageViewHolder.getImageView());
		messageViewHolder.getImageView().startAnimation(animation);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = incomingChatMessage ? Gravity.START : Gravity.END;
		messageViewHolder.getImageContainer().setLayoutParams(params);
		messageViewHolder.getImageContainer().setPadding(2, 2, 20, 2);
	}

	/**
	 * Applies the same sizing, rounding and alignment as loadImage, but to a local file. It passes
	 * no callback, so the no-connection overlay is left unchanged.
	 */
	public static void loadLocalImage(MetadataSupportedViewHolder messageViewHolder, File file, boolean incomingChatMessage) {
		Picasso.get()
				.load(file)
				.resize(0, MESSAGE_PICTURE_DIMENS_PX)
				.transform(new RoundedCornersTransformation(15, 0, incomingChatMessage ? RoundedCornersTransformation.CornerType.OTHER_BOTTOM_LEFT : RoundedCornersTransformation.CornerType.OTHER_BOTTOM_RIGHT))
				.into(messageViewHolder.getImageView());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = incomingChatMessage ? Gravity.START : Gravity.END;
		messageViewHolder.getImageContainer().setLayoutParams(params);
		messageViewHolder.getImageContainer().setPadding(2, 2, 20, 2);
	}

	/**
	 * Returns the id of the first item, or null when the list is missing or empty or its first
	 * item is null.
	 */
	private static String getYouTubeId(VideoListResponse videoListResponse) {
		if (videoListResponse != null) {
			if (videoListResponse.getItems() != null && !videoListResponse.getItems().isEmpty() && videoListResponse.getItems().get(0) != null) {
				return videoListResponse.getItems().get(0).getId();
			}
		}
		return null;
	}

	/**
	 * Returns the URL of the first non-null thumbnail in the order standard, high, maxres,
	 * default, medium. For example, with only high and default present, the high URL is returned.
	 * A null at any level on the way to the thumbnails gives null.
	 */
	private static String getYouTubeUrl(VideoListResponse videoListResponse) {
		if (videoListResponse != null) {
			if (videoListResponse.getItems() != null && !videoListResponse.getItems().isEmpty() && videoListResponse.getItems().get(0) != null) {
				if (videoListResponse.getItems().get(0).getSnippet() != null) {
					if (videoListResponse.getItems().get(0).getSnippet().getThumbnails() != null) {
						Thumbnails thumbnails = videoListResponse.getItems().get(0).getSnippet().getThumbnails();

						if (thumbnails.getStandard() != null) {
							return thumbnails.getStandard().getUrl();
						} else if (thumbnails.getHigh() != null) {
							return thumbnails.getHigh().getUrl();
						} else if (thumbnails.getMaxres() != null) {
							return thumbnails.getMaxres().getUrl();
						} else if (thumbnails.getDefault() != null) {
							return thumbnails.getDefault().getUrl();
						} else if (thumbnails.getMedium() != null) {
							return thumbnails.getMedium().getUrl();
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * onSuccess hides the overlay if there is one. onError leaves the overlay unchanged, so a
	 * failed load keeps whatever state the overlay had.
	 */
	private static Callback getNoConnectionDeactivateOverlayCallback(LinearLayout noConnectionOverlay) {
		return new Callback() {
			@Override
			public void onSuccess() {
				if (noConnectionOverlay != null) {
					noConnectionOverlay.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(Exception e) {
			}
		};
	}
}
