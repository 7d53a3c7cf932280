/*
 * Dagger factory for ChatService. get() obtains a Retrofit from the provider and delegates to
 * ApiModule.provideChatService on the stored module, which creates the chat service from it.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.ChatService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideChatServiceFactory implements Factory<ChatService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideChatServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ChatService get() {
    return provideChatService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideChatServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // The only public way to build this factory.
    return new ApiModule_ProvideChatServiceFactory(module, retrofitProvider);
  }

  public static ChatService provideChatService(ApiModule instance, Retrofit retrofit) {
    // A null service from the module method stops here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideChatService(retrofit));
  }
}
