/*
 * Dagger factory for BookingService. get() pulls a Retrofit from its provider and delegates to
 * ApiModule.provideBookingService through the static helper below, so the module method alone
 * decides how the service is created.
 */
package ee.valmero.api;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.BookingService;

import retrofit2.Retrofit;

public final class ApiModule_ProvideBookingServiceFactory implements Factory<BookingService> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  private ApiModule_ProvideBookingServiceFactory(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public BookingService get() {
    return provideBookingService(module, retrofitProvider.get());
  }

  public static ApiModule_ProvideBookingServiceFactory create(ApiModule module,
      Provider<Retrofit> retrofitProvider) {
    // Wiring entry point that replaces the private constructor.
    return new ApiModule_ProvideBookingServiceFactory(module, retrofitProvider);
  }

  public static BookingService provideBookingService(ApiModule instance, Retrofit retrofit) {
    // Throws a NullPointerException when the module returns null instead of passing the null on.
    return Preconditions.checkNotNullFromProvides(instance.provideBookingService(retrofit));
  }
}
