/*
 * Reduces a positive speed event counter response to three totals: slip events summed over eleven
 * WSC parameters, lift events summed over eleven RLC parameters, and the sum of both. The
 * constructor builds both name lists once, and interpreteResponse then reads every listed
 * parameter through countSpeedEvents. Responses that are not positive pass through unchanged.
 */
package com.valsato.beds.service.ecu.impl;

import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AbsEventCounterSpeedReadDelegator {
 private static final Logger LOGGER = LoggerFactory.getLogger(AbsEventCounterSpeedReadDelegator.class);

 private final ArrayList<String> wscParameters = new ArrayList<>();
 private final ArrayList<String> rlcParameters = new ArrayList<>();

 private static final String SLIP_PARAMETER_PREFIX  = "WSC_events_within_speed_range_";
 private static final String LIFT_PARAMETER_PREFIX  = "RLC_events_within_speed_range_";
 private static final String ADDITIONAL_SLIP_PARAMETER  = "WSC_events_with_speed_60_kph";
 private static final String ADDITIONAL_LIFT_PARAMETER  = "RLC_events_with_speed_60_kph";

 /**
  * Each list gets the 60 kph name first, then the prefix joined with each of the ten range
  * suffixes, e.g. WSC_events_within_speed_range_0_6_kph, giving eleven names per list.
  */
 public AbsEventCounterSpeedReadDelegator() {
   final ArrayList<String> parameterSuffixes = new ArrayList<>();
   parameterSuffixes.add("0_6_kph");
   parameterSuffixes.add("6_11_kph");
   parameterSuffixes.add("11_16_kph");
   parameterSuffixes.add("16_21_kph");
   parameterSuffixes.add("21_26_kph");
   parameterSuffixes.add("26_31_kph");
   parameterSuffixes.add("31_36_kph");
   parameterSuffixes.add("36_41_kph");
   parameterSuffixes.add("41_46_kph");
   parameterSuffixes.add("46_60_kph");

   wscParameters.add(ADDITIONAL_SLIP_PARAMETER);
   parameterSuffixes.forEach((paramSuffix) -> wscParameters.add(SLIP_PARAMETER_PREFIX + paramSuffix));

   rlcParameters.add(ADDITIONAL_LIFT_PARAMETER);
   parameterSuffixes.forEach((paramSuffix) -> rlcParameters.add(LIFT_PARAMETER_PREFIX + paramSuffix));
 }

 /**
  * Example: if two WSC parameters hold 2 and 3, all other WSC parameters hold 0, and the RLC
  * parameters sum to 4, the result is SlipEvents 5, LiftEvents 4 and BreakEvents 9. A listed
  * parameter missing from the response turns the whole result into PARAMETER_OUT_OF_RANGE.
  */
 final ComplexResponse interpreteResponse(ComplexResponse ecuResponse) {
   final ArrayList<Parameter> parameterList = new ArrayList<>();
   if (ecuResponse.isPositive()) {
     try {
       final long slipCounter = countSpeedEvents(ecuResponse, wscParameters);
       final long liftCounter = countSpeedEvents(ecuResponse, rlcParameters);

       parameterList.add(new Parameter("SlipEvents",String.format("%d", slipCounter)));
       parameterList.add(new Parameter("LiftEvents",String.format("%d", liftCounter)));
       parameterList.add(new Parameter("BreakEvents",String.format("%d",slipCounter  + liftCounter)));
       return new ComplexResponse(parameterList);
     } catch (ComplexResponse.DataAccessException ex) {
       LOGGER.error("Error getting an response parameter value from response: {}, Error: {}", ecuResponse, ex);
       return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
     }
   }
   return ecuResponse;
 }

 private long countSpeedEvents(ComplexResponse response, List<String> parameterList) throws ComplexResponse.DataAccessException {
   long counter = 0;
   for (String parameter : parameterList) {
     Parameter param = response.getParameterByName(parameter);
     final String value = StringUtils.trim(param.getValue());
     // Values that are not plain digits after trimming, such as ones with a minus sign or a
     // decimal point, are skipped and add nothing to the count.
     if (StringUtils.isNumeric(value)) {
       counter += Long.parseLong(value);
     }
   }

   return counter;
 }
}
