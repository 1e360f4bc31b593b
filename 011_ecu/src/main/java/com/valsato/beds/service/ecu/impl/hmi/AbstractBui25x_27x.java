package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.impl.ComCtrl;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.NegativeResponse;
import com.valsato.ebike.common.configuration.Parameter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.measure.Measurable;
import javax.measure.Measure;
import javax.measure.quantity.Duration;
import javax.measure.unit.SI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds present date, trip time, max speed and UDAM reads for the BUI25x and BUI27x families.
 */
abstract class AbstractBui25x_27x extends AbstractBui {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractBui25x_27x.class);

    AbstractBui25x_27x(final BoschServerAPI boschServer, final String name, final ComCtrl.PROTOCOL protocol, final short txCanId, final short rxCanId, final short txFunctional) {
        super(boschServer, name, protocol, txCanId, rxCanId, txFunctional);
    }

    /**
     * Retrieves the present date of the HMI.
     *
     * @return ComplexResponse containing present date of the HMI
     */
    ComplexResponse readPresentDate() {
        return readDate("PresentDateTime_Read", "Year", "Month", "Day");
    }

    /**
     * Read actual Trip time
     *
     * @return Trip time
     */
    ComplexResponse readTripTime() {
        final ComplexResponse tripTime = readSingleParameter("TripTime_Read", "TripTime");
        if (tripTime.isPositive()) {
            // The trip time arrives in seconds. It is converted to milliseconds so it can be
            // formatted as hours and minutes.
            Measurable<Duration> duration = Measure.valueOf(Long.valueOf(tripTime.toString()), SI.SECOND);
            long millis = duration.longValue(SI.MILLI(SI.SECOND));

            // UTC keeps the local offset from shifting the duration. Hours are counted in full and
            // the seconds are dropped. For example, 5400 s gives "01:30" and 90000 s gives "25:00".
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat formatter;
            formatter = new SimpleDateFormat("mm");
            formatter.setTimeZone(tz);
            return new ComplexResponse(String.format(Locale.ENGLISH, "%02d:", millis / 3600000L) + formatter.format(new Date(millis)));
        }
        return tripTime;
    }

    /**
     * Read max speed
     *
     * @return Max speed
     */
    ComplexResponse readMaxSpeed() {
        final ComplexResponse maxSpeed = readSingleParameter("MaxSpeed_Read", "Speed");
        if (maxSpeed.isPositive()) {
            try {
                // Same English-locale parse as trip distance. Here a failure is reported as
                // PARAMETER_OUT_OF_RANGE rather than UNSPECIFIED.
                DecimalFormat nf = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
                Number parsedParam = nf.parse(maxSpeed.toString());
                return new ComplexResponse(parsedParam.toString());
            } catch (ParseException e) {
                LOGGER.error("Error customizing HMI max speed", e);
                return new ComplexResponse(NegativeResponse.PARAMETER_OUT_OF_RANGE);
            }
        }
        return maxSpeed;
    }

    /**
     * Read configured UDAMs
     *
     * @return configured UDAMs
     */
    ComplexResponse readUdams() {
        // The four UDAM services are read one after another, and each record is stored under its
        // service base name. A failed read yields an empty record instead of failing the call, so
        // the result always holds four parameters.
        String[] udams = {"UserDefinedAssistanceMode1", "UserDefinedAssistanceMode2", "UserDefinedAssistanceMode3", "UserDefinedAssistanceMode4"};
        // This array order sets the field order in each joined record: X2 to X5, then Y1 to Y4.
        String[] parameters = {"AssistanceFactorMapSpeedX2", "AssistanceFactorMapSpeedX3", "AssistanceFactorMapSpeedX4", "AssistanceFactorMapSpeedX5",
            "AssistanceFactorMapSpeedY1", "AssistanceFactorMapSpeedY2", "AssistanceFactorMapSpeedY3", "AssistanceFactorMapSpeedY4"};

        List<Parameter> parameter = new ArrayList<>();
        for (final String udam : udams) {
            final ComplexResponse response = executeDiagService(udam + "_Read");
            final String udamRecord = concatUdamResponse(response, parameters);
            parameter.add(new Parameter(udam, udamRecord));
        }
        return new ComplexResponse(parameter);
    }

    /**
     * Concat UDAM response parameters to a String containing parameter values separated by ';'.
     *
     * @param udamRecord       ComplexResponse with a positive response
     * @param parameters       String[] identifying the parameter names
     * @return udamRecord      String containing parameters separated by ';'
     */
    String concatUdamResponse(final ComplexResponse udamRecord, final String[] parameters) {
        // A null or negative response gives "". A missing parameter is logged and skipped, so
        // later fields move up one place. For example, with X3 missing the record starts
        // "x2;x4;x5;y1".
        StringBuilder result = null;
        if ((udamRecord != null) && (udamRecord.isPositive())) {
            StringBuilder builder = null;
            for (final String parameter : parameters) {
                try {
                    String record = udamRecord.getParameterByName(parameter).getValue();
                    if (builder == null) {
                        builder = new StringBuilder(record);
                    } else {
                        builder.append(";");
                        builder.append(record);
                    }
                } catch (ComplexResponse.DataAccessException ex) {
                    LOGGER.error("Error getting response parameter value from {}", udamRecord, ex);
                }
            }

            result = builder;
        }
        return (result == null) ? "" : result.toString();
    }
}
