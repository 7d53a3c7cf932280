/*
 * Factory for ChatController. get() fetches ChatService, the Bus and ApplicationEntryPoint from
 * three providers and passes them to DataModule.provideChatController. Values are looked up per
 * call rather than at construction, and this class keeps no built controller. Whether callers
 * share one ChatController or one Bus depends on the providers it is given and on how it is
 * wrapped.
 */
package ee.valmero;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.ChatService;
import ee.valmero.controller.ChatController;

public final class DataModule_ProvideChatControllerFactory implements Factory<ChatController> {
  private final DataModule module;

  private final Provider<ChatService> chatServiceProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideChatControllerFactory(DataModule module,
      Provider<ChatService> chatServiceProvider, Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.chatServiceProvider = chatServiceProvider;
    this.eventBusProvider = eventBusProvider;
    this.appProvider = appProvider;
  }

  @Override
  public ChatController get() {
    // The providers are queried left to right: chat service, bus, app.
    return provideChatController(module, chatServiceProvider.get(), eventBusProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideChatControllerFactory create(DataModule module,
      Provider<ChatService> chatServiceProvider, Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideChatControllerFactory(module, chatServiceProvider, eventBusProvider, appProvider);
  }

  public static ChatController provideChatController(DataModule instance, ChatService chatService,
      Bus eventBus, ApplicationEntryPoint app) {
    // A null return from the module throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideChatController(chatService, eventBus, app));
  }
}
