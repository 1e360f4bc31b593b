package com.valsato.ebike.common.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ComponentTypeAndProductLineTest {

    @Test
    void componentTypeIsParsedFromTheEcuTextAndMapsToItsOdxEcu() {
        assertEquals(ComponentType.COMP_BUI330, ComponentType.parse("COMP_BUI330"));
        assertEquals(ComponentType.COMP_BUI270, ComponentType.parse("COMP_BUI270_FRONTEND".substring(0, 11)));
        assertEquals(ComponentType.NONE, ComponentType.parse("no type"));
        assertEquals(ComponentType.NONE, ComponentType.parse(null));
        assertEquals("BUI33x", ComponentType.COMP_BUI330.getOdxEcuName());
        assertEquals("BDU3XX", ComponentType.COMP_BDU450.getOdxEcuName());
        assertEquals("BMS", ComponentType.COMP_BBP100.getOdxEcuName());
        assertEquals("BBP1", ComponentType.COMP_BBP290.getOdxEcuName());
        assertTrue(ComponentType.COMP_BBP290.isPowerTube() && ComponentType.COMP_BBP290.isBBP2xx());
        assertEquals("BDU250", ComponentType.COMP_BDU250.getName());
    }

    @Test
    void productLineAndBikeTypeAreParsedFromTheirTexts() {
        assertEquals(ProductLine.X_LINE, ProductLine.fromOdxName("performance_line_cx"));
        assertEquals(ProductLine.NONE, ProductLine.fromOdxName(null));
        assertTrue(ProductLine.GEN3_PERFORMANCE.isGen3());
        for (ProductLine line : ProductLine.values()) {
            assertEquals(line, ProductLine.fromDisplayNameWithCompType(line.getDisplayNameWithGenCompType()));
        }
        assertEquals(BikeType.CLASSIC_PLUS, BikeType.fromDisplayName("Classic+"));
        assertEquals(BikeType.SPEED, BikeType.getValueByXmlAttribute(BikeType.SPEED.getXmlAttribute()));
        assertEquals(BikeType.UNDEFINED, BikeType.getValueByXmlAttribute("unknown"));
    }
}
