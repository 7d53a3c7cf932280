/*
 * Fills the dependency fields of an ApplicationEntryPoint that already exists, acting as a Dagger
 * MembersInjector. The create method captures one Provider for each of the 34 fields. Later,
 * injectMembers calls get() on each provider and hands the result to a matching static injectX
 * method, which writes it straight into a field of the instance. The providers are held for the
 * injector's whole lifetime and read again on every injectMembers call, so injecting the same
 * instance twice can replace its fields with different objects, depending on what each provider
 * returns. The static injectX methods can also be called on their own to set one field without
 * building an injector.
 */
package ee.valmero;

import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ee.valmero.api.Cookies;
import ee.valmero.api.EndpointPicasso;
import ee.valmero.config.ConfigProvider;
import ee.valmero.controller.SignalingController;
import ee.valmero.controller.AuthController;
import ee.valmero.controller.GenericController;
import ee.valmero.controller.BookingController;
import ee.valmero.controller.TagController;
import ee.valmero.controller.TherapyController;
import ee.valmero.controller.InsuranceController;
import ee.valmero.controller.LanguageController;
import ee.valmero.controller.SymptomCheckerController;
import ee.valmero.controller.DigitalResourceController;
import ee.valmero.controller.MedicationController;
import ee.valmero.controller.WordCloudController;
import ee.valmero.controller.QuestionnaireController;
import ee.valmero.controller.BusinessServiceController;
import ee.valmero.controller.ConciergeServiceController;
import ee.valmero.controller.UserController;
import ee.valmero.controller.PostController;
import ee.valmero.controller.BookingInstantRequestController;
import ee.valmero.controller.ChatController;
import ee.valmero.controller.MessageController;
import ee.valmero.prefs.BooleanPreference;
import ee.valmero.prefs.StringPreference;
import ee.valmero.repository.MediaContentRepository;

/**
 * The class is final and its constructor is private, so instances come only from create. Its only
 * state is the 34 final provider references, which are never reassigned after construction.
 */
public final class ApplicationEntryPoint_MembersInjector implements MembersInjector<ApplicationEntryPoint> {
  /**
   * Each provider field is read only inside injectMembers, where get() is called once per
   * injection. Building the injector therefore never creates any dependency; the providers are
   * first asked for values when injectMembers runs.
   */
  private final Provider<Cookies> cookiesProvider;

  /**
   * The twenty-one controller providers from here down to messageControllerProvider map one to one
   * onto controller fields of ApplicationEntryPoint, and injectMembers reads them in this same
   * order.
   */
  private final Provider<SignalingController> signalingControllerProvider;

  private final Provider<AuthController> authControllerProvider;

  private final Provider<GenericController> genericControllerProvider;

  private final Provider<BookingController> bookingControllerProvider;

  private final Provider<TagController> tagControllerProvider;

  private final Provider<TherapyController> therapyControllerProvider;

  private final Provider<InsuranceController> insuranceControllerProvider;

  private final Provider<LanguageController> languageControllerProvider;

  private final Provider<SymptomCheckerController> symptomCheckerControllerProvider;

  private final Provider<DigitalResourceController> digitalResourceControllerProvider;

  private final Provider<MedicationController> medicationControllerProvider;

  private final Provider<WordCloudController> wordCloudControllerProvider;

  private final Provider<QuestionnaireController> questionnaireControllerProvider;

  private final Provider<BusinessServiceController> businessServiceControllerProvider;

  private final Provider<ConciergeServiceController> conciergeServiceControllerProvider;

  private final Provider<UserController> userControllerProvider;

  private final Provider<PostController> postControllerProvider;

  private final Provider<BookingInstantRequestController> bookingInstantRequestControllerProvider;

  private final Provider<ChatController> chatControllerProvider;

  private final Provider<MessageController> messageControllerProvider;

