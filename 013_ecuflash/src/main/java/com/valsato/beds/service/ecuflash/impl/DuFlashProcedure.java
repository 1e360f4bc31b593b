/*
 * Gives drive-unit flash procedures two shared steps. The first is a pre-flash check that the
 * connected unit still matches the container; it applies only to BDU Victor units. The second is
 * writing the application parameter block. The check opens an extended session, reads product line
 * and component type by a path chosen by the unit's mode, and compares them with the container's
 * product line, reporting failures through fireFlashError. Parameter programming loads the block
 * from the container, verifies its signature, decrypts it first when required, and then writes it
 * through the diag server.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.beds.service.ecu.api.Du;
import com.valsato.beds.service.flashcontainer.exception.FlashDataNotAvailableException;
import com.valsato.beds.service.flashcontainer.utils.BoschContainerDataElementWrapper;
import com.valsato.beds.service.flashcontainer.utils.SignatureHelper;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoConstants;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoHelper;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.configuration.EcuIdentification;
import com.valsato.ebike.common.configuration.ProductLine;
import com.valsato.ebike.common.util.BoschHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base abstract class for DU1 and DU2 flash procedures.<br>
 * <br>
 * Implements common functionality required by all DU flash procedures.
 */
public abstract class DuFlashProcedure extends BaseFlashProcedure {

	/** Logging */
	private static final Logger LOGGER = LoggerFactory.getLogger(DuFlashProcedure.class);
	
	/** Access to DU functions. */
	private final Du du;
	
	/**
	 * NONE means not yet read, or the read failed. readIdentification overwrites this field on
	 * every check.
	 */
	private ProductLine ecuProductLine = ProductLine.NONE;
	
	private ComponentType ecuComponentType = ComponentType.NONE;
	
	/**
	 * The ECU name passed to the base class is the ODX name of the identified component type.
	 */
	public DuFlashProcedure(Du du,
							EcuIdentification ecuIdentification, 
							ContainerConfiguration containerConfig) {
		super(ecuIdentification.getComponentType().getOdxEcuName(),
			  ecuIdentification,
			  FlashProgressType.DU,
			  containerConfig);
		this.du = du;
	}

	@Override
	boolean doesConnectedEcuMatchBackUppedIdentificationData() {
	    // we are checking only bdu VIC
	    if (ecuIdentification.getComponentType().isBDUVictor()) {
	        LOGGER.debug(
	            "Gather parameters from currently connected DU and compare them with given ECU identification data, to ensure ECU hasn't been exchanged since flash procedure start.");
	        return checkIdentification();
	    }
	    return true;
	}
	
	/**
	 * Passes when a product line was read and equals the container's. When no product line was
	 * read, it falls back to comparing the component generation. Example: product line NONE with a
	 * BDU2xx unit and a Gen2 container passes. When both values are NONE it reports a
	 * read-identification error; any other mismatch is reported as a product-line error.
	 */
	private boolean checkIdentification() {
        du.startExtendedSession();
        readIdentification();
        if (((ecuProductLine != ProductLine.NONE) && checkProductLine())
         || ((ecuProductLine == ProductLine.NONE) && checkComponentType())) {
            LOGGER.info("Product line check for drive unit was successful");
        } else {
            if ((ecuProductLine == ProductLine.NONE) && (ecuComponentType == ComponentType.NONE)) {
                LOGGER.info("Reading drive unit identification data failed");
                fireFlashError(FlashErrorType.PRE_CHECK_ERROR_READ_IDENTIFICATION);
            } else {
                LOGGER.info("Product line check for drive unit was not successful");
                fireFlashError(FlashErrorType.PRE_CHECK_ERROR_PRODUCT_LINE);
            }
            return false;
        }
        return true;
    }

    private boolean checkProductLine() {
        return (ecuProductLine == containerConfig.getProductLine());
    }

    private boolean checkComponentType() {
        return (ecuComponentType.isBDU1xx() && containerConfig.getProductLine().isGen1())
            || (ecuComponentType.isBDU2xx() && containerConfig.getProductLine().isGen2())
            || (ecuComponentType.isBDU3xx() && containerConfig.getProductLine().isGen3())
            || (ecuComponentType.isBDU4xx() && containerConfig.getProductLine().isGen4());
    }

