/*
 * Collects a chat summary in two stages on one inflated layout. The user first picks problem tags,
 * types a custom term when OTHER is selected, and picks a solution. Confirm then switches the same
 * view into a read-only review state, where No returns to editing and Yes submits. On Yes, the
 * selected tag positions and the spinner position are mapped onto fresh copies of the fixed
 * problem and solution lists, built into a ChatSummary and sent through the word cloud controller.
 * The subscription field tracks that request so a repeated Yes or onDestroy can dispose it.
 */
package ee.valmero.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.R;
import ee.valmero.model.User;
import ee.valmero.model.summary.ChatSummary;
import ee.valmero.model.summary.Problem;
import ee.valmero.model.summary.ProblemEntity;
import ee.valmero.model.summary.Solution;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Class representing Chat Summary fragment, containing operations related to
 * adding new input to a chat summary.
 */
public class ChatSummaryFragment extends AbstractBaseFragment {

    /**
     * Read from the "FRIEND_USER" argument in onCreate and set as the user of every submitted
     * ChatSummary; stays null when that argument holds no value.
     */
    private User friendUser;
    /**
     * Built from the activity in onCreateView and shared by both tag adapters, which inflate their
     * tag views later, when the flow layouts request them.
     */
    private LayoutInflater layoutInflater;
    /**
     * The submit request currently tracked; replaced on each Yes click after the previous one is
     * disposed, and disposed again in onDestroy.
     */
    private DisposableObserver<?> subscription;