  /**
   * MediaContentRepository, Picasso, EndpointPicasso and ConfigProvider follow the controllers.
   * Picasso and EndpointPicasso are distinct types, so the compiler catches any attempt to pass
   * one provider where the other is expected.
   */
  private final Provider<MediaContentRepository> mediaContentRepositoryProvider;

  private final Provider<Picasso> picassoProvider;

  private final Provider<EndpointPicasso> endpointPicassoProvider;

  private final Provider<ConfigProvider> configProviderProvider;

  /**
   * Six providers share the type Provider<StringPreference>: appLocale, appRegion, rawSession,
   * rawMyMentalProfile, rawViewState and fcmRegistrationId. The compiler cannot tell them apart,
   * so only their position in the constructor and create argument lists decides which preference
   * ends up in which field.
   */
  private final Provider<StringPreference> appLocaleProvider;

  private final Provider<StringPreference> appRegionProvider;

  private final Provider<StringPreference> rawSessionProvider;

  private final Provider<StringPreference> rawMyMentalProfileProvider;

  /**
   * Bus is the Otto event bus type. Whatever object this provider yields on a given injection is
   * the one stored in the eventBus field of the instance.
   */
  private final Provider<Bus> eventBusProvider;

  /**
   * The two BooleanPreference providers carry the same risk as the string ones. Exchanging
   * appRegionSelectEnabledProvider and servicesEasterEggEnabledProvider in an argument list still
   * compiles, but it cross-wires the two flags.
   */
  private final Provider<BooleanPreference> appRegionSelectEnabledProvider;

  private final Provider<BooleanPreference> servicesEasterEggEnabledProvider;

  private final Provider<StringPreference> rawViewStateProvider;

  private final Provider<StringPreference> fcmRegistrationIdProvider;

