/*
 * Holds one fixed set of choices made on the selection panel: product line, bike type, bike model
 * name and ABS variant item. The package-private constructor sets all four, and the getters only
 * read them back, with nothing changed afterwards.
 */
package com.valsato.beds.gui.configtab.bike.container;

import com.valsato.beds.gui.configtab.bike.abs.BasVariantItem;
import com.valsato.ebike.common.configuration.BikeType;
import com.valsato.ebike.common.configuration.ProductLine;

class Cff3ContentSelectionPanelModel {

    private final ProductLine productLine;
    private final BikeType bikeType;
    private final String bikeModel;
    private final BasVariantItem abs;

    Cff3ContentSelectionPanelModel(ProductLine productLine, BikeType bikeType, String bikeModel, BasVariantItem abs) {
        this.productLine = productLine;
        this.bikeType = bikeType;
        this.bikeModel = bikeModel;
        this.abs = abs;
    }

    ProductLine getProductLine() {
        return productLine;
    }

    BikeType getBikeType() {
        return bikeType;
    }

    String getBikeModel() {
        return bikeModel;
    }

    BasVariantItem getAbs() {
        return abs;
    }
}
