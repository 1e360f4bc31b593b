/*
 * Flattens one DU parameter reply, from either a CFF2 or a CFF3 container, into a plain bike
 * description. Both constructors map the same fields in the same way. The product line goes
 * through ProductLine.fromOdxName and the bike type through BikeType.getValueByXmlAttribute, while
 * id, model year, manufacturer and model are copied as strings. The string fields are final and
 * there are no setters, so a set never changes after construction.
 */
package com.valsato.beds.service.flashcontainer.impl;

import com.valsato.beds.service.flashcontainer.cff2.Cff2_DuParameterReply;
import com.valsato.beds.service.flashcontainer.cff3.DuParameterReplyType;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ProductLine;

/**
 * Helper class to encapsulate bike data elements handled inside a Cff3 object file.
 *
 */

public class ContainerBikeDataSet {
    /**
     * These defaults are always replaced by both constructors with the results of the enum
     * conversions.
     */
    private ProductLine prodLine = ProductLine.NONE;
    private BikeType bikeType = BikeType.UNDEFINED;
    private final String parId;
    private final String modelYear;
    private final String manufacturer;
    private final String bikeModel;

    public ContainerBikeDataSet(Cff2_DuParameterReply data) {
        this.prodLine = ProductLine.fromOdxName(data.getParProductLine());
        this.bikeType = BikeType.getValueByXmlAttribute(data.getParBikeType());
        this.parId = data.getParId();
        this.modelYear = data.getEbikeModelYear();
        this.manufacturer = data.getEbikeManufacturer();
        this.bikeModel = data.getEbikeModel();
    }

    public ContainerBikeDataSet(DuParameterReplyType data) {
        this.prodLine = ProductLine.fromOdxName(data.getParProductLine());
        this.bikeType = BikeType.getValueByXmlAttribute(data.getParBikeType());
        this.parId = data.getParId();
        this.modelYear = data.getEbikeModelYear();
        this.manufacturer = data.getEbikeManufacturer();
        this.bikeModel = data.getEbikeModel();
    }

    public ProductLine getProductLine() {
        return prodLine;
    }


    public BikeType getBikeType() {
        return bikeType;
    }


    /**
     * Returns the parId of the reply this set was built from.
     */
    public String getApplicationParameterId() {
        return parId;
    }


    public String getBikeModel() {
        return bikeModel;
    }


    public String getModelYear() {
        return modelYear;
    }


    public String getManufacturer() {
        return manufacturer;
    }
}
