/*
 * Provides a QuestionnaireController by handing a QuestionnaireService and the
 * ApplicationEntryPoint to DataModule.provideQuestionnaireController. The factory holds only the
 * module and two providers. Both providers are asked for values on every get() rather than once at
 * create(), so construction cost is paid per request unless the component caches the result.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.QuestionnaireService;
import ee.valmero.controller.QuestionnaireController;

public final class DataModule_ProvideQuestionnaireControllerFactory implements Factory<QuestionnaireController> {
  private final DataModule module;

  private final Provider<QuestionnaireService> questionnaireServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideQuestionnaireControllerFactory(DataModule module,
      Provider<QuestionnaireService> questionnaireServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.questionnaireServiceProvider = questionnaireServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public QuestionnaireController get() {
    // The service is resolved before the app, and each call gets whatever the module builds at
    // that time.
    return provideQuestionnaireController(module, questionnaireServiceProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideQuestionnaireControllerFactory create(DataModule module,
      Provider<QuestionnaireService> questionnaireServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideQuestionnaireControllerFactory(module, questionnaireServiceProvider, appProvider);
  }

  public static QuestionnaireController provideQuestionnaireController(DataModule instance,
      QuestionnaireService questionnaireService,
      ApplicationEntryPoint app) {
    // A null from the module method is rejected with NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.provideQuestionnaireController(questionnaireService, app));
  }
}
