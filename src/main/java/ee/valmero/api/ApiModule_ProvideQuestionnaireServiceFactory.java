/*
 * Supplies a QuestionnaireService: get draws a Retrofit from the provider set in create and passes
 * it to ApiModule.provideQuestionnaireService. The static helper performs the same step when a
 * Retrofit is already at hand.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.QuestionnaireService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideQuestionnaireServiceFactory implements Factory<QuestionnaireService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideQuestionnaireServiceFactory(ApiModule module,
                                                       Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public QuestionnaireService get() {
    return provideQuestionnaireService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideQuestionnaireServiceFactory create(ApiModule module,
          Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideQuestionnaireServiceFactory(module, retrofitProvider);
  }

  public static QuestionnaireService provideQuestionnaireService(ApiModule instance, Retrofit retrofit) {
    // checkNotNullFromProvides rejects a null return with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideQuestionnaireService(retrofit));
  }
}
