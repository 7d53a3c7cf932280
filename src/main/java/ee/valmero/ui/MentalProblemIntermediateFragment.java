/*
 * Shows the answers a user picked in a questionnaire as tags, loads the consultant to contact, and
 * lets the user either open a chat or go on to booking. The lifecycle callbacks read the
 * arguments. fetchData then loads the questionnaire and filters its answers.
 * fetchConsultantDetails loads a consultant, or a business service in out-of-hours mode, and then
 * calls bindComponents to wire up the views. The start button saves the answers, then either sends
 * a generated chat message or runs createFakeBooking and moves to time selection. The field
 * subscription is reused for each request in turn, so it holds whichever request started last when
 * onDestroy disposes it.
 */
package ee.valmero.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;

import com.google.android.gms.common.util.CollectionUtils;

import ee.valmero.R;
import ee.valmero.model.Booking;
import ee.valmero.model.BusinessService;
import ee.valmero.model.MentalHealthConsultant;
import ee.valmero.model.User;
import ee.valmero.model.chat.ChatPost;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Question;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.ui.components.flowlayout.FlowLayout;
import ee.valmero.ui.components.flowlayout.TagAdapter;
import ee.valmero.ui.components.flowlayout.TagFlowLayout;
import ee.valmero.utils.BusinessUtil;
import ee.valmero.utils.DisposeOnCompleteObserver;

