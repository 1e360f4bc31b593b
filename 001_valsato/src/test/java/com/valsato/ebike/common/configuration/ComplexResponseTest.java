package com.valsato.ebike.common.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.valsato.dart2.framework.util.Version;

class ComplexResponseTest {

    @Test
    void accessorOfTheHeldKindGivesTheValueAndOtherKindsThrow() throws Exception {
        ComplexResponse text = new ComplexResponse("COMP_BUI330");
        assertEquals("COMP_BUI330", text.getString());
        assertThrows(ComplexResponse.DataAccessException.class, text::getDate);
        assertThrows(ComplexResponse.DataAccessException.class, text::getNegativeResponse);
        assertThrows(ComplexResponse.DataAccessException.class, () -> text.getParameterByName("x"));

        ComplexResponse list = new ComplexResponse(Arrays.asList(new Parameter("Major", "1"), new Parameter("Minor", "2", "-")));
        assertEquals("2", list.getParameterByName("Minor").getValue());
        assertThrows(ComplexResponse.DataAccessException.class, () -> list.getParameterByName("Bugfix"));
        assertThrows(ComplexResponse.DataAccessException.class, list::getString);

        Date date = new Date(0);
        assertEquals(date, new ComplexResponse(date).getDate());
        assertThrows(ComplexResponse.DataAccessException.class, () -> new ComplexResponse(date).getVersion());
    }

    @Test
    void negativeResponseIsNotPositiveAndKeepsItsCode() throws Exception {
        ComplexResponse negative = new ComplexResponse(NegativeResponse.getNegativeResponseByErrorCode((byte) 0x31));
        assertTrue(negative.isNegative());
        assertFalse(negative.isPositive());
        assertEquals(NegativeResponse.REQUEST_OUT_OF_RANGE, negative.getNegativeResponse());
        assertEquals("0x31", negative.getNegativeResponse().getErrorCode());
        assertThrows(ComplexResponse.DataAccessException.class, negative::getString);
        assertEquals(NegativeResponse.UNSPECIFIED, NegativeResponse.getNegativeResponseByErrorCode((byte) 0x99));
        assertTrue(new ComplexResponse("").isPositive());
    }

    @Test
    void versionTextIsParsedAndOtherTextThrows() throws Exception {
        Version fromText = new ComplexResponse(" 1.2.3.4 ").getVersion();
        assertEquals(0, fromText.compareTo(new Version(new Integer[] { 1, 2, 3, 4 })));
        assertEquals("1.2.3.4", new ComplexResponse(fromText).toString());
        assertThrows(ComplexResponse.DataAccessException.class, () -> new ComplexResponse("HMI_SW_VAR_DEFAULT").getVersion());
    }
}
