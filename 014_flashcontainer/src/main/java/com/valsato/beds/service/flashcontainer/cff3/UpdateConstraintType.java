package com.valsato.beds.service.flashcontainer.cff3;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for UpdateConstraintType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="UpdateConstraintType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="du-application-parameter-id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sw-min-required-version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "UpdateConstraintType")
public class UpdateConstraintType {

  /**
   * The type has no child content, so its XML form is an empty element carrying these two required
   * attributes. Nothing here rejects null.
   */
  @XmlAttribute(name = "du-application-parameter-id",
                required = true)
  protected String duApplicationParameterId;

  /**
   * Kept as an unparsed string. Any version comparison must be done by callers, because this class
   * does not interpret it.
   */
  @XmlAttribute(name = "sw-min-required-version",
                required = true)
  protected String swMinRequiredVersion;

  /**
   * Gets the value of the duApplicationParameterId property.
   *
   * @return possible object is {@link String }
   */
  public String getDuApplicationParameterId() {
    return duApplicationParameterId;
  }

  /**
   * Sets the value of the duApplicationParameterId property.
   *
   * @param value allowed object is {@link String }
   */
  public void setDuApplicationParameterId(String value) {
    this.duApplicationParameterId = value;
  }

  /**
   * Gets the value of the swMinRequiredVersion property.
   *
   * @return possible object is {@link String }
   */
  public String getSwMinRequiredVersion() {
    return swMinRequiredVersion;
  }

  /**
   * Sets the value of the swMinRequiredVersion property.
   *
   * @param value allowed object is {@link String }
   */
  public void setSwMinRequiredVersion(String value) {
    this.swMinRequiredVersion = value;
  }
}
