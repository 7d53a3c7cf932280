/*
 * Assembles a PostController from a PostService, a ChatService, the Otto event Bus and the
 * ApplicationEntryPoint by calling DataModule.providePostController. It is the only controller
 * factory here that needs both the post and the chat service. Every get() resolves all four
 * providers again before asking the module, and a null result is turned into an exception.
 */
package ee.valmero;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import ee.valmero.api.service.ChatService;
import ee.valmero.api.service.PostService;
import ee.valmero.controller.PostController;

public final class DataModule_ProvidePostControllerFactory implements Factory<PostController> {
  private final DataModule module;

  private final Provider<PostService> postServiceProvider;

  private final Provider<ChatService> chatServiceProvider;

  private final Provider<Bus> eventBusProvider;

  private final Provider<ApplicationEntryPoint> appProvider;

  private DataModule_ProvidePostControllerFactory(DataModule module,
      Provider<PostService> postServiceProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    this.module = module;
    this.postServiceProvider = postServiceProvider;
    this.chatServiceProvider = chatServiceProvider;
    this.eventBusProvider = eventBusProvider;
    this.appProvider = appProvider;
  }

  @Override
  public PostController get() {
    // Five values are passed per call, fetched in the order post service, chat service, bus, app.
    // If any provider throws, the module method is never invoked.
    return providePostController(module, postServiceProvider.get(), chatServiceProvider.get(), eventBusProvider.get(), appProvider.get());
  }

  public static DataModule_ProvidePostControllerFactory create(DataModule module,
      Provider<PostService> postServiceProvider,
      Provider<ChatService> chatServiceProvider,
      Provider<Bus> eventBusProvider,
      Provider<ApplicationEntryPoint> appProvider) {
    return new DataModule_ProvidePostControllerFactory(module, postServiceProvider, chatServiceProvider, eventBusProvider, appProvider);
  }

  public static PostController providePostController(DataModule instance,
      PostService postService,
      ChatService chatService,
      Bus eventBus,
      ApplicationEntryPoint app) {
    // checkNotNullFromProvides throws NullPointerException on a null from the module, so this
    // static path also never returns null.
    return Preconditions.checkNotNullFromProvides(instance.providePostController(postService, chatService, eventBus, app));
  }
}
