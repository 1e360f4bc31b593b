package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.api.BoschContainerCommon;
import com.valsato.beds.service.flashcontainer.api.BoschContainerController;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen2;
import com.valsato.beds.service.flashcontainer.api.BoschContainerGen3;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Data;
import com.valsato.beds.service.flashcontainer.cff3.DataType;
import com.valsato.beds.service.flashcontainer.exception.FlashDataNotAvailableException;
import com.valsato.beds.service.flashcontainer.utils.BoschContainerDataElementWrapper;
import com.valsato.beds.service.flashcontainer.utils.IntelHexReader;
import com.valsato.beds.service.flashcontainer.utils.SignatureHelper;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoConstants;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoHelper;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.ebike.common.configuration.ComponentType;
import com.valsato.ebike.common.configuration.Constants;
import com.valsato.ebike.common.util.BoschConstants;
import com.valsato.ebike.common.util.BoschHelper;
import com.valsato.ebike.common.util.FileIOUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.crypto.NoSuchPaddingException;

import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Routes every container query to the CFF2 or the CFF3 interface, depending on which format the
 * controller reports as loaded. Single-value getters check CFF2 first, so CFF2 wins if both are
 * loaded. The data-element getters run both branches into one wrapper, so CFF3 values overwrite
 * CFF2 values when both are loaded.
 */
public class BoschContainerCommonImpl implements BoschContainerCommon {
   private static final Logger LOGGER = LoggerFactory.getLogger(BoschContainerCommonImpl.class);
   private final BoschContainerController containerController;
   private final BoschContainerGen2 cff2Interface;
   private final BoschContainerGen3 cff3Interface;
   private static final String GIVEN_CONTENT_FORMAT_IS_NOT_TAR = "Given content format is not 'tar'";
   private static final String CANNOT_UNTAR_FILE = "Cannot untar file";
   private static final String SIGNATURE_CHECK_FAILED = "Signature check failed";
   private static final String DECRYPT_ERROR = "Decrypt error";
   private static final String FILE_ERROR = "File error";
   private static final String FLASH_DATA_CORRUPT = "FLASH DATA CORRUPT";
   public static final String HEX_FORMAT = "hex";
   public static final String BIN_FORMAT = "bin";
   public static final String UNIFORM = "Uniform";

   /**
    * Both format interfaces are fetched once here, so a controller that swaps its interfaces later
    * is not seen by this instance.
    */
   public BoschContainerCommonImpl(BoschContainerController containerController) {
      this.containerController = containerController;
      this.cff2Interface = containerController.getCff2Interface();
      this.cff3Interface = containerController.getCff3Interface();
   }

