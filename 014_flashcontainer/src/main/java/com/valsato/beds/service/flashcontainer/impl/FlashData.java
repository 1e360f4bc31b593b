/*
 * Carries two parallel sets of flash data, one with fields prefixed app and one prefixed swil,
 * plus a shared list of result strings. Each set holds raw bytes, an encryption flag, a list of
 * block sizes, a checksum and a nested byte-array list. The class has no logic of its own. Every
 * getter returns the stored reference and every setter replaces it, so arrays and lists are shared
 * with callers, and changes made through a returned list show up here. Defaults differ by field:
 * some start as empty lists and others start as null, so readers must check the null ones.
 */
package com.valsato.beds.service.flashcontainer.impl;

import java.util.ArrayList;
import java.util.List;

public class FlashData {

	/**
	 * Has no default, so it stays null until setAppDataContentFormat is called. Nothing here
	 * checks its value.
	 */
	private String appDataContentFormat;

    /**
     * Starts false, and only setIsAppEncrypted changes it.
     */
    private boolean isAppEncrypted = false;
	    
	/**
	 * Null until set. The setter keeps the caller's array itself rather than a copy, so later
	 * writes to that array change what getAppData returns.
	 */
	private byte[] appData = null;

    /**
     * Null until set, unlike the hex-data lists, so callers must check for null before iterating.
     */
    private List<Integer> appBlockSizes = null;

	/**
	 * Null until set, as is swilDrvChecksum, and it is never derived from appData here.
	 */
	private byte[] appChecksum = null;

	/**
	 * Starts as an empty list, so getAppHexData returns null only if null was passed to the
	 * setter. It has the same type as the result of IntelHexReader.readHexFile.
	 */
	private List<List<byte[]>> appHexData = new ArrayList<>();


	/**
	 * Starts as an empty list. getResult hands out this same list, so callers can add entries to
	 * it directly without calling setResult.
	 */
	private List<String> result = new ArrayList<>();

	/**
	 * The swil counterpart of appHexData, and it also starts as an empty list rather than null.
	 */
	private List<List<byte[]>> swilHexData = new ArrayList<>();

	/**
	 * Starts false independently of isAppEncrypted, so each set must be flagged on its own.
	 */
	private boolean isSwilDrvEncrypted = false;

    /**
     * Like appBlockSizes, it is null until set.
     */
    private List<Integer> swilBlockSizes = null;
	    
	private byte[] swilDrvData = null;

	private byte[] swilDrvChecksum = null;

    /**
     * Access method for the result property.
     * 
     * @return the current value of the result property
     */
	public List<String> getResult() {
		// Returns the live list, not a copy.
		return result;
	}

    /**
     * Sets the value of the result property.
     * 
     * @param aResult
     *            the new value of the result property
     */
	public void setResult(List<String> aResult) {
		// Replaces the reference, so a list returned earlier by getResult is no longer tied to
		// this object.
		result = aResult;
	}

    /**
     * Access method for the swilHexData property.
     * 
     * @return the current value of the swilHexData property
     */
	public List<List<byte[]>> getSwilHexData() {
		return swilHexData;
	}

    /**
     * Sets the value of the swilHexData property.
     * 
     * @param aSwilHexData
     *            the new value of the swilHexData property
     */
	public void setSwilHexData(List<List<byte[]>> aSwilHexData) {
		swilHexData = aSwilHexData;
	}

    /**
     * Access method for the swilDrvChecksum property.
     * 
     * @return the current value of the swilDrvChecksum property
     */
	public byte[] getSwilDrvChecksum() {
		return swilDrvChecksum;
	}

    /**
     * Sets the value of the swilDrvChecksum property.
     * 
     * @param aSwilDrvChecksum
     *            the new value of the swilDrvChecksum property
     */
	public void setSwilDrvChecksum(byte[] aSwilDrvChecksum) {
		swilDrvChecksum = aSwilDrvChecksum;
	}

    /**
     * Access method for the isSwilDrvEncrypted property.
     * 
     * @return the current value of the isSwilDrvEncrypted property
     */
	public boolean isIsSwilDrvEncrypted() {
		return isSwilDrvEncrypted;
	}

