package com.valsato.ebike.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valsato.beds.common.bct.BctError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilRulesTest {

    @Test
    void checksumsAreCrc16OfTheValueAndIgnoreLeadingZeros() {
        // CRC-16/CCITT-FALSE of bytes 0x08 0x34 (2100 mm)
        assertEquals("E271", ChecksumCalculator.calculateWheelSizeChecksum("2100"));
        assertEquals(ChecksumCalculator.calculateAbsVariantIdChecksum("7"), ChecksumCalculator.calculateAbsVariantIdChecksum("007"));
        assertNotEquals(ChecksumCalculator.calculateWheelSizeChecksum("2100"), ChecksumCalculator.calculateWheelSizeChecksum("2101"));
        assertNull(ChecksumCalculator.calculateAbsVariantIdChecksum(null));
        assertNull(ChecksumCalculator.calculateWheelSizeChecksum("21x"));
    }

    @Test
    void serialNumberAndManufactureDateDecoding() {
        assertEquals("0001 1234 0005 070519 083000", SerialNumberHelper.getSerialnumberBaPaClassic("000112340005070519083000\0\0"));
        assertEquals("ABC123", SerialNumberHelper.getSerialnumberEShiftShimano("414243313233"));
        assertEquals("1912", ManufactureDateHelper.codeManufactureDate("2019-03-21"));
        assertEquals("n/a", ManufactureDateHelper.codeManufactureDate("n/a"));
    }

    @Test
    void byteConversionsOfTheHexReaderAndPartNumber() {
        assertEquals(0x1234, BoschHelper.byteArrayToInteger(BoschHelper.hexStringToByteArray("1234")));
        assertEquals(2, BoschHelper.integerToByteArray(0xFFFF).length);
        assertArrayEquals(new byte[] {0, 1, 0, 0}, BoschHelper.integerToByteArray(0x10000));
        assertEquals(26, BoschHelper.hex2int("0x1A"));
        assertEquals("123", BoschHelper.customizePartNumberCustomer(BoschHelper.customizePartNumberCustomerWrite("123") + "2020"));
    }

    @Test
    void bctErrorParsingAndMeasurementErrors() {
        assertEquals(BctError.EMON_LOST_CAN_COMMUNICATION, BctError.parse("EMON_LOST_CAN_COMMUNICATION"));
        assertEquals(BctError.UNKNOWN, BctError.parse("something else"));
        assertEquals(true, BctError.EMON_BAT_DISCONNECTED_DURING_MEASUREMENT.isMeasurementError());
        assertEquals(false, BctError.EMON_MEASUREMENT_CANCELED_BY_TESTER.isMeasurementError());
    }

    @Test
    void unzipRefusesEntriesOutsideTheTargetFolder(@TempDir final Path dir) throws IOException {
        final File good = zip(dir.resolve("good.cff2").toFile(), "meta.xml");
        final File evil = zip(dir.resolve("evil.cff2").toFile(), "../evil.txt");

        final String unzipped = FileIOUtil.unzipWithValidation(good);
        assertEquals(true, new File(unzipped, "meta.xml").isFile());
        assertEquals(true, unzipped.endsWith("Unzipped"));
        assertThrows(IOException.class, () -> FileIOUtil.unzipWithValidation(evil));
    }

    private static File zip(final File file, final String entry) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("x".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file;
    }
}
