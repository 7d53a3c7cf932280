/*
 * Exposes a row's image container, image view and no-connection overlay views, plus whether the
 * row belongs to a chat.
 */
package ee.valmero.ui.components.chat;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public interface MetadataSupportedViewHolder {

    RelativeLayout getImageContainer();

    ImageView getImageView();

    LinearLayout getNoConnectionOverlay();

    ImageView getOverlayImageView();

    boolean isChat();
}
