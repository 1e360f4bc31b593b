/*
 * Routes diagnostic requests for one display unit to one of six device-specific implementations,
 * all created up front over the same server connection. configureInstance must be called first. It
 * sets configuredHmi, which serves requests that every variant supports, and configuredEcuType,
 * which the switch-based methods use to pick the concrete instance for requests that only some
 * variants answer. Until a supported type is configured, or after null or an unlisted type,
 * requests return a negative or not-executed placeholder instead of reaching a device; the
 * exceptions are readEcuState and the two tester-present task methods. The getters expose every
 * instance directly, whatever the configuration.
 */
package com.valsato.beds.service.ecu.impl.hmi;

import com.valsato.beds.service.ecu.api.Hmi;
import com.valsato.beds.service.ecu.data.DtcResponse;
import com.valsato.beds.service.ecu.data.Response;
import com.valsato.beds.service.ecu.impl.bms.BmsImpl;
import com.valsato.diagserver.bosch.api.BoschServerAPI;
import com.valsato.diagserver.bosch.reboot.EcuRebootServiceResponse;
import com.valsato.ebike.common.configuration.ComplexResponse;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.NegativeResponse;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HmiImpl implements Hmi {

    private static final Logger LOGGER = LoggerFactory.getLogger(BmsImpl.class);

    /**
     * One instance per device family; these references never change after construction, and
     * configuration only chooses among them.
     */
    private final Bui21xImpl hmi21x;
    private final Bui25xImpl hmi25x;
    private final Bui27xImpl hmi27x;
    private final Bui33xImpl hmi33x;
    private final Bui35xImpl hmi35x;
    private final Cui1xxImpl cui1xx;
    /**
     * Used by the null-checked delegating methods. It is null whenever configuredEcuType is NONE,
     * because configureInstance always sets both fields together.
     */
    private AbstractBui configuredHmi;
    /**
     * Starts as NONE, so switch-based methods take their default branch before any configuration.
     * BUI270 and BUI275 stay distinct here even though both map to hmi27x.
     */
    private Constants.EcuType configuredEcuType = Constants.EcuType.NONE;

    /**
     * Builds every variant eagerly with the shared server. Reconfiguring only swaps references, so
     * an instance keeps its own state when the configuration switches away from it and back.
     */
    public HmiImpl(BoschServerAPI boschServer) {
        hmi21x = new Bui21xImpl(boschServer);
        hmi25x = new Bui25xImpl(boschServer);
        hmi27x = new Bui27xImpl(boschServer);
        hmi33x = new Bui33xImpl(boschServer);
        hmi35x = new Bui35xImpl(boschServer);
        cui1xx = new Cui1xxImpl(boschServer);
    }

    public void configureInstance(Constants.EcuType hmiType) {
        LOGGER.info("Configure HMI instance to {}", hmiType);
        // Checked before the switch because switching on a null enum throws NullPointerException;
        // null resets to the unconfigured state.
        if (hmiType == null) {
            configuredHmi = null;
            configuredEcuType = Constants.EcuType.NONE;
        } else {
            switch (hmiType) {
                case BUI21X:
                    configuredHmi = hmi21x;
                    configuredEcuType = hmiType;
                    break;
                case BUI25X:
                    configuredHmi = hmi25x;
                    configuredEcuType = hmiType;
                    break;
                // Both 27x types share one instance. The exact type is still stored, so methods
                // that switch on it must list both labels, as they do below.
                case BUI270:
                case BUI275:
                    configuredHmi = hmi27x;
                    configuredEcuType = hmiType;
                    break;
                case BUI330:
                    configuredHmi = hmi33x;
                    configuredEcuType = hmiType;
                    break;
                case BUI350:
                    configuredHmi = hmi35x;
                    configuredEcuType = hmiType;
                    break;
                case COBI:
                    configuredHmi = cui1xx;
                    configuredEcuType = hmiType;
                    break;
                // Any other enum value, including NONE, clears the configuration, so later calls
                // get fallback responses rather than answers from the previously selected device.
                default:
                    configuredHmi = null;
                    configuredEcuType = Constants.EcuType.NONE;
            }
        }
    }

    /**
     * The getters return the fixed instances whether or not they are configured, letting callers
     * reach a variant's own methods directly.
     */
    @Override
    public Bui21xImpl getBui21x() {
        return hmi21x;
    }

    @Override
    public Bui25xImpl getBui25x() {
        return hmi25x;
    }

    @Override
    public Bui27xImpl getBui27x() {
        return hmi27x;
    }

    @Override
    public Bui33xImpl getBui33x() {
        return hmi33x;
    }

    /**
     * Returns the 35x instance, the same object that configuring BUI350 selects.
     */
    @Override
    public Bui35xImpl getBui350() {
        return hmi35x;
    }

    @Override
    public Cui1xxImpl getCui1xx() {
        return cui1xx;
    }

    /**
     * Methods in this style delegate to whichever instance configureInstance chose. With no
     * configuration they answer with an UNSPECIFIED negative response without contacting any
     * device.
     */
    @Override
    public ComplexResponse readBmsFblPingCounter() {
        return configuredHmi != null ? configuredHmi.readBmsFblPingCounter() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse writeBmsFblPingCounter(String value) {
        return configuredHmi != null ? configuredHmi.writeBmsFblPingCounter(value) : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    /**
     * The fallback here is SERVICE_NOT_EXECUTED rather than a negative response, because the
     * method returns the state enum itself.
     */
    @Override
    public SystemChargingState readSystemChargeState() {
        return configuredHmi != null ? configuredHmi.readSystemChargeState() : SystemChargingState.SERVICE_NOT_EXECUTED;
    }

    @Override
    public OnboardState readOnboardCondition() {
        return configuredHmi != null ? configuredHmi.readOnboardCondition() : OnboardState.SERVICE_NOT_EXECUTED;
    }

    @Override
    public ComplexResponse readTripDistance() {
        return configuredHmi != null ? configuredHmi.readTripDistance() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readComponentType() {
        return configuredHmi != null ? configuredHmi.readComponentType() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readHardwareVersion() {
        return configuredHmi != null ? configuredHmi.readHardwareVersion() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readHardwareVariant() {
        return configuredHmi != null ? configuredHmi.readHardwareVariant() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readSoftwareVersion() {
        return configuredHmi != null ? configuredHmi.readSoftwareVersion() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readSoftwareVariant() {
        return configuredHmi != null ? configuredHmi.readSoftwareVariant() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readSerialNumber() {
        return configuredHmi != null ? configuredHmi.readSerialNumber() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readProductCode() {
        return configuredHmi != null ? configuredHmi.readProductCode() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readPartNumber() {
        return configuredHmi != null ? configuredHmi.readPartNumber() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse readManufacturingDate() {
        return configuredHmi != null ? configuredHmi.readManufacturingDate() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    /**
     * Methods in this style switch on configuredEcuType and call the concrete field, so only the
     * listed variants are asked. Every other type, for example BUI330 here, gets UNSPECIFIED
     * without any device traffic.
     */
    @Override
    public ComplexResponse readPresentDate() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readPresentDate();
            case BUI270:
            case BUI275:
                return hmi27x.readPresentDate();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Combined date-time is read only from 330 and 350, while the separate date and time reads
     * cover 25X and the 27x pair. Callers have to pick the method that matches the configured
     * type.
     */
    @Override
    public ComplexResponse readPresentDateTime() {
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.readPresentDateTime();
            case BUI350:
                return hmi35x.readPresentDateTime();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readTripTime() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readTripTime();
            case BUI270:
            case BUI275:
                return hmi27x.readTripTime();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readMaxSpeed() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readMaxSpeed();
            case BUI270:
            case BUI275:
                return hmi27x.readMaxSpeed();
            case BUI330:
                return hmi33x.readMaxSpeed();
            case BUI350:
                return hmi35x.readMaxSpeed();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Unconfigured or unlisted types, COBI included, get a new empty map, so callers see no
     * buttons rather than an error response.
     */
    @Override
    public Map<String, ComplexResponse> readButtonStates() {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.readButtonStates();
            case BUI25X:
                return hmi25x.readButtonStates();
            case BUI270:
            case BUI275:
                return hmi27x.readButtonStates();
            case BUI330:
                return hmi33x.readButtonStates();
            case BUI350:
                return hmi35x.readButtonStates();
            default:
                return new HashMap<>();
        }
    }

    @Override
    public ComplexResponse readPurionBatteryState() {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.readPurionBatteryState();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * BUI270 and BUI275 are not listed for the distance unit, so they fall to UNSPECIFIED. The
     * write method below accepts the same four types.
     */
    @Override
    public ComplexResponse readDistanceUnit() {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.readDistanceUnit();
            case BUI25X:
                return hmi25x.readDistanceUnit();
            case BUI330:
                return hmi33x.readDistanceUnit();
            case BUI350:
                return hmi35x.readDistanceUnit();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse writeDistanceUnit(String value) {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.writeDistanceUnit(value);
            case BUI25X:
                return hmi25x.writeDistanceUnit(value);
            case BUI330:
                return hmi33x.writeDistanceUnit(value);
            case BUI350:
                return hmi35x.writeDistanceUnit(value);
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * The FBL reads reach only the listed variants, and the set differs per method. For example,
     * software version FBL also covers BUI25X and BUI350, while component type FBL covers only
     * BUI21X and COBI.
     */
    @Override
    public ComplexResponse readComponentTypeFbl() {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.readComponentTypeFbl();
            case COBI:
                return cui1xx.readComponentTypeFbl();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readSoftwareVersionFbl() {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.readSoftwareVersionFbl();
            case BUI25X:
                return hmi25x.readSoftwareVersionFbl();
            case BUI350:
                return hmi35x.readSoftwareVersionFbl();
            case COBI:
                return cui1xx.readSoftwareVersionFbl();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readHardwareVersionFbl() {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.readHardwareVersionFbl();
            case COBI:
                return cui1xx.readHardwareVersionFbl();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }


    @Override
    public ComplexResponse readSerialNumberFbl() {
        switch (configuredEcuType) {
            case BUI21X:
                return hmi21x.readSerialNumberFbl();
            case BUI25X:
                return hmi25x.readSerialNumberFbl();
            case COBI:
                return cui1xx.readSerialNumberFbl();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readPartNumberFbl() {
       switch (configuredEcuType) {
           case BUI21X:
               return hmi21x.readPartNumberFbl();
           case COBI:
               return cui1xx.readPartNumberFbl();
           default:
               return new ComplexResponse(NegativeResponse.UNSPECIFIED);
       }
    }

    @Override
    public ComplexResponse readPresentTime() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readPresentTime();
            case BUI270:
            case BUI275:
                return hmi27x.readPresentTime();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readClockDisplayFormat() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readClockDisplayFormat();
            case BUI330:
                return hmi33x.readClockDisplayFormat();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readLanguageSetting() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readLanguageSetting();
            case BUI330:
                return hmi33x.readLanguageSetting();
            case BUI350:
                return hmi35x.readLanguageSetting();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse writeLanguageSetting(String value) {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.writeLanguageSetting(value);
            case BUI330:
                return hmi33x.writeLanguageSetting(value);
            case BUI350:
                return hmi35x.writeLanguageSetting(value);
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * The fallback is SERVICE_NOT_EXECUTED because this returns the baudrate enum; only BUI25X is
     * ever queried, and the write below has the same restriction.
     */
    @Override
    public ConfiguredCanBaudrate readCanBaudrate() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readCanBaudrate();
            default:
                return ConfiguredCanBaudrate.SERVICE_NOT_EXECUTED;
        }
    }

    @Override
    public ComplexResponse writeCanBaudrate(ConfiguredCanBaudrate value) {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.writeCanBaudrate(value);
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readSoftwareVariantFbl() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.readSoftwareVariantFbl();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * BUI25X writes through its own no-argument method. The 330 and 350 variants are given new
     * Date(), the host's current instant at the moment of the call.
     */
    @Override
    public ComplexResponse writePresentDateAndTime() {
        switch (configuredEcuType) {
            case BUI25X:
                return hmi25x.writePresentDateAndTime();
            case BUI330:
                return hmi33x.writePresentDateAndTimeUtc(new Date());
            case BUI350:
                return hmi35x.writePresentDateAndTimeUtc(new Date());
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readSoftwareVersionFrontend() {
        switch (configuredEcuType) {
            case BUI270:
            case BUI275:
                return hmi27x.readSoftwareVersionFrontend();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readSoftwareVersionMapInstalled() {
        switch (configuredEcuType) {
            case BUI270:
            case BUI275:
                return hmi27x.readSoftwareVersionMapInstalled();
            case BUI350:
                return hmi35x.readSoftwareVersionMapInstalled();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readSoftwareVersionMapRequired() {
        switch (configuredEcuType) {
            case BUI270:
            case BUI275:
                return hmi27x.readSoftwareVersionMapRequired();
            case BUI350:
                return hmi35x.readSoftwareVersionMapRequired();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readBatteryChargeValue() {
        switch (configuredEcuType) {
            case BUI270:
            case BUI275:
                return hmi27x.readBatteryChargeValue();
            case BUI330:
                return hmi33x.readBatteryChargeValue();
            case BUI350:
                return hmi35x.readBatteryChargeValue();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readUdams() {
        switch (configuredEcuType) {
            case BUI270:
            case BUI275:
                return hmi27x.readUdams();
            case BUI350:
                return hmi35x.readUdams();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse startMassStorageMode() {
        // Mass storage, erase-and-format and flash progress are reachable only on 330 and 350;
        // isFlashProcessRunning relies on the same pair.
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.startMassStorageMode();
            case BUI350:
                return hmi35x.startMassStorageMode();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse startEraseAndFormatMemory() {
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.startEraseAndFormatMemory();
            case BUI350:
                return hmi35x.startEraseAndFormatMemory();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readFlashProgress() {
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.readFlashProgress();
            case BUI350:
                return hmi35x.readFlashProgress();
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public boolean isFlashProcessRunning() {
        // Returns true only if the progress read is positive and its Flash_status parameter equals
        // Running. Other types get a REQUEST_OUT_OF_RANGE response, which is not positive, so &&
        // stops before the parameter lookup and the result is false. For example, a positive
        // BUI350 reply with Flash_status Running yields true, and any other status yields false.
        ComplexResponse response;
        switch (configuredEcuType) {
            case BUI330:
                response = hmi33x.readFlashProgress();
                break;
            case BUI350:
                response = hmi35x.readFlashProgress();
                break;
            default:
                response = new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
                break;
        }
        try {
            return response.isPositive() && response.getParameterByName("Flash_status").getValue().equals("Running");
        } catch (ComplexResponse.DataAccessException ex) {
            // A failed parameter access is logged and treated as not running, so the exception
            // never reaches callers.
            LOGGER.error("Failed to access Flash-Status of connected Kiox in FBL", ex);
            return false;
        }
    }

    @Override
    public ComplexResponse sendTesterPresent() {
        return configuredHmi != null ? configuredHmi.sendTesterPresent() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse startExtendedSession() {
        switch (configuredEcuType) {
            // The extra software-version read happens only when this first session request comes
            // back negative; a positive response is returned unchanged.
            case BUI25X: {
                ComplexResponse response = hmi25x.startExtendedSession();
                // A rejected extended session is tolerated depending on the Intuvia firmware version
                return response.isPositive() ? response : isIntuviaFirmwareSupportingExtendedSession();
            }
        default:
                // Every other type uses the common delegation and returns UNSPECIFIED when nothing
                // is configured.
                return configuredHmi != null ? configuredHmi.startExtendedSession() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    /**
     * Reads the software version from hmi25x directly and returns a response built from a message
     * string, used by the caller as the accepted result, only when the major version is 4. A
     * negative read, an unreadable version or a major version such as 3 or 5 leads to the warning
     * and an UNSPECIFIED response. The warning is also logged when the version was read but was
     * not 4.
     */
    private ComplexResponse isIntuviaFirmwareSupportingExtendedSession() {
        final ComplexResponse response = hmi25x.readSoftwareVersion();
        try {
            if (response.isPositive()) {
                // Firmware with major version 4 rejects extended session, which is accepted
                if (response.getVersion().getMAJOR().intValue() == 4) {
                    return new ComplexResponse("Extended session rejection from Intuvia's ok");
                }
            }
        } catch (ComplexResponse.DataAccessException ex) {
            // A conversion error is logged together with the raw response, then falls through to
            // the UNSPECIFIED result below.
            LOGGER.error("Failed to interpret Intuvia response on software version request as version object '{}'", response, ex);
        }
        LOGGER.warn("Intuvia rejected extended session and gathering the firmware version's not possible as well.");
        return new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public EcuRebootServiceResponse startProgrammingSession(boolean waitForReconnect) {
        // When unconfigured, a default-constructed reboot response is returned instead of
        // attempting a reboot. waitForReconnect is passed through unchanged, as in the
        // default-session and hard-reset methods.
        return configuredHmi != null ? configuredHmi.startProgrammingSession(waitForReconnect) : new EcuRebootServiceResponse();
    }

    @Override
    public EcuRebootServiceResponse startDefaultSession(boolean waitForReconnect) {
        return configuredHmi != null ? configuredHmi.startDefaultSession(waitForReconnect) : new EcuRebootServiceResponse();
    }

    @Override
    public EcuRebootServiceResponse executeHardReset(boolean waitForReconnect) {
        return configuredHmi != null ? configuredHmi.executeHardReset(waitForReconnect) : new EcuRebootServiceResponse();
    }

    @Override
    public DtcResponse readErrorMemory() {
        // The fallback is a DtcResponse of type NONE with a null payload, so callers should check
        // the type before reading the DTC data.
        return configuredHmi != null ? configuredHmi.readErrorMemory() : new DtcResponse(Response.Type.NONE, null);
    }

    @Override
    public ComplexResponse clearErrorMemory() {
        return configuredHmi != null ? configuredHmi.clearErrorMemory() : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public ComplexResponse configureDtcSetting(boolean on) {
        return configuredHmi != null ? configuredHmi.configureDtcSetting(on) : new ComplexResponse(NegativeResponse.UNSPECIFIED);
    }

    @Override
    public Constants.EcuMode readEcuState() {
        // Always throws, whatever type is configured, so callers have to obtain the mode another
        // way.
        throw new UnsupportedOperationException("HMI EcuState is known via the USB-PID");
    }

    @Override
    public ComplexResponse executeSecurityAccess(Constants.AccessLevel level) {
        // Security access is attempted only on 330 and 350; every other type gets UNSPECIFIED.
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.executeSecurityAccess(level);
            case BUI350:
                return hmi35x.executeSecurityAccess(level);
            default:
                return new ComplexResponse(NegativeResponse.UNSPECIFIED);
        }
    }

    @Override
    public ComplexResponse readIsSampleSoftware() {
        // Unlike most switch methods, unsupported types here get REQUEST_OUT_OF_RANGE rather than
        // UNSPECIFIED, as they do in the two programming methods that follow. Callers that branch
        // on the negative code will see this difference.
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.readIsSampleSoftware();
            case BUI350:
                return hmi35x.readIsSampleSoftware();
            default:
                return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
        }
    }

    @Override
    public ComplexResponse prepareProgramming() {
        // COBI joins 330 and 350 for programming preparation and for the precondition check below.
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.prepareProgramming();
            case BUI350:
                return hmi35x.prepareProgramming();
            case COBI:
                return cui1xx.prepareProgramming();
            default:
                return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
        }
    }

    @Override
    public ComplexResponse checkProgrammingPreconditions() {
        switch (configuredEcuType) {
            case BUI330:
                return hmi33x.checkProgrammingPreconditions();
            case BUI350:
                return hmi35x.checkProgrammingPreconditions();
            case COBI:
                return cui1xx.checkProgrammingPreconditions();
            default:
                return new ComplexResponse(NegativeResponse.REQUEST_OUT_OF_RANGE);
        }
    }

    @Override
    public void stopAndSuspendFunctionalTesterPresentTask() {
        // Requires a prior configureInstance call with a supported type, because configuredHmi is
        // called here directly without the fallback the other methods use.
        configuredHmi.stopAndSuspendFunctionalTesterPresentTask();
    }

    @Override
    public void resumeFunctionalTesterPresentTask() {
        // Has the same precondition as the stop call; pairing resume with stopAndSuspend is left
        // to the caller.
        configuredHmi.resumeFunctionalTesterPresentTask();
    }
}
