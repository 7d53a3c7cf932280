/*
 * Builds the results list from a questionnaire: its children when it has any, otherwise the
 * questionnaire itself, plus one trailing row for the buttons. A result row shows an optional
 * title, the latest evaluation's translated text and a badge assembled at bind time from drawables
 * named after the evaluation's badge file name. Close pops the navigation back stack. Start again
 * asks the questionnaire controller to reset the section and, on success, navigates to the section
 * intro. The reset subscription is stored on the parent fragment, and that stored subscription is
 * what blocks overlapping resets.
 */
package ee.valmero.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import ee.valmero.R;
import ee.valmero.model.questionnaire.MyMentalProfileSection;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.questionnaire.QuestionnaireEvaluation;
import ee.valmero.ui.QuestionnaireResultsFragment;
import ee.valmero.utils.DisposeOnCompleteObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of a questionnaire: one row per evaluated questionnaire (each child when there are
 * children), with its evaluation text and badge, followed by a row with the Close button and, for
 * a mental profile section, the Start again button that resets the section's results.
 */
public class QuestionnaireResultsAdapter extends RecyclerView.Adapter<QuestionnaireResultsAdapter.ResultViewHolder> {

    public static final String TAG = QuestionnaireResultsAdapter.class.getSimpleName();

    /**
     * Each holder carries both the result views and the button row; binding shows one group and
     * hides the other.
     */
    static class ResultViewHolder extends RecyclerView.ViewHolder {
        View container;
        View resultContainer;
        TextView resultTitle;
        ImageView evaluationBadge;
        TextView evaluationText;
        View buttonContainer;
        TextView resetButton;
        TextView closeButton;

        ResultViewHolder(LinearLayout container, View resultContainer, TextView resultTitle, ImageView evaluationBadge,
                         TextView evaluationText, View buttonContainer, TextView resetButton, TextView closeButton) {
            super(container);
            this.container = container;
            this.resultContainer = resultContainer;
            this.resultTitle = resultTitle;
            this.evaluationBadge = evaluationBadge;
            this.evaluationText = evaluationText;
            this.buttonContainer = buttonContainer;
            this.resetButton = resetButton;
            this.closeButton = closeButton;
        }
    }

    /**
     * Supplies the view used for navigation, the questionnaire controller, and the field that
     * holds the running reset subscription.
     */
    private final QuestionnaireResultsFragment parentFragment;
    private final Questionnaire questionnaire;
    /**
     * Shows Start again, hides the title of a childless questionnaire and makes Close return to
     * the profile overview unless popBackStackOnBackNavigate is TRUE.
     */
    private final boolean myMentalProfileDisplayMode;
    /**
     * TRUE when the screen that opened the results is still on the back stack and Close returns to
     * it; null when not passed.
     */
    private final Boolean popBackStackOnBackNavigate;
    /**
     * Questionnaires in display order, filled once in the constructor.
     */
    private final List<Questionnaire> results = new ArrayList<>();