import io.reactivex.rxjava3.observers.DisposableObserver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class MentalProblemIntermediateFragment extends AbstractBaseFragment {

    public static final String TAG = MentalProblemIntermediateFragment.class.getSimpleName();

    private LayoutInflater layoutInflater;
    private View progressBar;
    private View contentContainer;
    /**
     * Answer ids passed in under "ANSWER_LIST"; fetchData uses them to pick the matching answers
     * from the loaded questionnaire.
     */
    private long[] selectedItems;
    private ImageView imageView;
    private ImageView imageViewSmall;
    private TextView supervisedInfoTextView;
    private View profileImageContainerSmall;
    private String preferredLanguage;
    /**
     * Free text passed in under "PROBLEM"; it is appended last to the chat message built by
     * generateMessage.
     */
    private String problem;
    /**
     * Id of the loaded questionnaire; it stays null until fetchData's onNext runs, and the start
     * button sends it when saving answers.
     */
    private Long questionnaireId;
    /**
     * Answers of the first question whose ids appear in selectedItems; they feed the tag layout,
     * the saved answers and the chat message.
     */
    private List<Answer> selectedAnswers;
    /**
     * Set by either branch of fetchConsultantDetails before bindComponents runs;
     * bindDescriptionLabel reads its name in out-of-hours mode.
     */
    private User consultant;
    /**
     * Overwritten by each new request (questionnaire, consultant, saving answers, chat message),
     * so onDestroy can only dispose the latest one.
     */
    private DisposableObserver<?> subscription;
    /**
     * Kept apart from subscription because the booking request starts from inside the save-answers
     * callback, which itself was held in subscription.
     */
    private DisposableObserver<?> fakeBookingSubscription;
    /**
     * Null when the fragment has no arguments; every check reads null the same way as false.
     */
    private Boolean isOutOfHoursMode;

    // Localized article paths for known tags, keyed by the tag's default text
    private static Map<String, String> tagLinkMapEN = new HashMap<>();
    private static Map<String, String> tagLinkMapET = new HashMap<>();
    private static Map<String, String> tagLinkMapFI = new HashMap<>();
    private static Map<String, String> tagLinkMapRU = new HashMap<>();


    static {
        // The English map also works as the set of tags that get an info icon. All four maps use
        // the same keys, so a tag with an English entry also has an entry in the other three maps.
        tagLinkMapEN.put("Sleeping problems", "/sleeping");
        tagLinkMapEN.put("Pain", "/chronic-pain");
        tagLinkMapEN.put("Addiction", "/addiction");
        tagLinkMapEN.put("Worrying", "/worrying");
        tagLinkMapEN.put("Sadness", "/sadness");
        tagLinkMapEN.put("Relationship problems", "/relationship");
        tagLinkMapEN.put("Loneliness", "/loneliness");
        tagLinkMapEN.put("Lowered self esteem", "/self-esteem");
        tagLinkMapEN.put("Anxiety", "/anxiety");

        tagLinkMapET.put("Sleeping problems", "/uneprobleemid");
        tagLinkMapET.put("Pain", "/krooniline-valu");
        tagLinkMapET.put("Addiction", "/soltuvused");
        tagLinkMapET.put("Worrying", "/muretsemine");
        tagLinkMapET.put("Sadness", "/kurbus");
        tagLinkMapET.put("Relationship problems", "/suhteprobleemid");
        tagLinkMapET.put("Loneliness", "/uksindus");
        tagLinkMapET.put("Lowered self esteem", "/enesehinnang");
        tagLinkMapET.put("Anxiety", "/arevus");

        tagLinkMapFI.put("Sleeping problems", "/nukkumassa");
        tagLinkMapFI.put("Pain", "/krooninen-kipu");
        tagLinkMapFI.put("Addiction", "/riippuvuus");
        tagLinkMapFI.put("Worrying", "/huolestuttava");
        tagLinkMapFI.put("Sadness", "/surullisuus");
        tagLinkMapFI.put("Relationship problems", "/suhde");
        tagLinkMapFI.put("Loneliness", "/yksinaisyys");
        tagLinkMapFI.put("Lowered self esteem", "/itsetunto");
        tagLinkMapFI.put("Anxiety", "/ahdistus");

        tagLinkMapRU.put("Sleeping problems", "/problemi-so-snom");
        tagLinkMapRU.put("Pain", "/hronicheskaja-bol");
        tagLinkMapRU.put("Addiction", "/zavisimost");
        tagLinkMapRU.put("Worrying", "/bespokoistvo");
        tagLinkMapRU.put("Sadness", "/pechal");
        tagLinkMapRU.put("Relationship problems", "/problemi-otnoshenij");
        tagLinkMapRU.put("Loneliness", "/odinochestvo");
        tagLinkMapRU.put("Lowered self esteem", "/samoocenka");
        tagLinkMapRU.put("Anxiety", "/trevozhnost");

    }

    public static MentalProblemIntermediateFragment newInstance() {
        return new MentalProblemIntermediateFragment();
    }

    @Override
    public void onDestroy() {
        // Both requests are disposed so that no callback can touch this fragment's views after it
        // is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }

        if (fakeBookingSubscription != null && !fakeBookingSubscription.isDisposed()) {
            fakeBookingSubscription.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getBoolean returns false for a missing key, so with any arguments bundle the
            // flag is never null; it stays null only when there are no arguments at all.
            this.isOutOfHoursMode = Boolean.TRUE.equals(getArguments().getBoolean("IS_OUT_OF_HOURS_MODE"));
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mental_problem_intermediate, container, false);
        this.progressBar = view.findViewById(R.id.progress);
        this.imageView = view.findViewById(R.id.consultantImage);
        this.imageViewSmall = view.findViewById(R.id.consultantImageSmall);
        this.supervisedInfoTextView = view.findViewById(R.id.supervisedInfoTextView);
        this.profileImageContainerSmall = view.findViewById(R.id.profileImageContainerSmall);
        this.contentContainer = view.findViewById(R.id.contentContainer);
        // Kept for the tag adapter, which inflates one layout per selected answer.
        layoutInflater = LayoutInflater.from(this.getActivity());

        // The arguments must be read before fetchData, because its onNext filters on
        // selectedItems.
        if (getArguments() != null) {
            this.preferredLanguage = getArguments().getString("PREFERRED_LANGUAGE");
            this.selectedItems = getArguments().getLongArray("ANSWER_LIST");
            this.problem = getArguments().getString("PROBLEM");
        }

        fetchData(view);
        return view;
    }

    private void fetchData(final View view) {
        // The device language selects which localized questionnaire the word cloud controller
        // returns.
        String language = getUserSession().getUser().getDeviceLanguage();
        subscription = getApplication().getWordCloudController().getQuestionnaire(language).subscribeWith(new DisposeOnCompleteObserver<Questionnaire>() {
            @Override
            public void onNext(Questionnaire response) {
                questionnaireId = response.getId();
                // Only the first question is used. An answer is kept when its id equals any id in
                // selectedItems, in the question's own order; for example, ids {7, 3} against
                // answers 1, 3, 5, 7 keep 3 then 7.
                Question question = !CollectionUtils.isEmpty(response.getQuestions()) ? response.getQuestions().get(0) : null;
                selectedAnswers = question.getAnswers().stream()
                        .filter(a -> Arrays.stream(selectedItems).anyMatch(s -> s == a.getId()))
                        .collect(Collectors.toList());
                // Consultant loading waits for this point, because bindComponents at its end needs
                // selectedAnswers to be ready.
                fetchConsultantDetails(view);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // On failure only a toast is shown; no consultant is loaded and bindComponents is
                // never called.
                Toast.makeText(getActivity(), R.string.update_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void fetchConsultantDetails(final View view) {
        // Hides the content and shows the progress view until a consultant response arrives.
        this.setLoaderStatus(true);
        if (this.isOutOfHoursMode != null && this.isOutOfHoursMode) {
            // In out-of-hours mode the consultant comes from the service of the booking currently
            // held by the booking controller. That service is loaded in detail, and its user is
            // taken as the consultant.
            BusinessService service = getBookingController().getBooking().getService();
            subscription = getBusinessServiceController().getDetailed(service.getId()).subscribeWith(new DisposeOnCompleteObserver<BusinessService>() {
                @Override
                public void onNext(final BusinessService response) {
                    // A null response leaves the loader up and the components unbound.
                    if (response != null) {
                        setLoaderStatus(false);
                        consultant = response.getUser();
                        BusinessUtil.renderProfilePicture(getApplication().getPicasso(), response.getUser(), MentalProblemIntermediateFragment.this.imageView);
                        String headerTitle = MentalProblemIntermediateFragment.this.getResources().getString(R.string.mental_problem_intermediate_title, response.getUser().getName());
                        ((TextView) view.findViewById(R.id.headerTextView)).setText(headerTitle);
                        bindComponents(view);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    super.onError(error);
                    Log.e(TAG, "Failed loading business service", error);
                }
            });
        } else {
            subscription = getApplication().getMessageController().getConsultantDetails().subscribeWith(new DisposeOnCompleteObserver<MentalHealthConsultant>() {
                @Override
                public void onNext(final MentalHealthConsultant response) {
                    setLoaderStatus(false);
                    consultant = response.getUser();
                    String text;
                    // When the chatbot is enabled, the large image shows the chatbot drawable and
                    // the consultant's thumbnail moves to the small image. The supervised-info
                    // link opens the disclaimer.
                    if (response.getChatBotEnabled() != null && response.getChatBotEnabled()) {
                        text = MentalProblemIntermediateFragment.this.getResources().getString(R.string.mental_problem_intermediate_title_with_chatbot, consultant.getName());
                        getApplication().getPicasso().load(consultant.getThumbnailUrl()).into(imageViewSmall);
                        getApplication().getPicasso().load(R.drawable.chatbot).into(imageView);
                        profileImageContainerSmall.setVisibility(View.VISIBLE);
                        bindChatBotInfoLink();
                    } else {
                        text = MentalProblemIntermediateFragment.this.getResources().getString(R.string.mental_problem_intermediate_title, consultant.getName());
                        getApplication().getPicasso().load(consultant.getThumbnailUrl()).into(imageView);
                        profileImageContainerSmall.setVisibility(View.GONE);
                    }
                    ((TextView) view.findViewById(R.id.headerTextView)).setText(text);
                    bindComponents(view);
                }

                @Override
                public void onError(Throwable error) {
                    // After an error the components are still bound, so the close and start
                    // buttons work, but the header keeps its layout text and consultant stays
                    // unset.
                    super.onError(error);
                    setLoaderStatus(false);
                    bindComponents(view);
                }
            });
        }
    }

    private void bindChatBotInfoLink() {
        // Builds a dialog with the chatbot disclaimer and one "Ok" button that only dismisses it.
        supervisedInfoTextView.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.CustomAlertDialogTheme)
                    .setMessage(getString(R.string.mental_problem_intermediate_chatbot_disclaimer));
            builder.setPositiveButton("Ok", null);
            builder.create().show();
        });
        supervisedInfoTextView.setVisibility(View.VISIBLE);
    }

    private void bindDescriptionLabel(final View view) {
        // The out-of-hours text names both the user and the consultant, so it relies on consultant
        // having been set by the service branch first.
        if (this.isOutOfHoursMode != null && this.isOutOfHoursMode) {
            TextView textView = view.findViewById(R.id.descriptionTextView);
            textView.setText(getResources().getString(R.string.mental_problem_intermediate_description_out_of_hours, getUserSession().getUser().getFirstname(), this.consultant.getName()));
        } else {
            TextView textView = view.findViewById(R.id.descriptionTextView);
            textView.setText(getResources().getString(R.string.mental_problem_intermediate_description, getUserSession().getUser().getFirstname()));
        }
    }

    /**
     * Runs once the consultant request finishes, or fails in the normal branch, so every button
     * and label is wired only after loading.
     */
    private void bindComponents(final View view) {
        bindDescriptionLabel(view);
        bindStartChatButton(view);
        bindCloseButton(view);
        bindTagFlowLayout(view, selectedAnswers);
    }

    /**
     * Builds a localized article link from the tag's default text. For example, "Anxiety" with
     * device language "et_EE" gives the base URL + "/probleemi-kirjeldus" + "/arevus". Any other
     * language, including null, falls through to the English path and map.
     */
    private String buildTagRemoteUri(String text) {
        String baseUrl = getApplication().getWordCloudController().getBaseUrl();
        String language = getUserSession().getUser().getDeviceLanguage();
        if ("et_EE".equals(language)) {
            String result = baseUrl + "/probleemi-kirjeldus";
            return result + tagLinkMapET.get(text);
        } else if ("fi_FI".equals(language)) {
            String result = baseUrl + "/ongelman-kuvaus";
            return result + tagLinkMapFI.get(text);
        } else if ("ru_RU".equals(language)) {
            String result = baseUrl + "/opisaniye-problemy";
            return result + tagLinkMapRU.get(text);
        } else {
            String result = baseUrl + "/problem-description";
            return result + tagLinkMapEN.get(text);
        }

    }

    private void bindTagFlowLayout(final View view, List<Answer> tags) {
        TagFlowLayout tagFlowLayout = view.findViewById(R.id.tagFlowLayout);

        // The adapter creates one view per answer; tags is the same list kept in selectedAnswers.
        tagFlowLayout.setAdapter(new TagAdapter<Answer>(tags) {
            @Override
            public View getView(final FlowLayout parent, final int position, final Answer t) {
                RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.fragment_mental_picked_items, tagFlowLayout, false);
                TextView textView = layout.findViewById(R.id.tagTitle);
                ImageView imageView = layout.findViewById(R.id.infoIcon);
                // The icon appears only for answers whose default text is an English map key,
                // which ensures buildTagRemoteUri finds a path in every language map.
                imageView.setVisibility(!tagLinkMapEN.containsKey(t.getDefaultText()) ? View.GONE : View.VISIBLE);
                if (tagLinkMapEN.containsKey(t.getDefaultText())) {
                    imageView.setOnClickListener((v) -> {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        // Opens the article in whichever app handles ACTION_VIEW for that web
                        // address.
                        i.setData(Uri.parse(buildTagRemoteUri(t.getDefaultText())));
                        startActivity(i);
                    });
                }
                // The label shows the translated text, while the link lookup keys on the
                // untranslated default text.
                textView.setText(t.getTranslation().getTranslationText());
                return layout;
            }
        });
        // Marks every tag as selected; with three tags the set is {0, 1, 2}.
        tagFlowLayout.getAdapter().setSelectedList(IntStream.range(0, tags.size()).boxed().collect(Collectors.toSet()));
    }

    private void bindStartChatButton(final View view) {
        final String deviceLanguage = getUserSession().getUser().getDeviceLanguage();
        // In out-of-hours mode the same button is relabelled for booking time; its click handler
        // stays the same apart from the final branch.
        if ((this.isOutOfHoursMode != null && this.isOutOfHoursMode)) {
            ((TextView) view.findViewById(R.id.startCommunicationButton)).setText(R.string.services_book_time);
        }


        // Each click saves questionnaireId and selectedAnswers with the mode flag. Only after the
        // server replies does the fragment continue to booking or chat.
        view.findViewById(R.id.startCommunicationButton).setOnClickListener(v ->
                this.subscription = getApplication().getWordCloudController()
                        .saveQuestionnaireAnswers(questionnaireId, deviceLanguage, selectedAnswers, (this.isOutOfHoursMode != null && this.isOutOfHoursMode))
                        .subscribeWith(new DisposeOnCompleteObserver<Response<ResponseBody>>() {
                            @Override
                            public void onNext(Response<ResponseBody> response) {
                                // The response body is not inspected; any onNext leads to the next
                                // step.
                                if (MentalProblemIntermediateFragment.this.isOutOfHoursMode != null && MentalProblemIntermediateFragment.this.isOutOfHoursMode) {
                                    createFakeBooking(view);
                                } else {
                                    sendMessageToChat(view, preferredLanguage, selectedAnswers, problem);
                                }
                            }

                            @Override
                            public void onError(Throwable error) {
                                super.onError(error);
                            }
                        }));
    }

    /**
     * On success it moves straight to the booking time-selection screen; on error it only hides
     * the loader.
     */
    private void createFakeBooking(View view) {
        this.fakeBookingSubscription = getApplication().getBookingController().createFakeBooking().subscribeWith(new DisposeOnCompleteObserver<Booking>() {
            @Override
            public void onNext(final Booking response) {
                Navigation.findNavController(view).navigate(R.id.action_mentalProblemIntermediateFragment_to_bookingStepSelectTimeFragment);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                setLoaderStatus(false);
            }
        });
    }

    /**
     * Sends one chat post whose content is built by generateMessage. The chat of the first
     * returned post is then opened through the chat controller.
     */
    private void sendMessageToChat(View view, String preferredLanguage, List<Answer> selectedAnswers, String problem) {
        ChatPost chatPost = new ChatPost();
        chatPost.setContent(generateMessage(preferredLanguage, selectedAnswers, problem));
        this.setLoaderStatus(true);
        this.subscription = getApplication().getMessageController().talkToConsultant(chatPost).subscribeWith(new DisposeOnCompleteObserver<List<ChatPost>>() {
            @Override
            public void onNext(final List<ChatPost> response) {
                setLoaderStatus(false);
                // An empty or null reply hides the loader and leaves the user on this screen.
                if (response != null && !response.isEmpty()) {
                    final ChatPost responsePost = response.get(0);
                    // The back stack is popped to servicesFragment without removing it, so back
                    // from the chat returns to services.
                    NavOptions navOptions = new NavOptions.Builder()
                            .setPopUpTo(R.id.servicesFragment, false)
                            .build();
                    getApplication().getChatController().selectChatByUser(
                            view,
                            responsePost.getChat().getPrivateChatFriend(),
                            responsePost.getChat().getId(),
                            responsePost.getChat().isDisabled(),
                            responsePost.getChat().getActiveAiSessionId(),
                            R.id.action_describeMentalProblemFragment_to_chatDetailedViewFragment,
                            navOptions);
                }
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                setLoaderStatus(false);
            }
        });
    }


    /**
     * INVISIBLE keeps the content's layout space while loading, whereas the progress view is
     * removed entirely when done.
     */
    private void setLoaderStatus(final boolean loading) {
        contentContainer.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins the parts into one sentence chain. For example, language "English", answers "Anxiety"
     * and "Sadness", and problem "No sleep" give "Preferred language: English. Anxiety, Sadness.
     * No sleep". Empty answers join to "" and are skipped, and a null or empty problem adds
     * nothing.
     */
    private String generateMessage(String preferredLanguage, List<Answer> selectedItems, String problem) {
        StringBuilder builder = new StringBuilder();

        if (preferredLanguage != null) {
            builder.append("Preferred language: " + preferredLanguage + ". ");
        }

        // Uses the default text rather than the translation, so the message lists answers the same
        // way whatever the device language.
        String selectedItemContent = selectedItems.stream().map(a -> a.getDefaultText()).collect(Collectors.joining(", "));
        if (selectedItemContent != null && !selectedItemContent.isEmpty()) {
            builder.append(selectedItemContent);
            builder.append(". ");
        }

        if (problem != null && !problem.isEmpty()) {
            builder.append(problem);
        }

        return builder.toString();
    }

    private void bindCloseButton(final View view) {
        // Only installs the close button's click listener; nothing navigates until it is tapped.
        navigateToServices(view);
    }

    private void navigateToServices(final View view) {
        // Pops back to servicesFragment but keeps it, so closing drops this screen and anything
        // above services.
        NavOptions navOptions = new NavOptions.Builder()
                .setPopUpTo(R.id.servicesFragment, false)
                .build();
        view.findViewById(R.id.closeButton).setOnClickListener(v -> Navigation
                .findNavController(view)
                .navigate(
                        R.id.action_mentalProblemIntermediateFragment_to_servicesFragment,
                        null,
                        navOptions));
    }
}
