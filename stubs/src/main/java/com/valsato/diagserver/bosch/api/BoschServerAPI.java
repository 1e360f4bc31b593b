package com.valsato.diagserver.bosch.api;

import com.valsato.dart2.framework.odxparser.OdxEcu;
import com.valsato.diagserver.bosch.impl.ComCtrl;

/**
 * Stand-in (stubs/) for the diagnostic server's API: the connection and the ODX database of an ECU by its
 * short name.
 */
public interface BoschServerAPI {

    ComCtrl getComCtrlByName(String name);

    OdxEcu getEcuByShortName(String name);
}
