/*
 * Factory for BookingController. On each get() it fetches BookingService and ApplicationEntryPoint
 * from its providers and calls DataModule.provideBookingController with them. The result is not
 * kept, so each call on this factory builds a new controller.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.BookingService;
import ee.valmero.controller.BookingController;

public final class DataModule_ProvideBookingControllerFactory implements Factory<BookingController> {
  private final DataModule module;

  private final Provider<BookingService> bookingServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideBookingControllerFactory(DataModule module,
      Provider<BookingService> bookingServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.bookingServiceProvider = bookingServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public BookingController get() {
    // Both providers are queried here, at call time, in argument order: service first, then app.
    return provideBookingController(module, bookingServiceProvider.get(), appProvider.get());
  }

  /**
   * The only way to build this factory, since its constructor is private.
   */
  public static DataModule_ProvideBookingControllerFactory create(DataModule module,
      Provider<BookingService> bookingServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideBookingControllerFactory(module, bookingServiceProvider, appProvider);
  }

  public static BookingController provideBookingController(DataModule instance,
      BookingService bookingService, ApplicationEntryPoint app) {
    // A null from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideBookingController(bookingService, app));
  }
}
