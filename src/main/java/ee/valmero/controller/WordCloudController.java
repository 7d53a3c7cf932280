/*
 * Builds the request URLs for loading a questionnaire, submitting its answers and submitting a
 * chat summary, then hands each one to WordCloudService. Every method returns an Observable that
 * does its work on the RxJava io scheduler and delivers results on the Android main thread, so
 * subscribers can update the UI directly. The server address comes from getBaseUrl() in the base
 * class.
 */
package ee.valmero.controller;

import ee.valmero.ApplicationEntryPoint;
import ee.valmero.api.service.WordCloudService;
import ee.valmero.model.questionnaire.Answer;
import ee.valmero.model.questionnaire.Questionnaire;
import ee.valmero.model.summary.ChatSummary;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class WordCloudController extends BaseController {

	/**
	 * Fixed key sent with every getQuestionnaire request.
	 */
	private static final String WORD_CLOUD_QUESTIONNAIRE = "WORD-CLOUD";

	private WordCloudService wordCloudService;
	private final ApplicationEntryPoint app;

	/**
	 * Constructor
	 */
	public WordCloudController(WordCloudService wordCloudService, ApplicationEntryPoint app) {
		this.wordCloudService = wordCloudService;
		this.app = app;
	}

	/**
	 * Returns questionnaire
	 * @param languageCode
	 */
	public Observable<Questionnaire> getQuestionnaire(String languageCode) {
		final String questionnaireUrl = getBaseUrl() + "/publicrest/questionnaire";
		return wordCloudService.getQuestionnaire(questionnaireUrl, WORD_CLOUD_QUESTIONNAIRE, languageCode)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Save questionnaire answers
	 * @param questionnaireId
	 * @param languageCode
	 * @param answers
	 */
	public Observable<Response<ResponseBody>> saveQuestionnaireAnswers(
			Long questionnaireId,
			String languageCode,
			List<Answer> answers,
			boolean scheduledBookingWordCloud) {
		// For example, id 12, language "et" and the flag set give base +
		// "/publicrest/questionnaire/submit/12/et?scheduledBookingWordCloud=true". A null id
		// becomes the text "null" in the path.
		String url = getBaseUrl() + "/publicrest/questionnaire/submit/" + questionnaireId + "/" + languageCode;
		if(scheduledBookingWordCloud) {
			url += "?scheduledBookingWordCloud=true";
		}
		return wordCloudService.saveQuestionnaireAnswers(url, answers)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/** Submit chat summary to backend
	 * @param chatSummary
	 */
	public Observable<Response<ResponseBody>> submitChatSummary(ChatSummary chatSummary) {
		String url = getBaseUrl() + "/rest/questionnaire/reviewed/evaluation/create";
		return wordCloudService.submitChatSummary(url, chatSummary)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Supplies the application instance given to the constructor to the base class.
	 */
	@Override
	ApplicationEntryPoint getDocApp() {
		return app;
	}
}