    private void readIdentification() {
        // The Classic subclass skips reading and uses fixed values, so the check becomes
        // CLASSIC_PLUS against the container's product line.
        if (this instanceof ClassicDuFlashProcedure) {
            ecuProductLine = ProductLine.CLASSIC_PLUS;
            ecuComponentType = ComponentType.COMP_BDU100;
        } else {
        // Any mode other than APP or FBL clears both values, which leads to the
        // read-identification error.
        Constants.EcuMode mode = du.readEcuState();
            switch (mode) {
            case APP:
                readIdentificationFromApp();
                break;
            case FBL:
                readIdentificationFromFbl();
                break;
            default:
                clearIdentification();
                break;
            }
        }
    }

    private void clearIdentification() {
        ecuProductLine = ProductLine.NONE;
        ecuComponentType = ComponentType.NONE;
    }
	
    private void readIdentificationFromApp() {
        ecuProductLine = ProductLine.fromOdxName(du.readProductLine().toString());
    	ecuComponentType = ComponentType.parse(du.readComponentType().toString());
    }
    
    /**
     * Before reading the bootloader identifiers, the steps run in order: DTC setting off,
     * programming preconditions, programming session, and level-0 security access. The session
     * then returns to default. The results of these steps are not checked here.
     */
    private void readIdentificationFromFbl() {
    	du.configureDtcSetting(false);
    	du.checkProgrammingPreconditions();
    	du.startProgrammingSession(false);
    	du.executeSecurityAccess(Constants.AccessLevel.LEVEL_0);
    	ecuProductLine = ProductLine.fromOdxName(du.readProductLineFbl().toString());
    	ecuComponentType = ComponentType.parse(du.readComponentTypeFbl().toString());
    	du.startDefaultSession(false);
    }
    
    protected abstract boolean writeApplicationParameters();

    /**
     * On container failure it returns ["NEGATIVE", "FLASH DATA CORRUPT"]. When a signature fails,
     * it returns the checker's list. Otherwise it returns the result of flashWriteData. The hex
     * CRC32 is passed to the write unchanged.
     */
    protected List<String> programApplicationParameter() {
        byte[] paramFlashData = null;
        byte[] paramChecksum = null;
        byte[] decodedParamFlashData = null;
        List<String> result = new ArrayList<>();
        final SignatureHelper sigChecker = new SignatureHelper();
        BoschContainerDataElementWrapper data = null;
        try {
            data = cffController.getBoschContainerCommonInterface()
                    .getDuAppParamData(containerConfig.getConfiguredParId());
        } catch (FlashDataNotAvailableException ex) {
            LOGGER.error("Could not extract data from container", ex);
            result.add("NEGATIVE");
            result.add("FLASH DATA CORRUPT");
            return result;
        }
        paramChecksum = BoschHelper.hexStringToByteArray(data.getCrc32());
        // The data file sits inside the container's zip path under the element's content name.
        final String flashDataPath = cffController.getZipPath() + File.separator + data.getDataContent();
        paramFlashData = BoschHelper.readBinaryData(flashDataPath);
        // When the key id is exactly "Uniform", the signature is checked on the decrypted bytes,
        // and those decrypted bytes are what gets written.
        if ("Uniform".compareTo(data.getKeyId()) == 0) {
            decodedParamFlashData = CryptoHelper.decrypt(paramFlashData, data.getKeyIv(), null, CryptoInfo.getSkey(),
                    CryptoConstants.getcInstance5());
            result = sigChecker.checkSignature(decodedParamFlashData, data.getSignatureId(), data.getSignatureSalt(),
                    data.getSignatureValue());
            if (result.contains("NEGATIVE")) {
                return result;
            }
            paramFlashData = decodedParamFlashData;
        } else {
            result = sigChecker.checkSignature(paramFlashData, data.getSignatureId(), data.getSignatureSalt(),
                    data.getSignatureValue());
            if (result.contains("NEGATIVE")) {
                return result;
            }
        }
        return diagServer.flashWriteData(ecuName, paramFlashData, paramChecksum);
    }
}
