/*
 * Holds two flags, one telling whether the BUI27x map versions differ and one for the BUI350 map
 * versions, and reports either, both or each one separately. Both are set only in the constructor,
 * and there are no setters.
 */
package com.valsato.beds.gui.panels.mapstab;

class MapsVersionComparisionResult {

	private boolean bui27xMapsVersionDiffer;
	private boolean bui350MapsVersionDiffer;

	MapsVersionComparisionResult(boolean bui27xMapsVersionDiffer, boolean bui350MapsVersionDiffer) {
		super();
		this.bui27xMapsVersionDiffer = bui27xMapsVersionDiffer;
		this.bui350MapsVersionDiffer = bui350MapsVersionDiffer;
	}

	boolean doesAnyMapsVersionDiffer() {
		return bui27xMapsVersionDiffer || bui350MapsVersionDiffer;
	}

	boolean doBothMapsVersionDiffer() {
		return bui27xMapsVersionDiffer && bui350MapsVersionDiffer;
	}

	boolean doBui27xMapsVersionDiffer() {
		return bui27xMapsVersionDiffer;
	}

	boolean doBui350MapsVersionDiffer() {
		return bui350MapsVersionDiffer;
	}
}
