/*
 * Pairs a response type with its list of DTCs; a null list becomes an empty one, so getDtcs never
 * returns null.
 */
package com.valsato.beds.service.ecu.data;

import java.util.ArrayList;
import java.util.List;

public class DtcResponse extends Response {
  private List<Dtc> dtcs = new ArrayList<>();

  public DtcResponse(Type type, List<Dtc> dtcs) {
    super(type);
    if(dtcs != null) {
      this.dtcs = dtcs;
    }
  }

  public List<Dtc> getDtcs() {
    return dtcs;
  }
}