  /**
   * Private, so create is the only way in. The constructor only stores references and calls no
   * provider, so construction has no effect beyond these assignments. No argument is checked for
   * null here; a null provider is noticed only later, as a NullPointerException at its get() call
   * inside injectMembers.
   */
  private ApplicationEntryPoint_MembersInjector(
      Provider<Cookies> cookiesProvider,
      Provider<SignalingController> signalingControllerProvider,
      Provider<AuthController> authControllerProvider,
      Provider<GenericController> genericControllerProvider,
      Provider<BookingController> bookingControllerProvider,
      Provider<TagController> tagControllerProvider,
      Provider<TherapyController> therapyControllerProvider,
      Provider<InsuranceController> insuranceControllerProvider,
      Provider<LanguageController> languageControllerProvider,
      Provider<SymptomCheckerController> symptomCheckerControllerProvider,
      Provider<DigitalResourceController> digitalResourceControllerProvider,
      Provider<MedicationController> medicationControllerProvider,
      Provider<WordCloudController> wordCloudControllerProvider,
      Provider<QuestionnaireController> questionnaireControllerProvider,
      Provider<BusinessServiceController> businessServiceControllerProvider,
      Provider<ConciergeServiceController> conciergeServiceControllerProvider,
      Provider<UserController> userControllerProvider,
      Provider<PostController> postControllerProvider,
      Provider<BookingInstantRequestController> bookingInstantRequestControllerProvider,
      Provider<ChatController> chatControllerProvider,
      Provider<MessageController> messageControllerProvider,
      Provider<MediaContentRepository> mediaContentRepositoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<EndpointPicasso> endpointPicassoProvider,
      Provider<ConfigProvider> configProviderProvider,
      Provider<StringPreference> appLocaleProvider,
      Provider<StringPreference> appRegionProvider,
      Provider<StringPreference> rawSessionProvider,
      Provider<StringPreference> rawMyMentalProfileProvider,
      Provider<Bus> eventBusProvider,
      Provider<BooleanPreference> appRegionSelectEnabledProvider,
      Provider<BooleanPreference> servicesEasterEggEnabledProvider,
      Provider<StringPreference> rawViewStateProvider,
      Provider<StringPreference> fcmRegistrationIdProvider) {
    // The assignments follow the parameter list one for one. Because every field is final, leaving
    // any of these lines out would leave a field unassigned, and the compiler rejects that.
    this.cookiesProvider = cookiesProvider;
    this.signalingControllerProvider = signalingControllerProvider;
    this.authControllerProvider = authControllerProvider;
    this.genericControllerProvider = genericControllerProvider;
    this.bookingControllerProvider = bookingControllerProvider;
    this.tagControllerProvider = tagControllerProvider;
    this.therapyControllerProvider = therapyControllerProvider;
    this.insuranceControllerProvider = insuranceControllerProvider;
    this.languageControllerProvider = languageControllerProvider;
    this.symptomCheckerControllerProvider = symptomCheckerControllerProvider;
    this.digitalResourceControllerProvider = digitalResourceControllerProvider;
    this.medicationControllerProvider = medicationControllerProvider;
    this.wordCloudControllerProvider = wordCloudControllerProvider;
    this.questionnaireControllerProvider = questionnaireControllerProvider;
    this.businessServiceControllerProvider = businessServiceControllerProvider;
    this.conciergeServiceControllerProvider = conciergeServiceControllerProvider;
    this.userControllerProvider = userControllerProvider;
    this.postControllerProvider = postControllerProvider;
    this.bookingInstantRequestControllerProvider = bookingInstantRequestControllerProvider;
    this.chatControllerProvider = chatControllerProvider;
    this.messageControllerProvider = messageControllerProvider;
    this.mediaContentRepositoryProvider = mediaContentRepositoryProvider;
    this.picassoProvider = picassoProvider;
    this.endpointPicassoProvider = endpointPicassoProvider;
    this.configProviderProvider = configProviderProvider;
    // This block is where the same-typed StringPreference parameters are matched to fields purely
    // by name. Assigning appRegionProvider to this.appLocaleProvider would compile and silently
    // swap the two preferences.
    this.appLocaleProvider = appLocaleProvider;
    this.appRegionProvider = appRegionProvider;
    this.rawSessionProvider = rawSessionProvider;
    this.rawMyMentalProfileProvider = rawMyMentalProfileProvider;
    this.eventBusProvider = eventBusProvider;
    this.appRegionSelectEnabledProvider = appRegionSelectEnabledProvider;
    this.servicesEasterEggEnabledProvider = servicesEasterEggEnabledProvider;
    this.rawViewStateProvider = rawViewStateProvider;
    this.fcmRegistrationIdProvider = fcmRegistrationIdProvider;
  }

