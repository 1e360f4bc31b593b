/*
 * Holds the attributes of one container data element as plain values, so other code can read them
 * without depending on the source format. Every property is text except fblEncryption. All of them
 * start null, except fblEncryption, which starts false. Setters store what they get without
 * parsing or checking it.
 */
package com.valsato.beds.service.flashcontainer.utils;

/**
 * Abstraction layer for container data elements.
 */
public class BoschContainerDataElementWrapper {
    /**
     * Not checked against any list of formats, so any string, or null, is accepted.
     */
    private String contentFormat;
    private String crc32;
    /**
     * Kept as text, and nothing here converts it to a number.
     */
    private String fblBlockSize;
    private boolean fblEncryption;
    /**
     * Separate from signatureValue: setting one never changes the other.
     */
    private String fblSignatureValue;
    private String keyId;
    /**
     * Key id, IV and type are three separate values. Nothing here ties them together or checks
     * that all of them are set.
     */
    private String keyIv;
    private String keyType;
    private String signatureId;
    private String signatureSalt;
    private String signatureType;
    private String signatureValue;
    /**
     * The element's payload as text. Calling the getter before setDataContent returns null.
     */
    private String dataContent;

    public String getContentFormat() {
        return contentFormat;
    }

    public void setContentFormat(String aContentFormat) {
        contentFormat = aContentFormat;
    }

    public String getCrc32() {
        return crc32;
    }

    public void setCrc32(String aCrc32) {
        crc32 = aCrc32;
    }

    public String getFblBlockSize() {
        return fblBlockSize;
    }

    public void setFblBlockSize(String aFblBlockSize) {
        fblBlockSize = aFblBlockSize;
    }

    public boolean isFblEncryption() {
        return fblEncryption;
    }

    public void setFblEncryption(boolean aFblEncryption) {
        fblEncryption = aFblEncryption;
    }

    public String getFblSignatureValue() {
        return fblSignatureValue;
    }

    public void setFblSignatureValue(String aFblSignatureValue) {
        fblSignatureValue = aFblSignatureValue;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String aKeyId) {
        keyId = aKeyId;
    }

    public String getKeyIv() {
        return keyIv;
    }

    public void setKeyIv(String aKeyIv) {
        keyIv = aKeyIv;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String aKeyType) {
        keyType = aKeyType;
    }

    public String getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(String aSignatureId) {
        signatureId = aSignatureId;
    }

    public String getSignatureSalt() {
        return signatureSalt;
    }

    public void setSignatureSalt(String aSignatureSalt) {
        signatureSalt = aSignatureSalt;
    }

    public String getSignatureType() {
        return signatureType;
    }

    public void setSignatureType(String aSignatureType) {
        signatureType = aSignatureType;
    }

    public String getSignatureValue() {
        return signatureValue;
    }

    public void setSignatureValue(String aSignatureValue) {
        signatureValue = aSignatureValue;
    }

    public String getDataContent() {
        return dataContent;
    }

    public void setDataContent(String aDataContent) {
        dataContent = aDataContent;
    }

}
