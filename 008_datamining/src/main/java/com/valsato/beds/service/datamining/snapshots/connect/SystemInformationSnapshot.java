/*
 * Fills data with six host properties from the SystemInformation singleton, cutting each text
 * value to a fixed maximum length. It keeps a previously built map when that map already holds
 * exactly six entries.
 */
package com.valsato.beds.service.datamining.snapshots.connect;

import com.valsato.beds.service.datamining.DataMiningKey;
import com.valsato.beds.service.datamining.snapshots.AbstractDataMiningSnapshot;
import com.valsato.bosch.utils.SystemInformation;

import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is to read the Service System Data properties once.
 */
public class SystemInformationSnapshot extends AbstractDataMiningSnapshot {

    /**
     * Obtained lazily on the first readData call and reused afterwards.
     */
    private SystemInformation sysinfo = null;
    // length of sys param values
    private static final int MAX_CHARS_250 = 250;
    private static final int MAX_CHARS_32 = 32;
    private static final int MAX_CHARS_10 = 10;

    @Override
    public void readData() {

        if (sysinfo == null) {
            sysinfo = SystemInformation.getInstance();
        }

        LOGGER.debug("Reading SystemInformation-DataMining Data...");

        // The size test matches the six puts below; a null map or any other size triggers a full
        // rebuild.
        if (data != null && !data.isEmpty() && data.size() == 6) {
            LOGGER.debug("SystemInformation-DataMinig Data existed before");
        } else {
            data = new TreeMap<>();
            // StringUtils.substring returns null for null input and leaves strings shorter than
            // the limit unchanged, so only longer values are cut.
            data.put(DataMiningKey.SYSTEM_OS_BUILD_NUMBER.getCffKey(), StringUtils.substring(sysinfo.getOsBuildNumber(), 0, MAX_CHARS_32));
            data.put(DataMiningKey.SYSTEM_OS_NAME.getCffKey(), StringUtils.substring(sysinfo.getOsName(), 0, MAX_CHARS_32));
            data.put(DataMiningKey.SYSTEM_OS_PLATFORM.getCffKey(), StringUtils.substring(sysinfo.getPlatform(), 0, MAX_CHARS_10));
            data.put(DataMiningKey.SYSTEM_OS_PROCESSOR.getCffKey(), StringUtils.substring(sysinfo.getProcessortypeAndRate(), 0, MAX_CHARS_250));
            // Physical memory is stored as returned, without truncation.
            data.put(DataMiningKey.SYSTEM_OS_RAM.getCffKey(), sysinfo.getPhysicalMemory());
            data.put(DataMiningKey.SYSTEM_OS_SYSTEM_TYPE.getCffKey(), StringUtils.substring(sysinfo.getSystemtype(), 0, MAX_CHARS_10));

            LOGGER.debug("SystemInformation-DataMining Data successfully read");
        }
    }
}