  /**
   * Each provider is read once per injection, in field declaration order.
   */
  @Override
  public void injectMembers(ApplicationEntryPoint instance) {
    // Worked order: cookiesProvider.get() runs first, and its result is stored before
    // signalingControllerProvider.get() is even called. If some provider throws partway through,
    // every earlier field is already set and every later field keeps whatever it held before this
    // call.
    injectCookies(instance, cookiesProvider.get());
    injectSignalingController(instance, signalingControllerProvider.get());
    injectAuthController(instance, authControllerProvider.get());
    injectGenericController(instance, genericControllerProvider.get());
    injectBookingController(instance, bookingControllerProvider.get());
    injectTagController(instance, tagControllerProvider.get());
    injectTherapyController(instance, therapyControllerProvider.get());
    injectInsuranceController(instance, insuranceControllerProvider.get());
    injectLanguageController(instance, languageControllerProvider.get());
    injectSymptomCheckerController(instance, symptomCheckerControllerProvider.get());
    injectDigitalResourceController(instance, digitalResourceControllerProvider.get());
    injectMedicationController(instance, medicationControllerProvider.get());
    injectWordCloudController(instance, wordCloudControllerProvider.get());
    injectQuestionnaireController(instance, questionnaireControllerProvider.get());
    injectBusinessServiceController(instance, businessServiceControllerProvider.get());
    injectConciergeServiceController(instance, conciergeServiceControllerProvider.get());
    injectUserController(instance, userControllerProvider.get());
    injectPostController(instance, postControllerProvider.get());
    injectBookingInstantRequestController(instance, bookingInstantRequestControllerProvider.get());
    injectChatController(instance, chatControllerProvider.get());
    injectMessageController(instance, messageControllerProvider.get());
    injectMediaContentRepository(instance, mediaContentRepositoryProvider.get());
    injectPicasso(instance, picassoProvider.get());
    injectEndpointPicasso(instance, endpointPicassoProvider.get());
    injectConfigProvider(instance, configProviderProvider.get());
    // Each preference is pulled from its own provider. If two providers returned the same
    // preference object, both fields would refer to that one object, because only references are
    // assigned.
    injectAppLocale(instance, appLocaleProvider.get());
    injectAppRegion(instance, appRegionProvider.get());
    injectRawSession(instance, rawSessionProvider.get());
    injectRawMyMentalProfile(instance, rawMyMentalProfileProvider.get());
    // Nothing runs after the last setter below, so ApplicationEntryPoint gets no signal from this
    // method that injection has finished. Any setup that needs all fields filled must run after
    // injectMembers returns.
    injectEventBus(instance, eventBusProvider.get());
    injectAppRegionSelectEnabled(instance, appRegionSelectEnabledProvider.get());
    injectServicesEasterEggEnabled(instance, servicesEasterEggEnabledProvider.get());
    injectRawViewState(instance, rawViewStateProvider.get());
    // Last write of the injection. Once this returns, this call has assigned each of the 34 fields
    // exactly once.
    injectFcmRegistrationId(instance, fcmRegistrationIdProvider.get());
  }

  /**
   * Public static factory that hands the injector out as a MembersInjector. Its parameter order is
   * the contract and matches the constructor exactly. Adding a dependency therefore means adding a
   * field, a parameter here, a matching constructor parameter and assignment, the forwarded
   * argument below, a get() line in injectMembers and a new injectX method.
   */
  public static MembersInjector<ApplicationEntryPoint> create(
      Provider<Cookies> cookiesProvider,
      Provider<SignalingController> signalingControllerProvider,
      Provider<AuthController> authControllerProvider,
      Provider<GenericController> genericControllerProvider,
      Provider<BookingController> bookingControllerProvider,
      Provider<TagController> tagControllerProvider,
      Provider<TherapyController> therapyControllerProvider,
      Provider<InsuranceController> insuranceControllerProvider,
      Provider<LanguageController> languageControllerProvider,
      Provider<SymptomCheckerController> symptomCheckerControllerProvider,
      Provider<DigitalResourceController> digitalResourceControllerProvider,
      Provider<MedicationController> medicationControllerProvider,
      Provider<WordCloudController> wordCloudControllerProvider,
      Provider<QuestionnaireController> questionnaireControllerProvider,
      Provider<BusinessServiceController> businessServiceControllerProvider,
      Provider<ConciergeServiceController> conciergeServiceControllerProvider,
      Provider<UserController> userControllerProvider,
      Provider<PostController> postControllerProvider,
      Provider<BookingInstantRequestController> bookingInstantRequestControllerProvider,
      Provider<ChatController> chatControllerProvider,
      Provider<MessageController> messageControllerProvider,
      Provider<MediaContentRepository> mediaContentRepositoryProvider,
      Provider<Picasso> picassoProvider,
      Provider<EndpointPicasso> endpointPicassoProvider,
      Provider<ConfigProvider> configProviderProvider,
      Provider<StringPreference> appLocaleProvider,
      Provider<StringPreference> appRegionProvider,
      Provider<StringPreference> rawSessionProvider,
      Provider<StringPreference> rawMyMentalProfileProvider,
      Provider<Bus> eventBusProvider,
      Provider<BooleanPreference> appRegionSelectEnabledProvider,
      Provider<BooleanPreference> servicesEasterEggEnabledProvider,
      Provider<StringPreference> rawViewStateProvider,
      Provider<StringPreference> fcmRegistrationIdProvider) {
    // Arguments are forwarded by position. For example, swapping appLocaleProvider and
    // appRegionProvider here would still compile, and injectMembers would then store the region
    // preference in instance.appLocale and the locale preference in instance.appRegion.
    return new ApplicationEntryPoint_MembersInjector(
        cookiesProvider, signalingControllerProvider, authControllerProvider, genericControllerProvider, bookingControllerProvider, tagControllerProvider, therapyControllerProvider, insuranceControllerProvider, languageControllerProvider, symptomCheckerControllerProvider, digitalResourceControllerProvider, medicationControllerProvider, wordCloudControllerProvider, questionnaireControllerProvider, businessServiceControllerProvider, conciergeServiceControllerProvider, userControllerProvider, postControllerProvider, bookingInstantRequestControllerProvider, chatControllerProvider, messageControllerProvider, mediaContentRepositoryProvider, picassoProvider, endpointPicassoProvider, configProviderProvider, appLocaleProvider, appRegionProvider, rawSessionProvider, rawMyMentalProfileProvider, eventBusProvider, appRegionSelectEnabledProvider, servicesEasterEggEnabledProvider, rawViewStateProvider, fcmRegistrationIdProvider);
  }

