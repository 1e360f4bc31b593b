package com.valsato.beds.manufacturelog.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.manufacturelog.api.ManufacturingLog;
import com.valsato.beds.service.configuration.ConfigurationKey;
import com.valsato.beds.service.configuration.SimulatedBikeBench;
import com.valsato.beds.service.rightsmanager.api.UserLevel;
import com.valsato.beds.settings.SettingsProxy;

import java.io.FileReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManufacturingLogImplTest {

    @Test
    void configurationWriteIsLoggedAsCsvInTheSettingsFolder(@TempDir Path dir) throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        SettingsProxy.getInstance().getGlobalSettings().setProperty("manufacture_log_directory", dir.toString());
        ManufacturingLog log = new ManufacturingLogFactory(bench.comm, bench.cfg).createManufacturingLogInstance();

        bench.cfg.readConfigurationFromBike();
        boolean written = bench.cfg.writeConfigurationToBike(bench.cfg.createBikeConfigurationSnapshot(), UserLevel.OEM, false);
        assertTrue(written);
        log.writeManufactureLog(false, true, ManufacturingLog.FlashSubject.PARAM, written);

        List<String> lines = Files.readAllLines(dir.resolve(ManufacturingLog.NAME));
        assertEquals(2, lines.size()); // header and the entry
        String serial = bench.cfg.getBikeIdentification().getDuIdentification().getSerialNumber();
        assertTrue(lines.get(1).contains(serial), lines.get(1));
    }

    @Test
    void infoTextWithACommaStaysInItsColumn(@TempDir Path dir) throws Exception {
        SimulatedBikeBench bench = SimulatedBikeBench.with("default");
        SettingsProxy.getInstance().getGlobalSettings().setProperty("manufacture_log_directory", dir.toString());
        ManufacturingLog log = new ManufacturingLogFactory(bench.comm, bench.cfg).createManufacturingLogInstance();
        bench.cfg.setConfigurationValue(ConfigurationKey.INFO_TEXT, "Shop 7, Berlin");

        log.writeManufactureLog(false, true, ManufacturingLog.FlashSubject.PARAM, true);

        try (FileReader in = new FileReader(dir.resolve(ManufacturingLog.NAME).toFile())) {
            List<CSVRecord> rows = CSVFormat.DEFAULT.parse(in).getRecords();
            assertEquals("Shop 7, Berlin", rows.get(1).get(rows.get(0).toList().indexOf("infoText")));
        }
    }
}
