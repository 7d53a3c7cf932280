/*
 * Factory for BookingInstantRequestController. get() asks its two providers for
 * BookingInstantRequestService and ApplicationEntryPoint, then leaves construction to
 * DataModule.provideBookingInstantRequestController. Holding providers instead of instances means
 * nothing is resolved when the factory is created, and each get() calls the module method again.
 */
package ee.valmero;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.BookingInstantRequestService;
import ee.valmero.controller.BookingInstantRequestController;

public final class DataModule_ProvideBookingInstantRequestControllerFactory implements Factory<BookingInstantRequestController> {
  private final DataModule module;

  /**
   * Provider for the service; get() queries it before appProvider.
   */
  private final Provider<BookingInstantRequestService> bookingInstantRequestServiceProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideBookingInstantRequestControllerFactory(DataModule module,
      Provider<BookingInstantRequestService> bookingInstantRequestServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.bookingInstantRequestServiceProvider = bookingInstantRequestServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public BookingInstantRequestController get() {
    return provideBookingInstantRequestController(module, bookingInstantRequestServiceProvider.get(), appProvider.get());
  }

  /**
   * Public static creator, the only way to obtain this factory because its constructor is private.
   */
  public static DataModule_ProvideBookingInstantRequestControllerFactory create(
      DataModule module,
      Provider<BookingInstantRequestService> bookingInstantRequestServiceProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideBookingInstantRequestControllerFactory(module, bookingInstantRequestServiceProvider, appProvider);
  }

  /**
   * Usable without a factory instance when the arguments are already at hand. The module's result
   * is null-checked, and a null throws NullPointerException.
   */
  public static BookingInstantRequestController provideBookingInstantRequestController(
      DataModule instance, BookingInstantRequestService bookingInstantRequestService,
      ApplicationEntryPoint app) {
    return Preconditions.checkNotNullFromProvides(instance.provideBookingInstantRequestController(bookingInstantRequestService, app));
  }
}
