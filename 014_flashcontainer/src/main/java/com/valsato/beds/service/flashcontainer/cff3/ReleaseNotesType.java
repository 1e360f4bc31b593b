package com.valsato.beds.service.flashcontainer.cff3;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ReleaseNotesType complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType name="ReleaseNotesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="release-note" type="ReleaseNoteType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="executable-name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReleaseNotesType",
         propOrder = {"releaseNote"})
public class ReleaseNotesType {

  // Zero or more release-note elements. The field stays null until first read or unmarshalled, so
  // go through getReleaseNote() instead of the field.
  @XmlElement(name = "release-note")
  protected List<ReleaseNoteType> releaseNote;

  // Required by the schema only; nothing in this class rejects a null value.
  @XmlAttribute(name = "executable-name",
                required = true)
  protected String executableName;

  /**
   * Gets the value of the releaseNote property.
   *
   * <p>This accessor method returns a reference to the live list, not a snapshot. Therefore any
   * modification you make to the returned list will be present inside the JAXB object. This is why
   * there is not a <CODE>set</CODE> method for the releaseNote property.
   *
   * <p>For example, to add a new item, do as follows:
   *
   * <pre>
   * getReleaseNote().add(newItem);
   * </pre>
   *
   * <p>
   *
   * <p>Objects of the following type(s) are allowed in the list {@link ReleaseNoteType }
   */
  public List<ReleaseNoteType> getReleaseNote() {
    // Created lazily, so this getter never returns null and an absent element reads as an empty
    // list. The same list is returned each call, so edits to it are marshalled.
    if (releaseNote == null) {
      releaseNote = new ArrayList<ReleaseNoteType>();
    }
    return this.releaseNote;
  }

  /**
   * Gets the value of the executableName property.
   *
   * @return possible object is {@link String }
   */
  public String getExecutableName() {
    return executableName;
  }

  /**
   * Sets the value of the executableName property.
   *
   * @param value allowed object is {@link String }
   */
  public void setExecutableName(String value) {
    this.executableName = value;
  }
}
