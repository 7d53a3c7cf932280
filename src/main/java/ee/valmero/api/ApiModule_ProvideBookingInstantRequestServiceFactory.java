/*
 * Dagger factory for BookingInstantRequestService. get() resolves the Retrofit provider first,
 * then hands that instance and the stored module to the static helper, which calls
 * ApiModule.provideBookingInstantRequestService. The module creates the service from the Retrofit
 * it receives, so the service shares that Retrofit's base URL and client.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.BookingInstantRequestService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideBookingInstantRequestServiceFactory implements Factory<BookingInstantRequestService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideBookingInstantRequestServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BookingInstantRequestService get() {
    return provideBookingInstantRequestService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideBookingInstantRequestServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // Static creator used for wiring, since the constructor is private.
    return new ApiModule_ProvideBookingInstantRequestServiceFactory(module, retrofitProvider);
  }

  public static BookingInstantRequestService provideBookingInstantRequestService(ApiModule instance,
      Retrofit retrofit) {
    // The null check turns a missing service into an immediate NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBookingInstantRequestService(retrofit));
  }
}