  /**
   * Writes the field directly, so ApplicationEntryPoint.cookies must be visible from package
   * ee.valmero; making it private breaks this line. No null check is made, so a null argument is
   * stored as is.
   */
  public static void injectCookies(ApplicationEntryPoint instance, Cookies cookies) {
    instance.cookies = cookies;
  }

  /**
   * Every injectX method follows the same pattern: a plain assignment with no return value, no
   * null check and no synchronization. Each call overwrites any earlier value of its field,
   * including one set by a previous injectMembers call.
   */
  public static void injectSignalingController(ApplicationEntryPoint instance, SignalingController signalingController) {
    instance.signalingController = signalingController;
  }

  public static void injectAuthController(ApplicationEntryPoint instance, AuthController authController) {
    instance.authController = authController;
  }

  public static void injectGenericController(ApplicationEntryPoint instance, GenericController genericController) {
    instance.genericController = genericController;
  }

  public static void injectBookingController(ApplicationEntryPoint instance, BookingController bookingController) {
    instance.bookingController = bookingController;
  }

  public static void injectTagController(ApplicationEntryPoint instance, TagController tagController) {
    instance.tagController = tagController;
  }

  public static void injectTherapyController(ApplicationEntryPoint instance, TherapyController therapyController) {
    instance.therapyController = therapyController;
  }

  public static void injectInsuranceController(ApplicationEntryPoint instance, InsuranceController insuranceController) {
    instance.insuranceController = insuranceController;
  }

  public static void injectLanguageController(ApplicationEntryPoint instance, LanguageController languageController) {
    instance.languageController = languageController;
  }

  public static void injectSymptomCheckerController(ApplicationEntryPoint instance, SymptomCheckerController symptomCheckerController) {
    instance.symptomCheckerController = symptomCheckerController;
  }

  public static void injectDigitalResourceController(ApplicationEntryPoint instance, DigitalResourceController digitalResourceController) {
    instance.digitalResourceController = digitalResourceController;
  }

  public static void injectMedicationController(ApplicationEntryPoint instance, MedicationController medicationController) {
    instance.medicationController = medicationController;
  }

  public static void injectWordCloudController(ApplicationEntryPoint instance, WordCloudController wordCloudController) {
    instance.wordCloudController = wordCloudController;
  }

  public static void injectQuestionnaireController(ApplicationEntryPoint instance, QuestionnaireController questionnaireController) {
    instance.questionnaireController = questionnaireController;
  }

  public static void injectBusinessServiceController(ApplicationEntryPoint instance, BusinessServiceController businessServiceController) {
    instance.businessServiceController = businessServiceController;
  }

