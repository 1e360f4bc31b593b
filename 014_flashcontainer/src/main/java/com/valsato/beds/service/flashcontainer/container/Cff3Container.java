package com.valsato.beds.service.flashcontainer.container;

import com.valsato.beds.service.flashcontainer.cff3.EbikeType;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class is loading a Bosch Container Gen3 */
public class Cff3Container extends AbstractContainer<EbikeType> {

  private static final Logger LOGGER = LoggerFactory.getLogger(Cff3Container.class);

  /**
   * Creates a new Cff3Container from a File object
   *
   * @param archiveFile the archive file to be loaded
   * @throws IOException If any I/O error occurs
   */
  public Cff3Container(File archiveFile) throws IOException {

    super(archiveFile);
  }

  public EbikeType getMetaObject() throws IOException,
                                   JAXBException,
                                   InstantiationException,
                                   IllegalAccessException {

    // The XSD is looked up under schemas/ on the classpath. The signature is then checked with the
    // salt and value read from this same meta.xml, and a mismatch throws SecurityException.
    EbikeType result = super.getMetaObject("Container_File_Format_v3_Schema.xsd", EbikeType.class);

    if (result != null) {
      checkSignature(result.getSignatureSalt(), result.getSignatureValue());
    }
    return result;
  }
}