    /**
     * Sets the value of the isSwilDrvEncrypted property.
     * 
     * @param aIsSwilDrvEncrypted
     *            the new value of the isSwilDrvEncrypted property
     */
	public void setIsSwilDrvEncrypted(boolean aIsSwilDrvEncrypted) {
		isSwilDrvEncrypted = aIsSwilDrvEncrypted;
	}

    /**
     * Access method for the swilBlockSizes property.
     * 
     * @return the current value of the swilBlockSizes property
     */
	public List<Integer> getSwilBlockSizes() {
		return swilBlockSizes;
	}

    /**
     * Sets the value of the swilBlockSizes property.
     * 
     * @param aSwilBlockSizes
     *            the new value of the swilBlockSizes property
     */
	public void setSwilBlockSizes(List<Integer> aSwilBlockSizes) {
		swilBlockSizes = aSwilBlockSizes;
	}

    /**
     * Access method for the swilDrvData property.
     * 
     * @return the current value of the swilDrvData property
     */
	public byte[] getSwilDrvData() {
		return swilDrvData;
	}

    /**
     * Sets the value of the swilDrvData property.
     * 
     * @param aSwilDrvData
     *            the new value of the swilDrvData property
     */
	public void setSwilDrvData(byte[] aSwilDrvData) {
		swilDrvData = aSwilDrvData;
	}
	    
    /**
     * Access method for the appChecksum property.
     * 
     * @return the current value of the appChecksum property
     */
	public byte[] getAppChecksum() {
		return appChecksum;
	}

    /**
     * Sets the value of the appChecksum property.
     * 
     * @param aAppChecksum
     *            the new value of the appChecksum property
     */
	public void setAppChecksum(byte[] aAppChecksum) {
		appChecksum = aAppChecksum;
	}

    /**
     * Access method for the appBlockSizes property.
     * 
     * @return the current value of the appBlockSizes property
     */
	public List<Integer> getAppBlockSizes() {
		return appBlockSizes;
	}

    /**
     * Sets the value of the appBlockSizes property.
     * 
     * @param aAppBlockSizes
     *            the new value of the appBlockSizes property
     */
	public void setAppBlockSizes(List<Integer> aAppBlockSizes) {
		appBlockSizes = aAppBlockSizes;
	}

    /**
     * Access method for the isAppEncrypted property.
     * 
     * @return the current value of the isAppEncrypted property
     */
	public boolean isIsAppEncrypted() {
		return isAppEncrypted;
	}

    /**
     * Sets the value of the isAppEncrypted property.
     * 
     * @param aIsAppEncrypted
     *            the new value of the isAppEncrypted property
     */
	public void setIsAppEncrypted(boolean aIsAppEncrypted) {
		isAppEncrypted = aIsAppEncrypted;
	}

    /**
     * Access method for the appHexData property.
     * 
     * @return the current value of the appHexData property
     */
	public List<List<byte[]>> getAppHexData() {
		return appHexData;
	}

    /**
     * Sets the value of the appHexData property.
     * 
     * @param aAppHexData
     *            the new value of the appHexData property
     */
	public void setAppHexData(List<List<byte[]>> aAppHexData) {
		appHexData = aAppHexData;
	}

    /**
     * Access method for the appData property.
     * 
     * @return the current value of the appData property
     */
	public byte[] getAppData() {
		return appData;
	}

    /**
     * Sets the value of the appData property.
     * 
     * @param aAppData
     *            the new value of the appData property
     */
	public void setAppData(byte[] aAppData) {
		appData = aAppData;
	}

    /**
     * Access method for the appDataContentFormat property.
     * 
     * @return the current value of the appDataContentFormat property
     */
	public String getAppDataContentFormat() {
		return appDataContentFormat;
	}

    /**
     * Sets the value of the appDataContentFormat property.
     * 
     * @param aAppDataContentFormat
     *            the new value of the appDataContentFormat property
     */
	public void setAppDataContentFormat(String aAppDataContentFormat) {
		appDataContentFormat = aAppDataContentFormat;
	}
	

}
