/*
 * Declares the battery-data operations: reading battery data, reading it back from the capacity
 * tester, and writing it to the capacity tester with a BctResponse result.
 */
package com.valsato.beds.service.communication.api;

import com.valsato.beds.common.bct.BctResponse;
import com.valsato.beds.service.communication.impl.bct.BctBatteryData;

public interface BctOperationAssistent {

    BctBatteryData readBatteryData();

    BctBatteryData readBatteryDataFromCapacityTester();

    BctResponse writeBatteryDataToCapacityTester(BctBatteryData batteryData);

}
