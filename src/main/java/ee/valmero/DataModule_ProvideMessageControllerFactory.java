/*
 * Builds a MessageController from a ChatService, the Otto event Bus and the ApplicationEntryPoint
 * via DataModule.provideMessageController. The ChatService type is also an input of the post
 * controller factory, so both controllers draw on whatever ChatService binding the component
 * holds. This factory only resolves providers and checks that the result is not null.
 */
package ee.valmero;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.ChatService;
import ee.valmero.controller.MessageController;

public final class DataModule_ProvideMessageControllerFactory implements Factory<MessageController> {
  private final DataModule module;

  private final Provider<ChatService> chatServiceProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvideMessageControllerFactory(DataModule module,
      Provider<ChatService> chatServiceProvider,
      Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.chatServiceProvider = chatServiceProvider;
    this.eventBusProvider = eventBusProvider;
    this.appProvider = appProvider;
  }

  @Override
  public MessageController get() {
    // Providers are resolved in order (chat service, bus, app) on every call, so a fresh module
    // call happens each time. Nothing is memoised at this level.
    return provideMessageController(module, chatServiceProvider.get(), eventBusProvider.get(), appProvider.get());
  }

  public static DataModule_ProvideMessageControllerFactory create(DataModule module,
      Provider<ChatService> chatServiceProvider,
      Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvideMessageControllerFactory(module, chatServiceProvider, eventBusProvider, appProvider);
  }

  public static MessageController provideMessageController(DataModule instance,
      ChatService chatService,
      Bus eventBus,
      ApplicationEntryPoint app) {
    // checkNotNullFromProvides throws NullPointerException if the module hands back null.
    return Preconditions.checkNotNullFromProvides(instance.provideMessageController(chatService, eventBus, app));
  }
}
