package com.valsato.dart2.bosch.applicationprocess;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.dart2.bosch.applicationprocess.ApplicationProcessManager.ApplicationProcess;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ApplicationProcessManagerTest {

    @Test
    void bothNamesShareStateAndWaitersWakeWhenTheProcessEnds() throws Exception {
        ApplicationProcessManager manager = ApplicationProcessManager.getInstance();
        assertSame(manager, AppProcessManager.getInstance());

        AppProcessManager.getInstance().setProcessState(ApplicationProcess.READ_SERVICE_PARAMS, true);
        assertTrue(manager.isReadingServiceDataActive());
        assertFalse(manager.isBlockingProcessActive());
        CompletableFuture<Void> waiter = CompletableFuture.runAsync(
                () -> manager.waitForApplicationProcessFinishedWithTimeout(ApplicationProcess.READ_SERVICE_PARAMS));
        Thread.sleep(100);
        assertFalse(waiter.isDone());

        manager.setProcessState(ApplicationProcess.READ_SERVICE_PARAMS, false);
        waiter.get(2, TimeUnit.SECONDS);

        manager.setProcessState(ApplicationProcess.FLASH_MAPS, true);
        assertTrue(manager.isFlashingActive() && manager.isBlockingProcessActive() && !manager.isDownloadActive());
        manager.setProcessState(ApplicationProcess.FLASH_MAPS, false);
        assertFalse(manager.isAnyProcessActive());
    }
}