    public QuestionnaireResultsAdapter(QuestionnaireResultsFragment parentFragment, Questionnaire questionnaire,
                                       boolean myMentalProfileDisplayMode, Boolean popBackStackOnBackNavigate) {
        this.parentFragment = parentFragment;
        this.questionnaire = questionnaire;
        this.myMentalProfileDisplayMode = myMentalProfileDisplayMode;
        this.popBackStackOnBackNavigate = popBackStackOnBackNavigate;

        // A null questionnaire leaves results empty, so only the button row is shown and Start
        // again is hidden.
        if (questionnaire != null) {
            if (questionnaire.getChildren() != null && questionnaire.getChildren().size() > 0) {
                // When there are children the parent's own evaluation is not shown.
                results.addAll(questionnaire.getChildren());
            } else {
                results.add(questionnaire);
            }
        }
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast holds only while the layout's root is a LinearLayout, which the holder's
        // constructor requires.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_questionnaire_result, parent, false);
        View resultContainer = layout.findViewById(R.id.resultContainer);
        TextView resultTitle = layout.findViewById(R.id.resultTitle);
        ImageView evaluationBadge = layout.findViewById(R.id.evaluationBadge);
        TextView evaluationText = layout.findViewById(R.id.evaluationText);
        View buttonContainer = layout.findViewById(R.id.buttonContainer);
        TextView resetButton = layout.findViewById(R.id.resetButton);
        TextView closeButton = layout.findViewById(R.id.closeButton);

        return new ResultViewHolder(layout, resultContainer, resultTitle, evaluationBadge, evaluationText,
                buttonContainer, resetButton, closeButton);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        // The position after the last result is the button row.
        if (position == results.size()) {
            holder.resultContainer.setVisibility(View.GONE);
            holder.buttonContainer.setVisibility(View.VISIBLE);
            holder.closeButton.setOnClickListener(v -> close());
            // Start again needs the questionnaire's id, so it is offered only when a questionnaire
            // was given, and only in the mental profile mode.
            if (myMentalProfileDisplayMode && questionnaire != null) {
                holder.resetButton.setVisibility(View.VISIBLE);
                // Re-enabled on every bind; a tap while a reset is still running is stopped by the
                // guard in resetResults, not by this state.
                holder.resetButton.setEnabled(true);
                holder.resetButton.setOnClickListener(v -> resetResults(holder.resetButton));
            } else {
                holder.resetButton.setVisibility(View.GONE);
                // The listener is cleared so a hidden, recycled button keeps no action from an
                // earlier bind.
                holder.resetButton.setOnClickListener(null);
            }
            return;
        }

        // Hidden explicitly because a recycled holder may have shown the button row last.
        holder.buttonContainer.setVisibility(View.GONE);
        holder.resultContainer.setVisibility(View.VISIBLE);

        final Questionnaire result = results.get(position);
        // In the mental profile mode the screen title already names a questionnaire without
        // children.
        if (myMentalProfileDisplayMode && result == questionnaire) {
            // The identity check can be true only for a childless questionnaire, because with
            // children the list holds only the children.
            holder.resultTitle.setVisibility(View.GONE);
        } else {
            holder.resultTitle.setVisibility(View.VISIBLE);
            holder.resultTitle.setText(result.getTranslation() != null ? result.getTranslation().getTranslationText() : result.getDescription());
        }

        // Only the latest evaluation is used; when there is none, both the text and the badge are
        // hidden.
        final QuestionnaireEvaluation evaluation = result.getLatestEvaluation();
        // The text needs a translation, and there is no fallback to another field.
        if (evaluation != null && evaluation.getTranslation() != null) {
            holder.evaluationText.setVisibility(View.VISIBLE);
            holder.evaluationText.setText(evaluation.getTranslation().getTranslationText());
        } else {
            holder.evaluationText.setVisibility(View.GONE);
        }

        // getBadge is called only when an evaluation exists.
        Drawable badge = evaluation != null ? getBadge(holder.evaluationBadge.getContext(), evaluation.getBadgeFileName()) : null;
        if (badge != null) {
            holder.evaluationBadge.setImageDrawable(badge);
            holder.evaluationBadge.setVisibility(View.VISIBLE);
        } else {
            // The image is cleared as well as hidden, so a recycled holder drops the previous
            // badge.
            holder.evaluationBadge.setImageDrawable(null);
            holder.evaluationBadge.setVisibility(View.GONE);
        }
    }

