package com.valsato.dart2.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void parseKeepsElementsAndRejectsUnreadableText() throws IOException {
        Version version = Version.parse("4.11.0.12");
        assertEquals("4.11.0.12", version.toString());
        assertEquals(4, version.getElementCount());
        assertEquals(11, version.getMINOR());
        assertEquals("1.2.3.4.5", Version.parse("1.2.3.4.5").toString());
        assertThrows(IOException.class, () -> Version.parse(""));
        assertThrows(IOException.class, () -> Version.parse("1.x.3.4"));
    }

    @Test
    void orderIsNumericPerElementAndMissingElementsCountAsZero() throws IOException {
        assertTrue(Version.parse("1.10.0.0").compareTo(Version.parse("1.9.99.99")) > 0);
        assertTrue(Version.parse("2.0.0.0").compareTo(new Version(1, 255, 255, 255)) > 0);
        assertTrue(Version.parse("1.2.3.4").compareTo(Version.parse("1.2.3.5")) < 0);
        assertEquals(0, Version.parse("1.2").compareTo(new Version(1, 2, 0, 0)));
    }
}
