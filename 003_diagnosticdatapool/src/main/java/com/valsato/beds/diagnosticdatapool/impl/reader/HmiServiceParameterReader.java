/*
 * Reads diagnostic values from the display unit and returns each one in a map keyed by the service
 * parameter it answers. The constructor points the inherited ecu and ecuIdentification fields at
 * the display's communication channel and identification. Dispatch casts the requested parameter
 * to HmiServiceParameter and routes it to a reader. A reader either queries the device live
 * through ecu or returns a value already held in the identification object. Present date and time
 * on BUI33x/BUI35x types come from one combined read that fills two map entries; any constant
 * without a case throws ServiceNotImplementedException.
 */
package com.valsato.beds.diagnosticdatapool.impl.reader;

import com.valsato.beds.diagnosticdatapool.api.exception.ServiceNotImplementedException;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.HmiServiceParameter;
import com.valsato.beds.diagnosticdatapool.api.serviceparameter.ServiceParameter;
import com.valsato.beds.service.communication.api.CommunicationManager;
import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.ebike.common.configuration.BikeIdentification;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.HmiIdentification;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiServiceParameterReader extends EcuServiceParameterReader{

    private static final Logger LOGGER = LoggerFactory.getLogger(HmiServiceParameterReader.class);

    /**
     * Replaces the inherited ecu and ecuIdentification fields with the display-specific ones.
     * Every later cast to Hmi or HmiIdentification in this class depends on these two assignments.
     */
    public HmiServiceParameterReader(CommunicationManager communicationManager, BikeIdentification bikeIdentification) {
        super(communicationManager, bikeIdentification);
        this.ecu = communicationManager.getHmiCom();
        this.ecuIdentification = bikeIdentification.getHmiIdentification();
    }
    
	@Override
	public Map<ServiceParameter, ComplexResponse> readServiceParameter(ServiceParameter sp) {
		// Delegates straight to dispatch, so this method follows the same rules: a parameter of
		// another enum type fails at the cast, and null fails at the switch.
		return mappingParameterToMethod(sp);
	}

	@Override
	public DtcResponse readDtcs() {
		return getEcuDtcs();
	}

	@Override
	protected Map<ServiceParameter, ComplexResponse> mappingParameterToMethod(ServiceParameter sp){
    	// The cast throws ClassCastException for any ServiceParameter that is not an
    	// HmiServiceParameter. Switching on a null enum reference throws NullPointerException
    	// before any case runs.
    	switch ((HmiServiceParameter)sp) {
    		case MANUFACTURING_DATE: return readManufacturingDate(sp);
    		case PART_NUMBER: return readPartNumber(sp);
    		case PRODUCT_CODE: return readProductCode(sp);
    		case COMPONENT_TYPE: return readComponentType(sp);
    		case SERIAL_NUMBER: return readSerialNumber(sp);
    		case HW_VERSION: return readHardwareVersion(sp);
    		case SW_VERSION: return readSoftwareVersion(sp);
    		case SW_VERSION_FRONTEND: return readSoftwareVersionFrontend(sp);
    		case MAP_VERSION_REQUIRED: return readMapVersionRequired(sp);
            case COMPONENT: return readComponent(sp);
    		case BATTERY_STATE: return readBatteryState(sp);
            case TRIP_DISTANCE: return readTripDistance(sp);
            
            case PRESENT_TIME:
            	// BUI33x and BUI35x displays answer date and time in one request, so asking for
            	// either gives a map with both PRESENT_DATE and PRESENT_TIME. Callers must not
            	// assume the map holds only the requested key. Other component types read just the
            	// one requested value.
            	if(ecuIdentification.getComponentType().isBUI33x() || ecuIdentification.getComponentType().isBUI35x()) {
                	return readPresentDateTime();
            	} else {
            		return readPresentTime(sp);
            	}
            	
            case PRESENT_DATE:
            	if(ecuIdentification.getComponentType().isBUI33x() || ecuIdentification.getComponentType().isBUI35x()) {
                	return readPresentDateTime();
            	} else {
            		return readPresentDate(sp);
            	}
				
            case CLOCK_FORMAT: return readClockDisplayFormat(sp);
            case TRIP_TIME: return readTripTime(sp);
            case MAX_SPEED: return readMaxSpeed(sp);
            case BATTERY_CHARGE_VALUE: return readBatteryChargeValue(sp);
            case UDAM_DATA: return readUdamsData(sp);
            case DISTANCE_UNIT: return readDistanceUnit(sp);
            case LANGUAGE: return readLanguage(sp);
    		default: throw new ServiceNotImplementedException(sp);
    	}
    }

	private Map<ServiceParameter, ComplexResponse> readMapVersionRequired(ServiceParameter sp) {
	    // Taken from the identification data already held, so no device request is sent here,
	    // unlike the Hmi-based readers below.
	    return Collections.singletonMap(sp, ((HmiIdentification) ecuIdentification).getMapVersionRequiredResponse());
	}

	private Map<ServiceParameter, ComplexResponse> readSoftwareVersionFrontend(ServiceParameter sp) {
	    return Collections.singletonMap(sp, ((HmiIdentification) ecuIdentification).getFrontendSwVersionResponse());
	}
	private Map<ServiceParameter, ComplexResponse> readBatteryState(ServiceParameter sp) {
	    // Each of these readers sends a live request to the display and wraps the response in a
	    // one-entry map keyed by the requested parameter.
	    return Collections.singletonMap(sp, ((Hmi) ecu).readPurionBatteryState());
	}
	private Map<ServiceParameter, ComplexResponse> readTripDistance(ServiceParameter sp) {
	    return Collections.singletonMap(sp, ((Hmi) ecu).readTripDistance());
	}
	
	private Map<ServiceParameter, ComplexResponse> readPresentTime(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readPresentTime());
	}
	private Map<ServiceParameter, ComplexResponse> readPresentDate(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readPresentDate());
	}
	private Map<ServiceParameter, ComplexResponse> readPresentDateTime(){
    	// The keys are fixed constants rather than the caller's parameter, which is why this
    	// method takes no argument. A HashMap is used because the result holds two entries.
    	ComplexResponse expectedResponse = ((Hmi) ecu).readPresentDateTime();
    	Map<ServiceParameter, ComplexResponse> responseMap = new HashMap<>();
    	responseMap.put(HmiServiceParameter.PRESENT_DATE, processPresentDate(expectedResponse));
    	responseMap.put(HmiServiceParameter.PRESENT_TIME, processPresentTime(expectedResponse));
    	return responseMap;
	}
	
	private Map<ServiceParameter, ComplexResponse> readClockDisplayFormat(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readClockDisplayFormat());
	}
	private Map<ServiceParameter, ComplexResponse> readTripTime(ServiceParameter sp) {
	    return Collections.singletonMap(sp, ((Hmi) ecu).readTripTime());
	}

	private Map<ServiceParameter, ComplexResponse> readMaxSpeed(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readMaxSpeed());
	}
	private Map<ServiceParameter, ComplexResponse> readBatteryChargeValue(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readBatteryChargeValue());
	}
	private Map<ServiceParameter, ComplexResponse> readUdamsData(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readUdams());
	}
	
	private Map<ServiceParameter, ComplexResponse> readDistanceUnit(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readDistanceUnit());
	}
	private Map<ServiceParameter, ComplexResponse> readLanguage(ServiceParameter sp){
		return Collections.singletonMap(sp, ((Hmi) ecu).readLanguageSetting());
	}

    private ComplexResponse processPresentTime(ComplexResponse value) {
        // A non-positive response is passed through unchanged so that the caller still sees the
        // failure.
        if(!value.isPositive()) {
            return value;
        }
        try {
            // Uses the default time zone when splitting the date. Hour 9 and minute 3 format as
            // "09:03", and hour 14 with minute 5 as "14:05".
            Calendar c = new GregorianCalendar();
            c.setTime(value.getDate());
            return new ComplexResponse(
                String.format("%02d:%02d", 
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE)));
        } catch (ComplexResponse.DataAccessException ex) {
            // Logs the failure to read a date from the response and falls back to the unformatted
            // original response.
            LOGGER.error("Error processing kiox present time", ex);
            return value;
        }
    }

    private ComplexResponse processPresentDate(ComplexResponse value) {
        // As with the time, a non-positive response is returned as is, with no formatting
        // attempted.
        if(!value.isPositive()) {
            return value;
        }
        try {
            Calendar c = new GregorianCalendar();
            c.setTime(value.getDate());
            // Calendar.MONTH counts from zero, hence the +1. March (2) becomes "03", and day 7 is
            // padded to "07" in the year-month-day string.
            return new ComplexResponse(
                String.format("%04d-%02d-%02d",
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1,
                    c.get(Calendar.DAY_OF_MONTH)
                )
            );
        } catch (ComplexResponse.DataAccessException ex) {
            // Logs the failure and returns the raw response, matching the fallback used for the
            // time.
            LOGGER.error("Error processing kiox present date", ex);
            return value;
        }
    }

}
