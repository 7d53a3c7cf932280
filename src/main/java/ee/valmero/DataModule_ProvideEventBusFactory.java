/*
 * Supplies the Otto Bus from DataModule.provideEventBus, which takes no inputs. Each get() calls
 * the module method again and throws if it returns null; this factory caches no bus itself.
 */
package ee.valmero;

import com.squareup.otto.Bus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataModule_ProvideEventBusFactory implements Factory<Bus> {
  private final DataModule module;

  private DataModule_ProvideEventBusFactory(DataModule module) {
    this.module = module;
  }

  @Override
  public Bus get() {
    return provideEventBus(module);
  }

  public static DataModule_ProvideEventBusFactory create(DataModule module) {
    return new DataModule_ProvideEventBusFactory(module);
  }

  public static Bus provideEventBus(DataModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideEventBus());
  }
}