    /**
     * The badge as the mental profile overview draws it: the last character of the file name picks
     * the frame "evaluation_badge_N" and the name without its last two characters is the icon put
     * into the frame's badge_icon layer. Null when either drawable is missing.
     */
    private Drawable getBadge(Context context, String badgeFileName) {
        // At least three characters are needed so that cutting the last two still leaves an icon
        // name. Example: "abc_1" gives type code '1', frame evaluation_badge_1 and icon abc.
        if (badgeFileName == null || badgeFileName.length() < 3) {
            return null;
        }
        char typeCode = badgeFileName.charAt(badgeFileName.length() - 1);
        // getIdentifier returns 0 when no drawable has that name, and the check below turns that
        // into null.
        int frameResourceId = context.getResources().getIdentifier("evaluation_badge_" + typeCode, "drawable", context.getPackageName());
        int iconResourceId = context.getResources().getIdentifier(badgeFileName.substring(0, badgeFileName.length() - 2), "drawable", context.getPackageName());
        if (frameResourceId == 0 || iconResourceId == 0) {
            return null;
        }
        Drawable frame = ContextCompat.getDrawable(context, frameResourceId);
        // A frame that is not a LayerDrawable has no badge_icon layer to replace, so no badge is
        // shown.
        if (!(frame instanceof LayerDrawable)) {
            return null;
        }
        // mutate() keeps the swapped icon out of the shared drawable state
        LayerDrawable badge = (LayerDrawable) frame.mutate();
        // If the frame has no layer with id badge_icon, nothing is replaced and the bare frame is
        // returned.
        badge.setDrawableByLayerId(R.id.badge_icon, ContextCompat.getDrawable(context, iconResourceId));
        return badge;
    }

    /**
     * Returns to the screen that opened the results. After a mental profile questionnaire was just
     * answered, that is the profile overview.
     */
    private void close() {
        // requireView throws when the fragment has no view, so Close works only while the results
        // screen is shown.
        NavController navController = Navigation.findNavController(parentFragment.requireView());
        // A null popBackStackOnBackNavigate counts the same as FALSE here.
        if (!Boolean.TRUE.equals(popBackStackOnBackNavigate) && myMentalProfileDisplayMode) {
            // The pop is not inclusive, so the overview stays and becomes the visible screen.
            navController.popBackStack(R.id.myMentalProfileOverviewFragment, false);
        } else {
            // One pop returns to whatever screen is directly below the results.
            navController.popBackStack();
        }
    }

    /**
     * Clears the section's results on the server, then opens the section's intro so the user can
     * answer it again. Back from the intro returns to the profile overview.
     */
    private void resetResults(final View resetButton) {
        // A reset still in flight blocks repeated taps.
        if (parentFragment.resetSubscription != null && !parentFragment.resetSubscription.isDisposed()) {
            return;
        }
        // Disabled before the request is made; only onError enables it again, while success
        // navigates away from this screen.
        resetButton.setEnabled(false);

        // The subscription is stored on the fragment, so the guard above sees it from every bind
        // of the button row.
        parentFragment.resetSubscription = parentFragment.getQuestionnaireController()
                .resetMyMentalProfileSectionResults(questionnaire.getId())
                .subscribeWith(new DisposeOnCompleteObserver<MyMentalProfileSection>() {
                    @Override
                    public void onNext(MyMentalProfileSection section) {
                        // The intro reads the selected section; the one that opened the results is
                        // kept unless there is none.
                        if (parentFragment.getQuestionnaireController().getSelectedSection() == null
                                && section != null && section.getQuestionnaire() != null) {
                            parentFragment.getQuestionnaireController().setSelectedSection(section);
                        }
                        // Everything above the overview, this results screen included, is popped
                        // before the intro is pushed.
                        NavOptions navOptions = new NavOptions.Builder()
                                .setPopUpTo(R.id.myMentalProfileOverviewFragment, false)
                                .build();
                        Navigation.findNavController(parentFragment.requireView())
                                .navigate(R.id.myMentalProfileQuestionnaireIntroFragment, null, navOptions);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        Log.e(TAG, "Failed resetting questionnaire results", throwable);
                        // Re-enabled only after a failure, so the user can try again.
                        resetButton.setEnabled(true);
                    }
                });
    }

    /**
     * With a null questionnaire the count is 1 and only the button row is shown.
     */
    @Override
    public int getItemCount() {
        // One extra row for the buttons
        return results.size() + 1;
    }
}
