/*
 * Shows the user's referral code and offers to copy it to the clipboard or share it through the
 * system share sheet, while cancel returns to the profile screen. Each handler reads the code
 * again from the user session rather than from the displayed text.
 */
package ee.valmero.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.Navigation;

import ee.valmero.R;
import ee.valmero.config.ServerInfo;

public class DiscountSharingFragment extends AbstractBaseFragment {
    public static DiscountSharingFragment newInstance() {
        return new DiscountSharingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount_sharing, container, false);
        ((TextView) view.findViewById(R.id.code)).setText(getUserSession().getUser().getReferralCode());
        view.findViewById(R.id.copyButton).setOnClickListener(this::onCopyButtonClick);
        view.findViewById(R.id.shareButton).setOnClickListener(this::onShareButtonClick);
        // Pops back to profileFragment, keeping that screen on the stack.
        view.findViewById(R.id.cancelButton).setOnClickListener(v -> Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).popBackStack(R.id.profileFragment, false));
        return view;
    }

    private void onCopyButtonClick(View view) {
        String referralCode = getUserSession().getUser().getReferralCode();
        ClipboardManager clipboardManager = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null; then nothing is copied and no toast appears.
        if (clipboardManager != null) {
            // The code serves as both the clip label and its text.
            ClipData clip = ClipData.newPlainText(referralCode, referralCode);
            clipboardManager.setPrimaryClip(clip);
            Toast.makeText(requireContext(), R.string.discount_sharing_copied, Toast.LENGTH_SHORT).show();
        }
    }

    private void onShareButtonClick(View view) {
        String referralCode = getUserSession().getUser().getReferralCode();
        ServerInfo serverInfo = getApplication().getConfigProvider().getPublicServerInfo();
        // The message template receives the code, the server protocol and the server URL twice, in
        // that order.
        String shareBody = getString(R.string.discount_sharing_send_text, referralCode, serverInfo.getProtocol(), serverInfo.getUrl(), serverInfo.getUrl());
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.discount_sharing_send_subject));
        // The template is HTML; its plain string goes in EXTRA_TEXT and the styled Spanned in
        // EXTRA_HTML_TEXT, so receiving apps can take either.
        Spanned text = Html.fromHtml(shareBody);
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text.toString());
        sharingIntent.putExtra(Intent.EXTRA_HTML_TEXT, text);
        // A chooser with a constant title is shown on every share, so the user picks the target
        // app each time.
        startActivity(Intent.createChooser(sharingIntent, "Valmero"));
    }
}
