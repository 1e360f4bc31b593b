package com.valsato.beds.service.flashcontainer.container;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_Ebike;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

/** This class is loading a Bosch Container Gen2 */
public class Cff2Container extends AbstractContainer<Cff2_Ebike> {

  /**
   * Creates a new Cff2Container from a File object
   *
   * @param archiveFile the archive file to be loaded
   * @throws IOException If any I/O error occurs
   */
  public Cff2Container(File archiveFile) throws IOException {

    super(archiveFile);
  }

  public Cff2_Ebike getMetaObject() throws IOException,
                                    JAXBException,
                                    InstantiationException,
                                    IllegalAccessException {

    // Parsing comes first; the salt and value used for the check are taken from the parsed
    // meta.xml itself. A mismatch throws SecurityException, so nothing is returned.
    Cff2_Ebike result = super.getMetaObject("Container_File_Format_v2_Schema.xsd", Cff2_Ebike.class);

    if (result != null) {
      checkSignature(result.getSignatureSalt(), result.getSignatureValue());
    }
    return result;
  }
}
