package com.valsato.ebike.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valsato.beds.service.standbydetector.impl.StandbyDetectorImpl;
import com.valsato.bosch.utils.TimeProvider;
import com.valsato.dart2.bosch.startproject.api.ApplicationController;

import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.Test;

class StandbyRestartTest {

    @Test
    void wakeUpFromStandbyWarnsAndEndsTheProgram() throws Exception {
        AtomicLong nanos = new AtomicLong(1);
        AtomicInteger exits = new AtomicInteger();
        TimeProvider clock = new TimeProvider() {
            @Override
            public long millis() {
                return TimeUnit.NANOSECONDS.toMillis(nanos.get());
            }

            @Override
            public long nanos() {
                return nanos.get();
            }
        };
        StandbyDetectorImpl detector = new StandbyDetectorImpl(clock, Executors.newSingleThreadScheduledExecutor(), 5000);
        detector.cancel();
        detector.subscribe(new RestartApplicationStandbyListener(new ApplicationController() {
            @Override
            public void exit() {
                exits.incrementAndGet();
            }

            @Override
            public void prepareUserLevelChange() {
            }
        }));

        try (Dialogs dialogs = new Dialogs()) {
            detector.run();
            nanos.addAndGet(TimeUnit.SECONDS.toNanos(2));
            detector.run();
            assertEquals(0, exits.get(), "within the grace period nothing happens");
            assertTrue(dialogs.titles.isEmpty());

            nanos.addAndGet(TimeUnit.MINUTES.toNanos(10));
            detector.run();
            assertEquals(1, exits.get());
            assertEquals(1, dialogs.titles.size(), "the wake-up warning was shown");
        }
    }
}
