/*
 * Implements the BCS diagnostics by mapping each read or action onto a named diagnostic service
 * through the superclass helpers. Only the manufacturing date and the charge stop add logic of
 * their own. Security access uses key slot 0 for every level, and the sample software query is
 * answered locally without contacting the ECU.
 */
package com.valsato.beds.service.ecu.impl;

import com.valsato.beds.service.ecu.api.Bcs;
import com.valsato.bosch.utils.ConverterUtil;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;

import java.util.ArrayList;
import java.util.List;

public class BcsImpl extends AbstractEcu implements Bcs {

  /**
   * The constructor fixes the ECU name and the CAN protocol; the three short values are passed to
   * the superclass as given.
   */
  public BcsImpl(BoschServerAPI boschServer) {
    super(boschServer, "BCS", ComCtrl.PROTOCOL.CAN, (short) 0x6E, (short) 0x6F, (short) 0x0);
  }

  /**
   * Sends the command that inhibits charging for the current power cycle and reduces the ECU's
   * answer to a boolean, which is true only for a positive response; any non-positive response
   * gives false.
   */
  @Override
  public boolean stopCharging() {
    Parameter pInhibitCharging = new Parameter("command",
        "inhibit charging for this power cycle");
    List<Parameter> paraList = new ArrayList<>();
    paraList.add(pInhibitCharging);

    ComplexResponse response = executeDiagService("BCS_ChargeControl_Start", paraList);
    return response.isPositive();
  }


  @Override
  public Constants.EcuMode readEcuState() {
    return readEcuStateVictor("BCS_getContext_Read");
  }

  @Override
  public ComplexResponse readComponentType() {
    return readSingleParameter("BCS_ComponentType_Read", "ComponentType");
  }

  @Override
  public ComplexResponse readSoftwareVersion() {
    return readVersionVictor("BCS_SW_Version_Read");
  }

  @Override
  public ComplexResponse readSoftwareVariant() {
    return readSingleParameter("BCS_SW_Variant_Read", "Software_Variant");
  }


  @Override
  public ComplexResponse readHardwareVersion() {
    return readVersionVictor("BCS_HW_Version_Read");
  }


  @Override
  public ComplexResponse readHardwareVariant() {
    return readSingleParameter("BCS_HW_Variant_Read", "Hardware_Variant");
  }


  @Override
  public ComplexResponse readSerialNumber() {
    return readSingleParameter("BCS_SerialNumber_Read", "SerialNumber");
  }


  @Override
  public ComplexResponse readPartNumber() {
    return readSingleParameter("BCS_PartNumber_Read", "PartNumber");
  }


  @Override
  public ComplexResponse readProductCode() {
    return readSingleParameter("BCS_BoschProductCode_Read", "BCS_Bosch_Product_Code");
  }


  /**
   * Collects year, month and day in that order for ConverterUtil.dateArrayToDateString. A null
   * result or a missing parameter becomes PARAMETER_OUT_OF_RANGE, while a negative ECU response is
   * returned unchanged.
   */
  @Override
  public ComplexResponse readManufacturingDate() {
    ComplexResponse response = executeDiagService("BCS_ManufacturingDate_Read");

    if (response.isPositive()) {
      try {
        String respStr;
        String respStrArr[] = new String[3];

        respStrArr[0] = response.getParameterByName("Manufacture_Year").getValue();
        respStrArr[1] = response.getParameterByName("Manufacture_Month").getValue();
        respStrArr[2] = response.getParameterByName("Manufacture_Day").getValue();

        respStr = ConverterUtil.dateArrayToDateString(respStrArr);

        if (respStr != null) {
          return new ComplexResponse(respStr);
        } else {
          return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
        }

      } catch (ComplexResponse.DataAccessException ex) {
        LOGGER.error("Error getting response parameter value from {}", response, ex);
        return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
      }
    } else {
      return response;
    }
  }

  @Override
  public ComplexResponse readProvidedEnergyOverLifetime() {
    return readSingleParameter("FIELD_ProvidedEnergyLifetime_Read", "ProvidedEnergyLifetime");
  }

  /**
   * Returns the whole service response, leaving callers to read the individual battery entries.
   */
  @Override
  public ComplexResponse readLastConnectedBatteriesList() {
    return executeDiagService("FIELD_LastConnectedBatteries_Read");
  }


  /**
   * Passes key slot 0 for every access level, unlike the per-level slots chosen in the ABS
   * implementation.
   */
  @Override
  public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
    return executeSecurityAccessVictor(level, 0);
  }

  /**
   * Answers REQUEST_OUT_OF_RANGE without sending any request, so callers always get a negative
   * response for this query.
   */
  @Override
  public ComplexResponse readIsSampleSoftware() {
    return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
  }

}
