package com.valsato.beds.service.report.impl;

import com.aspose.pdf.Image;

/**
 *
 * Class that holds component data of an eBike.
 *
 */
public class ComponentTableEntry {

  /**
   * picture of the component, may be null.
   */
  private Image productImage = null;

  /**
   * name of the type of the component, should not be null or empty.
   */
  private String componentTypName = "";

  /**
   * partnumber of the component, may be null.
   */
  private String partNumber = "";

  /**
   * serialnumber of the component, may be null.
   */
  private String serial = "";

  /**
   * software version of the component, may be null.
   */
  private String swVersion = "";

  /**
   * default constructor.
   */
  public ComponentTableEntry() {
    //empty constructor
  }

  /**
   * constructor that sets all attributes.
   *
   * @param productImage picture of the component
   * @param componentTypName name of the type of the component
   * @param partNumber partnumber of the component
   * @param serial serialnumber of the component
   * @param swVersion software version of the component
   */
  public ComponentTableEntry(Image productImage, String componentTypName, String partNumber, String serial,
      String swVersion) {
    super();
    // The constructor stores the arguments unchanged. Unlike the setters, it can leave a string
    // field null, and the getter then returns null.
    this.productImage = productImage;
    this.componentTypName = componentTypName;
    this.partNumber = partNumber;
    this.serial = serial;
    this.swVersion = swVersion;
  }

  /**
   * returns the picture of the component.
   *
   * @return Aspose picture object
   */
  public Image getProductImage() {
    // Null means no picture. No default image is substituted.
    return productImage;
  }

  /**
   * sets the picture of the component.
   *
   * @param productImage Aspose picture object
   */
  public void setProductImage(Image productImage) {
    // No null replacement is done here, unlike the string setters.
    this.productImage = productImage;
  }

  /**
   * returns the name of the type of the component.
   *
   * @return name of the type of the component
   */
  public String getComponentTypName() {
    return componentTypName;
  }

  /**
   * sets the component type name.
   *
   * @param paraComponentTypName component type name
   */
  public void setComponentTypName(String paraComponentTypName) {
    // Null is stored as the empty string. After this setter the getter never returns null.
    this.componentTypName = paraComponentTypName == null ? "" : paraComponentTypName;
  }

  /**
   * returns the part number of the component
   *
   * @return part number of the component
   */
  public String getPartNumber() {
    return partNumber;
  }

  /**
   * sets the part number of the component
   *
   * @param paraPartNumber
   *            part number of the component
   */
  public void setPartNumber(String paraPartNumber) {
    // Same null-to-empty rule as the other string setters.
    this.partNumber = paraPartNumber == null ? "" : paraPartNumber;
  }

  /**
   * returns the serial number of the component
   *
   * @return serial number of the component
   */
  public String getSerial() {
    return serial;
  }

  /**
   * sets the serial number of the component
   *
   * @param paraSerial
   *            serial number of the component
   */
  public void setSerial(String paraSerial) {
    // Null becomes the empty string.
    this.serial = paraSerial == null ? "" : paraSerial;
  }

  /**
   * returns the software version of the component
   *
   * @return software version of the component
   */
  public String getSwVersion() {
    return swVersion;
  }

  /**
   * sets the software version of the component
   *
   * @param paraSwVersion
   *            software version of the component
   */
  public void setSwVersion(String paraSwVersion) {
    // Null becomes the empty string.
    this.swVersion = paraSwVersion == null ? "" : paraSwVersion;
  }

}