  public static void injectConciergeServiceController(ApplicationEntryPoint instance, ConciergeServiceController conciergeServiceController) {
    instance.conciergeServiceController = conciergeServiceController;
  }

  public static void injectUserController(ApplicationEntryPoint instance, UserController userController) {
    instance.userController = userController;
  }

  public static void injectPostController(ApplicationEntryPoint instance, PostController postController) {
    instance.postController = postController;
  }

  /**
   * Like the other controller setters, this one only stores the reference. It calls nothing on the
   * controller, so no controller work happens during injection through this class.
   */
  public static void injectBookingInstantRequestController(ApplicationEntryPoint instance, BookingInstantRequestController bookingInstantRequestController) {
    instance.bookingInstantRequestController = bookingInstantRequestController;
  }

  public static void injectChatController(ApplicationEntryPoint instance, ChatController chatController) {
    instance.chatController = chatController;
  }

  public static void injectMessageController(ApplicationEntryPoint instance, MessageController messageController) {
    instance.messageController = messageController;
  }

  public static void injectMediaContentRepository(ApplicationEntryPoint instance, MediaContentRepository mediaContentRepository) {
    instance.mediaContentRepository = mediaContentRepository;
  }

  /**
   * Sets only the picasso field; endpointPicasso is filled by its own setter from a separate
   * provider, so the two can hold unrelated objects.
   */
  public static void injectPicasso(ApplicationEntryPoint instance, Picasso picasso) {
    instance.picasso = picasso;
  }

  public static void injectEndpointPicasso(ApplicationEntryPoint instance, EndpointPicasso endpointPicasso) {
    instance.endpointPicasso = endpointPicasso;
  }

  public static void injectConfigProvider(ApplicationEntryPoint instance, ConfigProvider configProvider) {
    instance.configProvider = configProvider;
  }

  /**
   * The StringPreference setters (appLocale, appRegion, rawSession, rawMyMentalProfile,
   * rawViewState, fcmRegistrationId) all take the same parameter type. Calling the wrong one
   * compiles and stores the preference under another field.
   */
  public static void injectAppLocale(ApplicationEntryPoint instance, StringPreference appLocale) {
    instance.appLocale = appLocale;
  }

  public static void injectAppRegion(ApplicationEntryPoint instance, StringPreference appRegion) {
    instance.appRegion = appRegion;
  }

  public static void injectRawSession(ApplicationEntryPoint instance, StringPreference rawSession) {
    instance.rawSession = rawSession;
  }

  public static void injectRawMyMentalProfile(ApplicationEntryPoint instance, StringPreference rawMyMentalProfile) {
    instance.rawMyMentalProfile = rawMyMentalProfile;
  }

  /**
   * Sets the Bus reference only. Replacing it after objects have registered with the old bus does
   * not move those registrations, because only the field changes.
   */
  public static void injectEventBus(ApplicationEntryPoint instance, Bus eventBus) {
    instance.eventBus = eventBus;
  }

  /**
   * As with the string setters, the two BooleanPreference setters look the same to the compiler;
   * only the method name fixes which field is written.
   */
  public static void injectAppRegionSelectEnabled(ApplicationEntryPoint instance, BooleanPreference appRegionSelectEnabled) {
    instance.appRegionSelectEnabled = appRegionSelectEnabled;
  }

  public static void injectServicesEasterEggEnabled(ApplicationEntryPoint instance, BooleanPreference servicesEasterEggEnabled) {
    instance.servicesEasterEggEnabled = servicesEasterEggEnabled;
  }

  public static void injectRawViewState(ApplicationEntryPoint instance, StringPreference rawViewState) {
    instance.rawViewState = rawViewState;
  }

  /**
   * Final setter of the set. Calling it after injectMembers simply overwrites the value that
   * injectMembers stored.
   */
  public static void injectFcmRegistrationId(ApplicationEntryPoint instance, StringPreference fcmRegistrationId) {
    instance.fcmRegistrationId = fcmRegistrationId;
  }
}
