/*
 * Builds the map update checker with its own single-threaded scheduled executor, so the check it
 * starts runs on a separate worker thread named from the pattern MapUpdateChecker-%d rather than
 * on the caller's thread.
 */
package com.valsato.beds.gui.panels.mapstab.updatecheck;

import com.valsato.beds.gui.panels.mapstab.MapDownloadController;
import com.valsato.beds.gui.panels.mapstab.parser.MapXmlFileParser;
import com.valsato.beds.service.rightsmanager.api.RightsManager;

import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class MapUpdateCheckerFactory {

    private MapUpdateCheckerFactory() {
        //forbidden to instantiate.
    }

    public static MapUpdateChecker createMapUpdateCheckerInstance(MapDownloadController mapDownloadController,
                                                                  MapXmlFileParser mapXmlFileParser,
                                                                  RightsManager rightsManager) {
        // Each call creates a new executor, so each checker gets its own worker thread; the
        // executor is handed to the checker and is not shut down here.
        return new MapUpdateCheckerImpl(mapDownloadController,
                Executors.newSingleThreadScheduledExecutor(new BasicThreadFactory.Builder()
                        .namingPattern("MapUpdateChecker-%d").build()), mapXmlFileParser, rightsManager);
    }
}
