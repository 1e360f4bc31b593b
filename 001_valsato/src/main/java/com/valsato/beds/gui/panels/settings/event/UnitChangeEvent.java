/*
 * Immutable event carrying a single unit chosen in the settings, read back through getUnit.
 */
package com.valsato.beds.gui.panels.settings.event;

import com.valsato.beds.service.tableEvaluator.impl.TableEvaluatorImpl.Unit;

public class UnitChangeEvent {

  private final Unit unit;

  public UnitChangeEvent(Unit unit) {
    this.unit = unit;
  }

  public Unit getUnit() {
    return unit;
  }

}
