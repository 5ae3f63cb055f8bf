package app.storage;

import a9.l_2;

import j0.a_2;
import j0.b_2;

import r8.d_2;

/**
 * A corruption handler, which replaces corrupted data by a new generated one.
 */
public final class ProduceNewDataHandler implements b_2 {

  /**
   * Called with the failure exception; whatever it returns is handed back as the replacement data.
   */
  private final l_2 produceNewData;


  public ProduceNewDataHandler(l_2 produceNewData) {
    // Rejects a missing producer here, at construction, instead of at the first corruption.
    b9.l_2.e(produceNewData, "produceNewData");
    this.produceNewData = produceNewData;
  }

  @Override
  public Object a(a_2 fail, d_2 continuationContext) {
    return produceNewData.h(fail);
  }
}