    public static ChatSummaryFragment newInstance() {
        return new ChatSummaryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value is checked first so that friendUser is assigned only when the key actually
        // holds a user.
        if (getArguments().getSerializable("FRIEND_USER") != null) {
            friendUser = (User) getArguments().getSerializable("FRIEND_USER");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        layoutInflater = LayoutInflater.from(getActivity());
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_summary,
                container,
                false);

        // Start in the non-final state
        switchViewToFinalState(view, false);
        // Bind to Back button
        bindBackButton(view);
        // Bind TagFlowLayout with all available problems to choose from
        bindTagFlowLayout(view, getAvailableProblems());
        // Bind Dropdown with all available solutions to choose from
        bindSolutionDropdownInput(view, getAvailableSolutions());
        // Bind Confirm (final step) button
        bindConfirmButton(view);
        // Bind Yes button
        bindYesButton(view);
        // Bind No button
        bindNoButton(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Disposing here keeps a pending submit from showing its toast or navigating after the
        // fragment is gone.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Bind TagFlowLayout with all available problems to choose from.
     * @param view containing the fragment layout.
     * @param problems to suggest.
     **/
    private void bindTagFlowLayout(View view, List<Problem> problems) {
        TagFlowLayout tagFlowLayout = view.findViewById(R.id.tagFlowLayout);
        TagAdapter<Problem> adapter =
                new TagAdapter<Problem>(problems) {
                    @Override
                    public View getView(FlowLayout parent, int position, Problem item) {
                        TextView tag = (TextView) layoutInflater.inflate(
                                R.layout.item_tag_text_view, tagFlowLayout, false);
                        // The tag text is looked up by resource name, so the label code "ANXIETY"
                        // resolves to the string resource "problems_ANXIETY" in this package.
                        tag.setText(
                                getResources()
                                        .getIdentifier(
                                                "problems_" + item.getLabelCode(),
                                                "string",
                                                getContext().getPackageName()));
                        return tag;
                    }
                };
        tagFlowLayout.setAdapter(adapter);
        // Re-evaluates on every click whether any selected position maps to the OTHER entry. The
        // custom term field therefore appears when OTHER becomes selected and hides again once it
        // is deselected. With the getAvailableProblems order, selecting positions 3 and 22 gives
        // LSE and OTHER, so the field is shown.
        tagFlowLayout.setOnTagClickListener((view1, position, parent) -> {
            boolean hasOtherSelected = tagFlowLayout.getSelectedList().stream()
                    .map(x -> (Problem)tagFlowLayout.getAdapter().getItem(x))
                    .collect(Collectors.toList())
                    .stream()
                    .anyMatch(p-> "OTHER".equals(p.getLabelCode()));     //check for "OTHER"
            bindAddTermEditText(view, hasOtherSelected);    //toggle AddTermEditText visibility to true if "OTHER" is currently selected
            // Returning true reports the click as handled to the flow layout.
            return true;
        });
    }

    /**
     * A procedure to switch addTerm edittext visibility.
     * @param hasOtherSelected determines edittext visibility
     * @param view top level layout
     */
    private void bindAddTermEditText(View view, boolean hasOtherSelected) {
        // Both the outer layout and its inner field are toggled. GONE makes them take no space.
        // Hiding the field does not clear text already typed, but getChatSummary reads that text
        // only when OTHER is selected.
        TextInputLayout termLayout = view.findViewById(R.id.addTerm);
        TextInputEditText term = view.findViewById(R.id.addTermEditText);

        termLayout.setVisibility(hasOtherSelected ? View.VISIBLE : View.GONE);
        term.setVisibility(hasOtherSelected ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds Dropdown with all available solutions to choose from.
     * @param view containing the fragment layout.
     * @param solutions to suggest.
     **/
    private void bindSolutionDropdownInput(View view, List<Solution> solutions) {
        Spinner solutionSpinner = view.findViewById(R.id.solutionSpinner);
        // The adapter shows the solutions in the order of getAvailableSolutions. A spinner
        // position therefore indexes correctly into a fresh call of that method at submit time.
        SolutionAdapter solutionAdapter = new SolutionAdapter(getContext(), solutions);
        solutionSpinner.setAdapter(solutionAdapter);
        // Both callbacks are empty because the choice is read through getSelectedItemPosition only
        // when Yes is clicked.
        solutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * Binds Confirm button. Click action.
     * @param view where the button is located.
     * @return confirmButton View
     */
    private View bindConfirmButton(final View view) {
        View confirmButton = view.findViewById(R.id.submitButton);
        // Confirm sends nothing; it only switches the same view into the review state.
        confirmButton.setOnClickListener(v -> switchViewToFinalState(view, true));
        return confirmButton;
    }

    /**
     * Binds Yes button. Final (Submit) step button, submitting the chat summary to the backend.
     * @param view where the button is located.
     * @return yesButton View
     */
    private View bindYesButton(final View view) {
        View yesButton = view.findViewById(R.id.yesButton);
        yesButton.setOnClickListener(v -> {

            // Selected tag positions are mapped through a fresh getAvailableProblems list. This
            // works because the tag adapter was built from a list in the same order, so positions
            // 0 and 22 become ANXIETY and OTHER.
            TagFlowLayout tagFlowLayout = view.findViewById(R.id.tagFlowLayout);
            TextInputEditText addTermEditText = view.findViewById(R.id.addTermEditText);
            Spinner solutionSpinner = view.findViewById(R.id.solutionSpinner);

            // Convert TagFlowLayout indexes into actual problems
            List<Problem> selectedProblems = tagFlowLayout.getSelectedList()
                    .stream()
                    .map(getAvailableProblems()::get)
                    .collect(Collectors.toList());

            // An empty term is passed on unchanged; getChatSummary then keeps the plain OTHER
            // entry instead of a custom one.
            String addTerm = addTermEditText.getText().toString();

            // Get selected solution
            Solution selectedSolution = getAvailableSolutions().get(solutionSpinner.getSelectedItemPosition());

            // Disposing the earlier request before starting a new one means repeated Yes clicks
            // keep only the latest request tracked, and earlier callbacks stop.
            if (subscription != null && !subscription.isDisposed()) {
                subscription.dispose();
                subscription = null;
            }
            // Submit chatSummary to the backend
            ChatSummary chatSummary = getChatSummary(selectedProblems, addTerm, selectedSolution);
            // Every response that reaches onNext shows the success toast and pops back to the
            // previous screen.
            subscription = getApp().getWordCloudController()
                    .submitChatSummary(chatSummary)
                    .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                        @Override
                        public void onNext(Response<ResponseBody> response) {
                            Toast.makeText(getActivity(), R.string.update_success, Toast.LENGTH_SHORT).show();
                            // Navigate back to previous fragment
                            NavController navController = Navigation.findNavController(view);
                            navController.popBackStack();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Errors go through the base observer's handling and are then printed.
                            // The view stays in the review state, so Yes can be pressed again.
                            super.onError(e);
                            e.printStackTrace();
                        }
                    });
        });
        return yesButton;
    }

    /**
     * Binds No button. Click action.
     * @param view where the button is located.
     * @return noButton View
     */
    private View bindNoButton(final View view) {
        View noButton = view.findViewById(R.id.noButton);
        // No returns to editing with the earlier choices intact, because switching states only
        // changes visibility and enabled flags.
        noButton.setOnClickListener(v -> switchViewToFinalState(view, false));
        return noButton;
    }

    /**
     * Switch chat summary fragment view between final and non-final state.
     * @param view where the view is located.
     * @param moveToFinalState defines which state to move to.
     */
    private void switchViewToFinalState(View view, boolean moveToFinalState) {
        // Called with false from onCreateView and No, and with true from Confirm. The two branches
        // set the same header and button views to opposite visibilities. Only the true branch
        // rebuilds the review tag list, from the current selection.
        ScrollView mainScrollView = view.findViewById(R.id.mainScrollView);
        TagFlowLayout tagFlowLayout = view.findViewById(R.id.tagFlowLayout);
        TagFlowLayout selectedItemsTagFlowLayout = view.findViewById(R.id.selectedItemsTagFlowLayout);
        TextInputEditText addTermEditText = view.findViewById(R.id.addTermEditText);
        Spinner solutionSpinner = view.findViewById(R.id.solutionSpinner);
        View backButton = view.findViewById(R.id.backButton);
        View actionTextView = view.findViewById(R.id.actionTextView);
        View questionTextView = view.findViewById(R.id.questionTextView);
        View submitButton = view.findViewById(R.id.submitButton);
        View finalButtons = view.findViewById(R.id.finalButtons);

        // Each switch scrolls to the top so the newly shown question or action text is in view.
        mainScrollView.fullScroll(ScrollView.FOCUS_UP);

        if (moveToFinalState) {
            // Toggle off not relevant general elements
            backButton.setVisibility(View.GONE);
            actionTextView.setVisibility(View.GONE);
            questionTextView.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.GONE);
            finalButtons.setVisibility(View.VISIBLE);

            // Toggle off not relevant elements of chatsummary
            tagFlowLayout.setVisibility(View.GONE);
            // The review tag area is hidden when nothing is selected, so no empty area is shown.
            selectedItemsTagFlowLayout.setVisibility(tagFlowLayout.getSelectedList().size() > 0
                    ? View.VISIBLE
                    : View.GONE);
            selectedItemsTagFlowLayout.setEnabled(false);

            // Disabling instead of hiding keeps the chosen solution and typed term visible for
            // review while blocking edits.
            solutionSpinner.setEnabled(false);
            addTermEditText.setEnabled(false);

            // Convert TagFlowLayout indexes into actual problems
            List<Problem> selectedProblems = tagFlowLayout.getSelectedList()
                    .stream()
                    .map(x -> (Problem) tagFlowLayout.getAdapter().getItem(x))
                    .collect(Collectors.toList());

            // Rebuilt on every Confirm. Its positions run 0 to n-1 within selectedProblems, not
            // over the full problem list.
            TagAdapter<Problem> selectedItemsAdapter = new TagAdapter<Problem>(selectedProblems) {
                @Override
                public View getView(FlowLayout parent, int position, Problem s) {
                    TextView tag = (TextView) layoutInflater.inflate(
                            R.layout.item_tag_text_view, selectedItemsTagFlowLayout, false);
                    tag.setText(
                            getResources()
                                    .getIdentifier(
                                            "problems_" + s.getLabelCode(),
                                            "string",
                                            getContext().getPackageName()));
                    return tag;
                }
            };
            // A click on a review tag would toggle its selection. The listener immediately
            // reselects every position, so with three selected problems it sets {0, 1, 2} and all
            // review tags stay highlighted.
            selectedItemsTagFlowLayout.setAdapter(selectedItemsAdapter);
            // Set onclick - select all
            selectedItemsTagFlowLayout.setOnTagClickListener((view1, position, parent) -> {
                // Keep all items selected
                selectedItemsTagFlowLayout.getAdapter()
                        .setSelectedList(IntStream.rangeClosed(0, tagFlowLayout.getSelectedList().size() - 1).toArray());
                return true;
            });
            selectedItemsTagFlowLayout.setSelected(false);
            // The initial highlighting matches the click listener: all n review positions are
            // selected.
            if (tagFlowLayout.getSelectedList().size() > 0) {
                // Select all items
                selectedItemsTagFlowLayout.getAdapter()
                        .setSelectedList(IntStream.rangeClosed(0, tagFlowLayout.getSelectedList().size() - 1).toArray());
            }
        } else {
            // Toggle on general elements
            backButton.setVisibility(View.VISIBLE);
            actionTextView.setVisibility(View.VISIBLE);
            questionTextView.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            finalButtons.setVisibility(View.GONE);

            // Toggle on editable elements of chatsummary
            tagFlowLayout.setVisibility(View.VISIBLE);
            // The review layout is hidden again. Its adapter stays set and is replaced on the next
            // Confirm.
            selectedItemsTagFlowLayout.setVisibility(View.GONE);
            selectedItemsTagFlowLayout.setEnabled(false);

            solutionSpinner.setEnabled(true);
            addTermEditText.setEnabled(true);
        }
    }

    /**
     * Builds ChatSummary instance.
     * @param selectedProblems List of problems.
     * @param addTerm Text (custom term) string.
     * @param selectedSolution Selected solution.
     * @return ChatSummary
     */
    private ChatSummary getChatSummary(List<Problem> selectedProblems,
                                       String addTerm,
                                       Solution selectedSolution) {
        // The solution is sent by its alias, for example "Counselled" for the COUNSELLED entry.
        ChatSummary chatSummary = new ChatSummary();
        chatSummary.setUser(friendUser);
        chatSummary.setSolution(selectedSolution.getAlias());

        // There are three cases: a selection without OTHER is sent as is; a selection with OTHER
        // may swap in the typed term; and an empty or null selection becomes a single placeholder
        // entry.
        if (selectedProblems != null && !selectedProblems.isEmpty()) {
            //case when OTHER is selected along with "OTHER" text input filled in
            if (selectedProblems.stream().anyMatch(p-> "OTHER".equals(p.getLabelCode()))) {
                // With OTHER selected and the term "Noise", the OTHER entry is dropped and a new
                // OTHER entry carrying "Noise" is appended. With an empty term, the original OTHER
                // entry, whose alias is "OTHER", is kept.
                if (!addTerm.isEmpty()) {
                    // The filter collects into a new list, so the caller's list is left unchanged.
                    selectedProblems = selectedProblems.stream()
                            .filter(x->!"OTHER".equals(x.getLabelCode()))
                            .collect(Collectors.toList());
                    selectedProblems.add(new Problem("OTHER", addTerm));
                }
            }
        } else {
            // The placeholder's label code is empty, not OTHER, so it maps to a ProblemEntity of
            // ("No_answer", null).
            selectedProblems = new ArrayList<>();
            selectedProblems.add(new Problem("", "No_answer"));
        }
        // Each OTHER entry becomes ("Other", its alias) and every other entry becomes (its alias,
        // null). ANXIETY gives ("Anxiety", null), and OTHER with the term "Noise" gives ("Other",
        // "Noise").
        chatSummary.setProblems(selectedProblems.stream()
                .map(p->new ProblemEntity(
                        "OTHER".equals(p.getLabelCode()) ? "Other" : p.getAlias(),
                        "OTHER".equals(p.getLabelCode()) ? p.getAlias() : null))
                .collect(Collectors.toList()));

        return chatSummary;
    }

    /**
     * Returns a link to the application entry point.
     * @return ApplicationEntryPoint
     */
    public ApplicationEntryPoint getApp() {
        return getApplication();
    }

    /**
     * Returns a list of available options (problems).
     * @return list of problems.
     */
    private List<Problem> getAvailableProblems() {
        // The tag adapter and the Yes handler each build their own copy of this list and rely on
        // the same order, so a selected position maps to the same problem in both. The 23 entries
        // run from ANXIETY at 0 to OTHER at 22.
        List<Problem> problems = new ArrayList<>();
        problems.add(new Problem("ANXIETY", "Anxiety"));
        problems.add(new Problem("STRESS", "Stress"));
        problems.add(new Problem("ANGER", "Anger"));
        problems.add(new Problem("LSE", "LSE"));
        problems.add(new Problem("LONELINESS", "Loneliness"));
        problems.add(new Problem("MOOD", "Mood"));
        problems.add(new Problem("MOTIVATION", "Motivation"));
        problems.add(new Problem("CRISES", "Crises"));
        problems.add(new Problem("BURNOUT", "Burnout"));
        problems.add(new Problem("COGNITION", "Cognition"));
        problems.add(new Problem("SLEEP", "Sleep"));
        problems.add(new Problem("ADDICTION", "Addiction"));
        problems.add(new Problem("FAMILY", "Family"));
        problems.add(new Problem("GRIEF", "Grief"));
        problems.add(new Problem("TRAUMA", "Trauma"));
        problems.add(new Problem("SUICIDALITY", "Suicidality"));
        problems.add(new Problem("EATING", "Eating"));
        problems.add(new Problem("PAIN", "Pain"));
        problems.add(new Problem("WORK", "Work"));
        problems.add(new Problem("DEVELOP", "Develop"));
        problems.add(new Problem("IRRITABILITY", "Irritability"));
        problems.add(new Problem("SELF_HARM", "Self-harm"));
        problems.add(new Problem("OTHER", "OTHER"));
        return problems;
    }

    /**
     * Returns a list of available solutions.
     * @return list of solutions.
     */
    private List<Solution> getAvailableSolutions() {
        // Spinner positions index into a fresh copy of this list at submit time. NO_ANSWER at
        // position 0 is the spinner's starting selection.
        List<Solution> solutions = new ArrayList<>();
        solutions.add(new Solution("NO_ANSWER", "No_answer"));
        solutions.add(new Solution("REF_CP_ECO", "Ref_CP_eco"));
        solutions.add(new Solution("REF_P_ECO", "Ref_P_eco"));
        solutions.add(new Solution("REF_C_ECO", "Ref_C_eco"));
        solutions.add(new Solution("REF_IN_HOUSE", "Ref_In_house"));
        solutions.add(new Solution("REF_EXTERNAL", "Ref_external"));
        solutions.add(new Solution("COUNSELLED", "Counselled"));
        return solutions;
    }

    /**
     * Solution Adapter class.
     * Simple adapter which maps the Dictionary options to Spinner.
     */
    public class SolutionAdapter extends BaseAdapter {
        Context context;
        List<Solution> solutions;
        LayoutInflater layoutInflater;

        public SolutionAdapter(Context applicationContext, List<Solution> solutionsList) {
            this.context = applicationContext;
            this.solutions = solutionsList;
            layoutInflater = (LayoutInflater.from(applicationContext));
        }

        @Override
        public int getCount() {
            // The count alone drives how many spinner rows exist; the selection is resolved by
            // position, not through getItem.
            return solutions.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Row text comes from the string resource named "solutions_" plus the label code, for
            // example solutions_COUNSELLED. The padding values are in pixels.
            View view = layoutInflater.inflate(android.R.layout.simple_spinner_item, null);
            TextView names = view.findViewById(android.R.id.text1);
            names.setPadding(15, 30, 15 , 30);
            names.setText(
                    getResources()
                            .getIdentifier(
                                    "solutions_" + solutions.get(position).getLabelCode(),
                                    "string",
                                    getContext().getPackageName()));
            return view;
        }
    }
}