   /**
    * Returns null when neither format is loaded. Other getters fall back to "", an empty list or
    * false instead, so callers must check per method.
    */
   @Override
   public Map<String, String> getAllBuiVersions(String parId) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getAllBuiVersions() : (this.containerController.isCff3Loaded() ? this.cff3Interface.getAllBuiVersions(parId) : null);
   }

   @Override
   public String getSwVersion(BoschConstants.SwType swType, ComponentType componentType) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getSwVersionCff2(swType, componentType) : (this.containerController.isCff3Loaded() ? this.cff3Interface.getSwVersionCff3(swType, componentType) : null);
   }

   /**
    * Only the CFF3 lookup requires a non-blank parId. A blank parId yields null under CFF3 but is
    * still passed through under CFF2.
    */
   @Override
   public String getParameterVersion(String parId) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getParameterSwVersionCff2(parId) : (this.containerController.isCff3Loaded() && StringUtils.isNotBlank(parId) ? this.cff3Interface.getParameterSwVersionCff3(parId) : null);
   }

   @Override
   public String getRequiredVciVersion() {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getRequiredCff2VciVersion() : (this.containerController.isCff3Loaded() ? this.cff3Interface.getRequiredCff3VciVersion() : null);
   }

   @Override
   public String getSwVersion(ComponentType componentType) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getSwVersionCff2(componentType) : (this.containerController.isCff3Loaded() ? this.cff3Interface.getSwVersionCff3(componentType) : "");
   }

   /**
    * Throws FlashDataNotAvailableException when the loaded format has no element for parId. If no
    * format is loaded, it returns an empty wrapper without throwing.
    */
   @Override
   public BoschContainerDataElementWrapper getDuAppParamData(String parId) throws FlashDataNotAvailableException {
      BoschContainerDataElementWrapper boschContainerFlashData = new BoschContainerDataElementWrapper();
      if (this.containerController.isCff2Loaded()) {
         this.extractCff2Data(this.cff2Interface.getCff2DuAppParamData(parId), boschContainerFlashData);
      }

      if (this.containerController.isCff3Loaded()) {
         this.extractCff3Data(this.cff3Interface.getDuAppParamDataCff3(parId), boschContainerFlashData);
      }

      return boschContainerFlashData;
   }

   @Override
   public BoschContainerDataElementWrapper getDataElement(BoschConstants.SwType swType, ComponentType componentType) throws FlashDataNotAvailableException {
      BoschContainerDataElementWrapper boschContainerFlashData = new BoschContainerDataElementWrapper();
      if (this.containerController.isCff2Loaded()) {
         this.extractCff2Data(this.cff2Interface.getFlashDataCff2(swType, componentType), boschContainerFlashData);
      }

      if (this.containerController.isCff3Loaded()) {
         this.extractCff3Data(this.cff3Interface.getFlashDataCff3(swType, componentType), boschContainerFlashData);
      }

      return boschContainerFlashData;
   }

   @Override
   public BoschContainerDataElementWrapper getParameterDataCff(String parType, String parVariant, String parId) throws FlashDataNotAvailableException {
      BoschContainerDataElementWrapper boschContainerFlashData = new BoschContainerDataElementWrapper();
      if (this.containerController.isCff2Loaded()) {
         this.extractCff2Data(this.cff2Interface.getParameterDataCff2(parType, parVariant, parId), boschContainerFlashData);
      }

      if (this.containerController.isCff3Loaded()) {
         this.extractCff3Data(this.cff3Interface.getParameterDataCff3(parType, parVariant, parId), boschContainerFlashData);
      }

      return boschContainerFlashData;
   }

   /**
    * Builds the application image and, for drive units, BMS and BCS, the SWIL driver image. Any
    * read or signature failure is reported through the result list ("NEGATIVE" plus a reason)
    * rather than an exception.
    */
   @Override
   public FlashData getBoschContainerFlashData(ComponentType componentType, BoschContainerDataElementWrapper boschContainerFlashData) {
      FlashData flashData = new FlashData();
      flashData.setAppDataContentFormat(boschContainerFlashData.getContentFormat());

      // This must run first: it fills appHexData, which the block-size fallback below reads, and
      // it sets the result list checked here.
      try {
         if (this.checkFlashFileEncryption(flashData, boschContainerFlashData).getResult().contains("NEGATIVE")) {
            return flashData;
         }
      } catch (IOException ex) {
         flashData.getResult().add("NEGATIVE");
         flashData.getResult().add("FLASH DATA CORRUPT");
         LOGGER.error("Hex file read error", ex);
         return flashData;
      }

      if ("hex".equals(boschContainerFlashData.getContentFormat())) {
         // Strips "0x", commas and spaces, so "0x12, 0xAB" becomes "12AB", giving the bytes 0x12
         // and 0xAB. A blank value leaves the checksum unset.
         String fblSignatureValue = boschContainerFlashData.getFblSignatureValue().replaceAll("0x", "").replaceAll(",", "").replaceAll(" ", "");
         if (!StringUtils.isBlank(fblSignatureValue)) {
            flashData.setAppChecksum(BoschHelper.hexStringToByteArray(fblSignatureValue));
         }

         flashData.setIsAppEncrypted(boschContainerFlashData.isFblEncryption());
         // Explicit FBL block sizes are read only for encrypted data. Unencrypted data always
         // falls through to the derived sizes below.
         if (flashData.isIsAppEncrypted()) {
            flashData.setAppBlockSizes(IntelHexReader.readBlockSizes(boschContainerFlashData.getFblBlockSize()));
         }

         // Derives one size per block from the byte arrays at index 1 of appHexData. For example,
         // blocks of 256 and 128 bytes give [256, 128].
         if (flashData.getAppBlockSizes() == null || flashData.getAppBlockSizes().isEmpty()) {
            flashData.setAppBlockSizes(new ArrayList<>());
            ((List)flashData.getAppHexData().get(1)).forEach((Consumer<byte[]>) (hexBlock) -> {
               flashData.getAppBlockSizes().add(hexBlock.length);
            });
         }
      } else if ("bin".equals(boschContainerFlashData.getContentFormat())) {
         flashData.setAppChecksum(BoschHelper.hexStringToByteArray(boschContainerFlashData.getCrc32()));
      }

      // This reuses boschContainerFlashData and overwrites it with the SWIL driver element, so the
      // caller's wrapper no longer describes the application afterwards.
      try {
         return this.calculateSwilDriver(componentType, flashData, boschContainerFlashData);
      } catch (IOException ex) {
         flashData.getResult().add("NEGATIVE");
         flashData.getResult().add("FLASH DATA CORRUPT");
         LOGGER.error("Hex file read error", ex);
         return flashData;
      }
   }

   @Override
   public String getBatSwVersionNotConnected() {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getBatSwVersionNotConnected() : (this.containerController.isCff3Loaded() ? this.cff3Interface.getBatSwVersionNotConnected() : "");
   }

   @Override
   public List<OemParamDto> getOemParameter(ComponentType componentType) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getOemParameterCff2(componentType) : (this.containerController.isCff3Loaded() ? this.cff3Interface.getOemParameterCff3(componentType) : new ArrayList<>());
   }

   @Override
   public String getSwVersionConnectedDu(ComponentType du, Constants.SystemType sysType, String parId) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getSwVersionConnectedDuCff2(du, sysType, parId) : (this.containerController.isCff3Loaded() ? this.cff3Interface.getSwVersionConnectedDuCff3(du, sysType, parId) : "");
   }

   @Override
   public String getSwVersionConnectedHmi(ComponentType hmiComponentType) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getSwVersionConnectedHmiCff2(hmiComponentType) : (this.containerController.isCff3Loaded() ? this.cff3Interface.getSwVersionConnectedHmiCff3(hmiComponentType) : "");
   }

   @Override
   public boolean isSplashScreenPresent(ComponentType componentType, String parId) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.isSplashScreenPresentCff2(componentType, parId) : (this.containerController.isCff3Loaded() ? this.cff3Interface.isSplashScreenPresentCff3(componentType, parId) : false);
   }

   @Override
   public List<String> getMapIds() {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getMapIdsCff2() : (this.containerController.isCff3Loaded() ? this.cff3Interface.getMapIdsCff3() : new ArrayList<>());
   }

   /**
    * Copies every field, so reusing a wrapper fully replaces the previous element. The content
    * format is trimmed because it is later compared exactly against "hex", "bin" and "tar".
    */
   private void extractCff2Data(Cff2_Data flashDataCff2, BoschContainerDataElementWrapper boschContainerFlashData) throws FlashDataNotAvailableException {
      if (flashDataCff2 == null) {
         throw new FlashDataNotAvailableException("CFF2 Flash Data corrupt");
      } else {
         boschContainerFlashData.setContentFormat(StringUtils.trim(flashDataCff2.getContentFormat()));
         boschContainerFlashData.setCrc32(flashDataCff2.getCrc32());
         boschContainerFlashData.setDataContent(flashDataCff2.getValue());
         boschContainerFlashData.setFblBlockSize(flashDataCff2.getFblBlockSizes());
         boschContainerFlashData.setFblEncryption(flashDataCff2.isFblEncryption());
         boschContainerFlashData.setFblSignatureValue(flashDataCff2.getFblSignatureValue());
         boschContainerFlashData.setKeyId(flashDataCff2.getKeyId());
         boschContainerFlashData.setKeyIv(flashDataCff2.getKeyIv());
         boschContainerFlashData.setKeyType(flashDataCff2.getKeyType());
         boschContainerFlashData.setSignatureId(flashDataCff2.getSignatureId());
         boschContainerFlashData.setSignatureSalt(flashDataCff2.getSignatureSalt());
         boschContainerFlashData.setSignatureType(flashDataCff2.getSignatureType());
         boschContainerFlashData.setSignatureValue(flashDataCff2.getSignatureValue());
      }
   }

   /**
    * Mirrors extractCff2Data for the CFF3 DataType. A null element is reported as corrupt CFF3
    * data.
    */
   private void extractCff3Data(DataType flashDataCff3, BoschContainerDataElementWrapper boschContainerFlashData) throws FlashDataNotAvailableException {
      if (flashDataCff3 == null) {
         throw new FlashDataNotAvailableException("CFF3 Flash Data corrupt");
      } else {
         boschContainerFlashData.setContentFormat(StringUtils.trim(flashDataCff3.getContentFormat()));
         boschContainerFlashData.setCrc32(flashDataCff3.getCrc32());
         boschContainerFlashData.setDataContent(flashDataCff3.getValue());
         boschContainerFlashData.setFblBlockSize(flashDataCff3.getFblBlockSizes());
         boschContainerFlashData.setFblEncryption(flashDataCff3.isFblEncryption());
         boschContainerFlashData.setFblSignatureValue(flashDataCff3.getFblSignatureValue());
         boschContainerFlashData.setKeyId(flashDataCff3.getKeyId());
         boschContainerFlashData.setKeyIv(flashDataCff3.getKeyIv());
         boschContainerFlashData.setKeyType(flashDataCff3.getKeyType());
         boschContainerFlashData.setSignatureId(flashDataCff3.getSignatureId());
         boschContainerFlashData.setSignatureSalt(flashDataCff3.getSignatureSalt());
         boschContainerFlashData.setSignatureType(flashDataCff3.getSignatureType());
         boschContainerFlashData.setSignatureValue(flashDataCff3.getSignatureValue());
      }
   }

   /**
    * Verifies and unpacks one parameter element from the container. It returns true only when the
    * signature check passes and the content is a tar archive that unpacks without error.
    */
   @Override
   public boolean processCffParaData(String parType, String parVariant, String parId) {
      SignatureHelper sigChecker = new SignatureHelper();
      BoschContainerDataElementWrapper dataElement = null;

      try {
         dataElement = this.getParameterDataCff(parType, parVariant, parId);
      } catch (FlashDataNotAvailableException ex) {
         LOGGER.error("Could not read Parameter Data from cff", ex);
         return false;
      }

      String flashParaDataPath = null;
      flashParaDataPath = this.containerController.getZipPath() + File.separator + dataElement.getDataContent().trim();
      String decryptedParaData = null;
      // The key id "Uniform" marks an encrypted element. The file is decrypted first and the
      // signature is checked on the decrypted output. Otherwise the signature is checked on the
      // stored file, and that path is used as is.
      if (StringUtils.equals(dataElement.getKeyId(), "Uniform")) {
         LOGGER.info("Decrypting {}", dataElement.getDataContent());

         // Decryption failures are only logged here. The signature check that follows then decides
         // whether processing continues.
         try {
            decryptedParaData = CryptoInfo.decryptFile(this.containerController.getZipPath(), dataElement.getDataContent(), dataElement.getKeyIv(), CryptoInfo.getSkey(), CryptoConstants.getcInstance5());
         } catch (FileNotFoundException e) {
            LOGGER.error("File error", e);
         } catch (IOException e) {
            LOGGER.error("File error", e);
         } catch (InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            LOGGER.error("Decrypt error", e);
         }

         if (sigChecker.checkSignature(decryptedParaData, dataElement.getSignatureId(), dataElement.getSignatureSalt(), dataElement.getSignatureValue()).contains("NEGATIVE")) {
            LOGGER.warn("Signature check failed");
            FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
            return false;
         }
      } else {
         if (sigChecker.checkSignature(flashParaDataPath, dataElement.getSignatureId(), dataElement.getSignatureSalt(), dataElement.getSignatureValue()).contains("NEGATIVE")) {
            LOGGER.warn("Signature check failed");
            FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
            return false;
         }

         decryptedParaData = flashParaDataPath;
      }

      // Only tar content is accepted. Every exit from here on calls deleteDirectoryOnExit on the
      // zip path, as do the signature-failure exits above.
      if (StringUtils.equals("tar", dataElement.getContentFormat())) {
         LOGGER.info("Untar {}", (new File(decryptedParaData)).getName());

         try {
            FileIOUtil.unTar(decryptedParaData);
         } catch (IOException | ArchiveException e) {
            LOGGER.error("Cannot untar file", e);
            FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
            return false;
         }

         FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
         return true;
      } else {
         LOGGER.error("Given content format is not 'tar'");
         FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
         return false;
      }
   }

   /**
    * Unlike processCffParaData, this delegates signature verification to decryptFlashData. A null
    * from that call means the failure was already logged there.
    */
   @Override
   public boolean processCffFlashData(BoschConstants.SwType swType, ComponentType componentType) {
      BoschContainerDataElementWrapper appData = null;

      try {
         appData = this.getDataElement(swType, componentType);
      } catch (FlashDataNotAvailableException ex) {
         LOGGER.error("could not extract flash data from container", ex);
         return false;
      }

      String decryptedFlashData = this.decryptFlashData(swType, componentType);
      if (decryptedFlashData == null) {
         return false;
      } else if ("tar".equals(appData.getContentFormat())) {
         LOGGER.info("Untar {}", (new File(decryptedFlashData)).getName());

         try {
            FileIOUtil.unTar(decryptedFlashData);
         } catch (IOException | ArchiveException e) {
            LOGGER.error("Cannot untar file", e);
            FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
            return false;
         }

         FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
         return true;
      } else {
         LOGGER.error("Given content format is not 'tar'");
         FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
         return false;
      }
   }

   /**
    * Returns the path of the verified file: the decrypted output for "Uniform" elements, otherwise
    * the stored file itself. It returns null if the element is missing or the signature check
    * fails.
    */
   @Override
   public String decryptFlashData(BoschConstants.SwType swType, ComponentType componentType) {
      BoschContainerDataElementWrapper appData = null;

      try {
         appData = this.getDataElement(swType, componentType);
      } catch (FlashDataNotAvailableException ex) {
         LOGGER.error("could not extract flash data from container", ex);
         return null;
      }

      SignatureHelper sigChecker = new SignatureHelper();
      LOGGER.info("Processing {}", appData.getDataContent().trim());
      String flashAppDataPath = this.containerController.getZipPath() + File.separator + appData.getDataContent().trim();
      String decryptedFlashData = null;
      // compareTo needs a non-null key id, so an element without one throws a NullPointerException
      // here. processCffParaData uses the null-tolerant StringUtils.equals instead.
      if (appData.getKeyId().compareTo("Uniform") == 0) {
         LOGGER.info("Decrypting {}", appData.getDataContent().trim());

         try {
            decryptedFlashData = CryptoInfo.decryptFile(this.containerController.getZipPath(), appData.getDataContent().trim(), appData.getKeyIv(), CryptoInfo.getSkey(), CryptoConstants.getcInstance5());
         } catch (FileNotFoundException e) {
            LOGGER.error("File error", e);
         } catch (IOException e) {
            LOGGER.error("File error", e);
         } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
            LOGGER.error("Decrypt error", e);
         }

         if (sigChecker.checkSignature(decryptedFlashData, appData.getSignatureId(), appData.getSignatureSalt(), appData.getSignatureValue()).contains("NEGATIVE")) {
            LOGGER.warn("Signature check failed");
            FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
            return null;
         }
      } else {
         if (sigChecker.checkSignature(flashAppDataPath, appData.getSignatureId(), appData.getSignatureSalt(), appData.getSignatureValue()).contains("NEGATIVE")) {
            LOGGER.warn("Signature check failed");
            FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
            return null;
         }

         decryptedFlashData = flashAppDataPath;
      }

      // This is reached only after a passing signature check. The returned path still lies under
      // the zip path passed to deleteDirectoryOnExit.
      FileIOUtil.deleteDirectoryOnExit(this.containerController.getZipPath());
      return decryptedFlashData;
   }

   /**
    * The SWIL fields are reset first. Other component types therefore return a swilHexData list
    * with two null entries, no checksum, no encryption and no block sizes.
    */
   private FlashData calculateSwilDriver(ComponentType componentType, FlashData flashData, BoschContainerDataElementWrapper boschContainerFlashData) throws IOException {
      flashData.setSwilHexData(new ArrayList<>());
      flashData.getSwilHexData().add(null);
      flashData.getSwilHexData().add(null);
      flashData.setSwilDrvChecksum(null);
      flashData.setIsSwilDrvEncrypted(false);
      flashData.setSwilBlockSizes(null);
      // Only BMS, drive unit and BCS components carry a SWIL driver.
      if (!componentType.isBms() && !componentType.isDriveUnit() && !componentType.isBcs()) {
         return flashData;
      } else {
         try {
            if (this.containerController.isCff2Loaded()) {
               this.extractCff2Data(this.cff2Interface.getFlashDataCff2(BoschConstants.SwType.SW_TYPE_CFF2_SWIL_DRV, componentType), boschContainerFlashData);
            }

            if (this.containerController.isCff3Loaded()) {
               // The CFF3 lookup also uses the SW_TYPE_CFF2_SWIL_DRV type constant.
               this.extractCff3Data(this.cff3Interface.getFlashDataCff3(BoschConstants.SwType.SW_TYPE_CFF2_SWIL_DRV, componentType), boschContainerFlashData);
            }
         } catch (FlashDataNotAvailableException ex) {
            flashData.getResult().add("NEGATIVE");
            flashData.getResult().add("FLASH DATA CORRUPT");
            LOGGER.error("Flash data not found in container", ex);
            return flashData;
         }

         return this.getSwilDriver(flashData, boschContainerFlashData);
      }
   }

   /**
    * Reads the whole file into memory and checks its signature, on the decrypted bytes for
    * "Uniform" elements and on the raw bytes otherwise. Only after a pass is the data parsed into
    * appHexData (hex) or appData (bin). Other content formats are left unparsed.
    */
   private FlashData checkFlashFileEncryption(FlashData flashData, BoschContainerDataElementWrapper boschContainerFlashData) throws IOException {
      String flashAppDataPath = this.containerController.getZipPath() + File.separator + boschContainerFlashData.getDataContent().trim();
      SignatureHelper signatureHelper = new SignatureHelper();
      byte[] binFlashData = BoschHelper.readBinaryData(flashAppDataPath);
      if (boschContainerFlashData.getKeyId().compareTo("Uniform") == 0) {
         byte[] decryptedFlashData = CryptoHelper.decrypt(binFlashData, boschContainerFlashData.getKeyIv(), null, CryptoInfo.getSkey(), CryptoConstants.getcInstance5());
         flashData.setResult(signatureHelper.checkSignature(decryptedFlashData, boschContainerFlashData.getSignatureId(), boschContainerFlashData.getSignatureSalt(), boschContainerFlashData.getSignatureValue()));
         if (flashData.getResult().contains("NEGATIVE")) {
            return flashData;
         }

         if ("hex".equals(boschContainerFlashData.getContentFormat())) {
            // In this branch readHexFile receives the decrypted text, converted with the platform
            // default charset. In the unencrypted branch it receives the file path instead.
            flashData.setAppHexData(IntelHexReader.readHexFile(new String(decryptedFlashData)));
         } else if ("bin".equals(boschContainerFlashData.getContentFormat())) {
            flashData.setAppData(decryptedFlashData);
         }
      } else {
         flashData.setResult(signatureHelper.checkSignature(binFlashData, boschContainerFlashData.getSignatureId(), boschContainerFlashData.getSignatureSalt(), boschContainerFlashData.getSignatureValue()));
         if (flashData.getResult().contains("NEGATIVE")) {
            return flashData;
         }

         if ("hex".equals(boschContainerFlashData.getContentFormat())) {
            flashData.setAppHexData(IntelHexReader.readHexFile(flashAppDataPath));
         } else if ("bin".equals(boschContainerFlashData.getContentFormat())) {
            flashData.setAppData(binFlashData);
         }
      }

      return flashData;
   }

   /**
    * Same verify-then-parse sequence as checkFlashFileEncryption, applied to the SWIL driver
    * element. setResult here replaces the result set by the application check, which had to pass
    * to get this far.
    */
   private FlashData getSwilDriver(FlashData flashData, BoschContainerDataElementWrapper boschContainerFlashData) throws IOException {
      SignatureHelper signatureHelper = new SignatureHelper();
      String swilDrvDataPath = this.containerController.getZipPath() + File.separator + boschContainerFlashData.getDataContent().trim();
      byte[] drvData = BoschHelper.readBinaryData(swilDrvDataPath);
      if (boschContainerFlashData.getKeyId().compareTo("Uniform") == 0) {
         byte[] decryptedData = CryptoHelper.decrypt(drvData, boschContainerFlashData.getKeyIv(), null, CryptoInfo.getSkey(), CryptoConstants.getcInstance5());
         flashData.setResult(signatureHelper.checkSignature(decryptedData, boschContainerFlashData.getSignatureId(), boschContainerFlashData.getSignatureSalt(), boschContainerFlashData.getSignatureValue()));
         if (flashData.getResult().contains("NEGATIVE")) {
            return flashData;
         }

         if ("hex".equals(boschContainerFlashData.getContentFormat())) {
            flashData.setSwilHexData(IntelHexReader.readHexFile(new String(decryptedData)));
         } else if ("bin".equals(boschContainerFlashData.getContentFormat())) {
            flashData.setSwilDrvData(decryptedData);
         }
      } else {
         flashData.setResult(signatureHelper.checkSignature(drvData, boschContainerFlashData.getSignatureId(), boschContainerFlashData.getSignatureSalt(), boschContainerFlashData.getSignatureValue()));
         if (flashData.getResult().contains("NEGATIVE")) {
            return flashData;
         }

         if ("hex".equals(boschContainerFlashData.getContentFormat())) {
            flashData.setSwilHexData(IntelHexReader.readHexFile(swilDrvDataPath));
         } else if ("bin".equals(boschContainerFlashData.getContentFormat())) {
            flashData.setSwilDrvData(drvData);
         }
      }

      // Uses the same derivation as the application image: the FBL signature gives the checksum,
      // and block sizes come either from the FBL block size (when encrypted) or from the lengths
      // of the blocks at index 1 of swilHexData.
      if ("hex".equals(boschContainerFlashData.getContentFormat())) {
         String fblSignatureValue = boschContainerFlashData.getFblSignatureValue().replaceAll("0x", "").replaceAll(",", "");
         flashData.setSwilDrvChecksum(BoschHelper.hexStringToByteArray(fblSignatureValue));
         flashData.setIsSwilDrvEncrypted(boschContainerFlashData.isFblEncryption());
         if (flashData.isIsSwilDrvEncrypted()) {
            flashData.setSwilBlockSizes(IntelHexReader.readBlockSizes(boschContainerFlashData.getFblBlockSize()));
         }

         if (flashData.getSwilBlockSizes() == null || flashData.getSwilBlockSizes().isEmpty()) {
            flashData.setSwilBlockSizes(new ArrayList<>());
            ((List)flashData.getSwilHexData().get(1)).forEach((Consumer<byte[]>) (hexBlock) -> {
               flashData.getSwilBlockSizes().add(hexBlock.length);
            });
         }
      } else if ("bin".equals(boschContainerFlashData.getContentFormat())) {
         flashData.setSwilDrvChecksum(BoschHelper.hexStringToByteArray(boschContainerFlashData.getCrc32()));
      }

      return flashData;
   }

   @Override
   public String getEbikeModel(String applID) {
      return this.containerController.isCff2Loaded() ? this.cff2Interface.getEbikeModelCff2(applID) : (this.containerController.isCff3Loaded() ? this.cff3Interface.getEbikeModelCff3(applID) : null);
   }
}
