/*
 * Static helpers for common UI chores: tinting a MediaController's seek bar, adding and removing a
 * badge view on a bottom navigation item, showing and hiding the soft keyboard, building a
 * non-cancelable loading dialog, asking the user to open app settings, and recoloring picker
 * dialog buttons. They share no state. The dialog and picker helpers defer button styling to an
 * OnShowListener, because the buttons are only reachable once the dialog is shown.
 */
package ee.valmero.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import ee.valmero.R;

public class UiUtil {
    /**
     * Recurses through MediaController and LinearLayout children until it reaches SeekBars. A
     * SeekBar inside any other container type is not visited, and any other view is left
     * unchanged.
     */
    public static void styleMediaController(View view, Context context) {
        if (view instanceof MediaController) {
            MediaController mediaController = (MediaController) view;
            for (int i = 0; i < mediaController.getChildCount(); i++) {
                View childView = mediaController.getChildAt(i);
                styleMediaController(childView, context);
            }
        } else if (view instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) view;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                View childView = linearLayout.getChildAt(i);
                styleMediaController(childView, context);
            }
        } else if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            // mutate() gives this SeekBar its own drawable state, so the tint does not spread to
            // other views sharing the same drawable resource.
            seekBar.getProgressDrawable().mutate().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
            seekBar.getThumb().mutate().setColorFilter(ContextCompat.getColor(context, R.color.colorAccentDark), PorterDuff.Mode.SRC_IN);
        }
    }


    /**
     * Shows the notifications badge
     */
    public static void showBadge(Context context, BottomNavigationView bottomNavigationView, int itemId) {
        // Removing first means a repeated call replaces the badge instead of adding a second one,
        // as long as the badge is the item's third child.
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView bottomBarItemView = bottomNavigationView.findViewById(itemId);
        bottomBarItemView.addView(LayoutInflater.from(context).inflate(R.layout.view_nav_bar_badge, bottomNavigationView, false));
    }

    /**
     * Removes the notifications badge
     */
    public static void removeBadge(BottomNavigationView bottomNavigationView, int itemId) {
        BottomNavigationItemView bottomNavigationItemView = bottomNavigationView.findViewById(itemId);
        // The last child is removed only when the item has exactly three children, so an item with
        // two children is left alone. An item with four children is also left alone, and its extra
        // views stay.
        if (bottomNavigationItemView.getChildCount() == 3) {
            bottomNavigationItemView.removeViewAt(bottomNavigationItemView.getChildCount() - 1);
        }
    }

    /**
     * Hide the virtual keyboard
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocusedView = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (currentFocusedView != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Show virtual keyboard
     */
    public static void showSoftKeyboard(Activity activity, View viewToFocus) {
        // Focus is requested first so the forced keyboard has a view to type into.
        viewToFocus.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    public static AlertDialog showLoadingDialog(Activity activity, int loadingTextId) {
        AlertDialog.Builder builder = createLoadingDialog(activity, loadingTextId);
        // The caller must dismiss the returned dialog, because the back key and outside taps will
        // not close it.
        builder.setCancelable(false);
        return builder.show();
    }

    private static AlertDialog.Builder createLoadingDialog(Activity activity, int loadingTextId) {
        // Resolves the resource id to text and delegates to the String overload, which builds the
        // custom view.
        String message = activity.getString(loadingTextId);
        return createLoadingDialog(activity, message);
    }

    private static AlertDialog.Builder createLoadingDialog(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogTheme);
        // The view is inflated with no parent because the builder attaches it to the dialog
        // itself.
        View customAlertView = activity.getLayoutInflater().inflate(R.layout.dialog_loading_content, null);
        final TextView loading_text_view = customAlertView.findViewById(R.id.loading_text_view);
        loading_text_view.setText(message);
        builder.setView(customAlertView);
        return builder;
    }


    public static void showOpenSettingsDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomAlertDialogTheme);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(context.getString(R.string.permissions_required));
        builder.setPositiveButton(context.getString(R.string.yes), (DialogInterface dialog, int which) -> {
            dialog.dismiss();
            AppUtil.openAppSettings(context);
        });

        builder.setNegativeButton(context.getString(R.string.no), (DialogInterface dialog, int which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        // The buttons exist only after the dialog is shown, so the spacing is applied in the show
        // listener. The 20 left margin is in pixels and applies to both buttons.
        dialog.setOnShowListener(arg0 -> {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 0, 0);

            final AlertDialog d = (AlertDialog) arg0;
            Button b = d.getButton(AlertDialog.BUTTON_NEGATIVE);
            b.setLayoutParams(params);
            b = d.getButton(AlertDialog.BUTTON_POSITIVE);
            b.setLayoutParams(params);
        });
        dialog.show();
    }


    public static void fixDatePickerButtons(DatePickerDialog datePickerDialog, final Context context) {
        // This must be called before the dialog is shown, since it works through the show
        // listener. It replaces any show listener already set on this dialog.
        datePickerDialog.setOnShowListener(dialog -> {
            Button buttonOk = datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
            Button buttonCancel = datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
            Button buttonClear = datePickerDialog.getButton(DatePickerDialog.BUTTON_NEUTRAL);

            buttonOk.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            buttonCancel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            buttonClear.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        });
    }

    /**
     * This mirrors fixDatePickerButtons for time pickers, with the same rule that it must be
     * called before the dialog is shown.
     */
    public static void fixTimePickerButtons(TimePickerDialog timePickerDialog, final Context context) {
        timePickerDialog.setOnShowListener(dialog -> {
            Button buttonOk = timePickerDialog.getButton(TimePickerDialog.BUTTON_POSITIVE);
            Button buttonCancel = timePickerDialog.getButton(TimePickerDialog.BUTTON_NEGATIVE);
            Button buttonClear = timePickerDialog.getButton(TimePickerDialog.BUTTON_NEUTRAL);

            buttonOk.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            buttonCancel.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            buttonClear.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        });
    }
}
