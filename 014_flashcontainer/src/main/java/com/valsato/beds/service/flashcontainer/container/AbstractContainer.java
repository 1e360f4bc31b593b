package com.valsato.beds.service.flashcontainer.container;

import com.valsato.beds.service.flashcontainer.bas100.generated.BasVariantInfoType;
import com.valsato.beds.service.flashcontainer.cff2.Cff2_Ebike;
import com.valsato.beds.service.flashcontainer.impl.BoschContainerGen2Impl;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoConstants;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoHelper;
import com.valsato.bosch.plugin.unitoken.crypto.CryptoInfo;
import com.valsato.bosch.plugin.unitoken.crypto.SignatureHelper;
import com.valsato.bosch.utils.UnMarshalJAXB;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.UnmarshalException;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for loading a cff Container. It is generally not needed to directly use this class, but to
 * use the corresponding subclass
 *
 * @param <T> The meta object for the content of the meta.xml
 * @see Cff2Container
 * @see Cff3Container
 */
public abstract class AbstractContainer<T> {

  protected final SignatureHelper signatureHelper = new SignatureHelper();
  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractContainer.class);
  protected final UnMarshalJAXB marshallingHelper = new UnMarshalJAXB();
  /**
   * The zip is reopened on every getFileData call, so this file must stay readable for the
   * container's whole lifetime.
   */
  protected final File archiveFile;
  /** name of the container meta data file */
  public static final String META_DATA_FILE_NAME = "meta.xml";

  /**
   * Constructor with archive file as parameter
   *
   * @param archiveFile the archive file to be loaded
   * @see Cff2Container
   * @see Cff3Container
   */
  public AbstractContainer(File archiveFile) {

    // Nothing is checked here; a missing or non-zip file only fails when data is first read.
    this.archiveFile = archiveFile;
  }

  /**
   * checking the signature of the container
   *
   * @param sigSalt - Signature Salt
   * @param sigVal - Signature Value
   * @throws IOException If any I/O error occurs
   */
  protected void checkSignature(String sigSalt, String sigVal) throws IOException {

    // The signature covers the raw meta.xml text, decoded as UTF-8 and passed through
    // getCheckString, and not the parsed object. A mismatch throws the unchecked SecurityException
    // instead of IOException.
    try (InputStream metaData = getFileData(META_DATA_FILE_NAME)) {
      if (!signatureHelper.checkRsaSignature(CryptoInfo.getCheckString(IOUtils.toString(metaData, "utf-8")),
                                             sigSalt,
                                             sigVal,
                                             CryptoInfo.getX509())) {
        throw new SecurityException("Error in signature");
      }
    }
  }

  /**
   * Gets the inputstream of a given filename in the archive file
   *
   * @param fileName the filename to look for
   * @return a buffered inputstream with the content of the file
   * @throws FileNotFoundException If the file name has not been found in the archive
   * @throws IOException If any I/O error occurs
   */
  protected InputStream getFileData(String fileName) throws IOException {

    // The entry is copied fully into memory before the archive closes, so the returned stream
    // stays readable after the try-with-resources block.
    InputStream result = null;
    try (ZipFile zipFile = new ZipFile(archiveFile)) {
      ZipArchiveEntry archiveEntry = zipFile.getEntry(fileName);
      // A missing entry raises FileNotFoundException; this method never returns null.
      if (archiveEntry == null) {
        throw new FileNotFoundException(String.format("File '%s' not found in archive", fileName));
      }
      result = IOUtils.toBufferedInputStream(zipFile.getInputStream(archiveEntry));
    }
    return result;
  }

  /**
   * Gets the strong typed meta object of the container's meta.xml
   *
   * @param schemaName the xsd schema name for meta.xml validation
   * @param cls the class type which should be returned
   * @return the meta object from meta.xml
   * @throws IOException If any I/O error occurs
   * @throws JAXBException If any exception occurs during marshalling
   * @throws IllegalAccessException IllegalAccessException If any exception occurs during
   *         marshalling
   * @throws InstantiationException If any exception occurs during marshalling
   */
  protected T getMetaObject(String schemaName, Class<T> cls)
                                                            throws IOException,
                                                            JAXBException,
                                                            InstantiationException,
                                                            IllegalAccessException {

    InputStream metaData = null;
    T result = null;
    metaData = getFileData(META_DATA_FILE_NAME);
    result = unmarshallFrom(metaData, schemaName, cls);
    return result;
  }

  /**
   * Gets the strong typed BAS Variant Info object
   *
   * @param fileName the filename to be looked for in the archive file
   * @param keyIv the initialization vector
   * @param crc32 the checksum of the file
   * @param sigSalt the signature salt
   * @param sigValue the signature value
   * @return the object representation of the BAS Variant Info
   * @throws IOException If any I/O error occurs
   * @throws JAXBException If any exception occurs during marshalling
   */
  public BasVariantInfoType getBas100VariantInfoObject(String fileName,
                                                       String keyIv,
                                                       String crc32,
                                                       String sigSalt,
                                                       String sigValue)
                                                                        throws IOException,
                                                                        JAXBException {

    // Stays null when decryption yields nothing or the signature check fails.
    BasVariantInfoType result = null;
    try (InputStream basInfoStream = getFileData(fileName)) {
      byte basInfoBytes[] = IOUtils.toByteArray(basInfoStream);
      byte[] decryptedBas100Xml = null;
      // A null result skips both the signature check and parsing.
      decryptedBas100Xml = CryptoHelper.decrypt(basInfoBytes,
                                                keyIv,
                                                crc32,
                                                CryptoInfo.getSkey(),
                                                CryptoConstants.getcInstance5());

      if (decryptedBas100Xml != null) {
        LOGGER.info("Checking Signature of {}", fileName);
        result = unmarshallCheckSignature(decryptedBas100Xml, sigSalt, sigValue);
      }
    }
    return result;
  }

  /**
   * Gets the strong typed BAS Variant Info object
   *
   * @param marshalledData the (decrypted) bas100.xml payload
   * @param sigSalt the signature salt
   * @param sigValue the signature value
   * @return the object representation of the BAS Variant Info
   * @throws IOException If any I/O error occurs
   * @throws JAXBException If any exception occurs during marshalling
   */
  protected BasVariantInfoType unmarshallCheckSignature(byte[] marshalledData, String sigSalt, String sigValue)
                                                                                                               throws IOException,
                                                                                                               JAXBException {

    // Two streams over the same array: one is drained for the signature check, and the other stays
    // at position 0 for unmarshalling. The signature is checked before any parsing.
    try (ByteArrayInputStream unmarshalStream = new ByteArrayInputStream(marshalledData)) {
      ByteArrayInputStream signatureInputStream = new ByteArrayInputStream(marshalledData);
      if (signatureHelper.checkRsaSignature(IOUtils.toByteArray(signatureInputStream),
                                            sigSalt,
                                            sigValue,
                                            CryptoInfo.getX509())) {
        // The XSD is loaded from the classpath on every call and applied during unmarshalling.
        return (BasVariantInfoType) marshallingHelper.unmarshal(new BasVariantInfoType(),
                                           unmarshalStream,
                                           marshallingHelper.getSchema(getClass().getClassLoader()
                                                                                 .getResourceAsStream("schemas/Bas_Variant_Info.xsd")));
      } else {
        LOGGER.error("Signature error");
      }
      // A signature failure is logged and returns null. Unlike checkSignature, it does not throw.
      return null;
    }
  }

  private T unmarshallFrom(InputStream metaData, String schemaName, Class<T> cls)
                                                                                 throws
                                                                                 JAXBException,
                                                                                 IOException,
                                                                                 InstantiationException,
                                                                                 IllegalAccessException {

    T result = null;
    // The bytes are buffered so the same meta.xml can be parsed twice: first validated, then
    // without validation in the cff2 fallback.
    byte[] metaDataBytes = IOUtils.toByteArray(metaData);
    try (ByteArrayInputStream unmarshalStream = new ByteArrayInputStream(metaDataBytes)) {
      result = (T) marshallingHelper.unmarshal(cls.newInstance(),
                                           unmarshalStream,
                                           marshallingHelper.getSchema(getClass().getClassLoader()
                                                                                 .getResourceAsStream("schemas/" + schemaName)));
    } catch (UnmarshalException jaxbExc) {
      // Only UnmarshalException triggers the fallback; any other JAXBException propagates
      // directly.
      LOGGER.info("Could not parse meta.xml, now check if container is cff2 ", jaxbExc);

      result = loadClassicContainer(metaDataBytes, cls);
      if (result == null) {
        // Rethrows the original validation error when the fallback does not accept the data.
        throw jaxbExc;
      }
    }
    return result;
  }

  private T loadClassicContainer(byte[] metaDataBytes, Class<T> cls)
                                                                    throws UnmarshalException,
                                                                    InstantiationException,
                                                                    IllegalAccessException,
                                                                    IOException,
                                                                    JAXBException {

    // The fallback applies only when cls is Cff2_Ebike or one of its supertypes. Otherwise this
    // returns null.
    if (cls.isInstance(Cff2_Ebike.class.newInstance())) {
      T result = null;
      LOGGER.info("meta.xml is from cff2 container, reread the meta.xml without validation");
      try (ByteArrayInputStream unmarshalStream = new ByteArrayInputStream(metaDataBytes)) {

        // Re-parsed without any schema, so this object may violate the cff2 XSD.
        result = (T) marshallingHelper.unmarshalWithoutValidation(cls.newInstance(), unmarshalStream);

        LOGGER.info("Re-reading of container successful, now checking if classic+");

        Cff2_Ebike res = (Cff2_Ebike) result;
        BoschContainerGen2Impl cff2 = new BoschContainerGen2Impl();
        cff2.setEbike(res);
        // The unvalidated result is accepted only for classic containers. Anything else returns
        // null, and the validation error is rethrown.
        if (cff2.isClassicContainer()) {
          LOGGER.info("The loaded cff2 container is a not xsd valid classic container");
          return result;
        }
      }
    }
    return null;
  }
}
