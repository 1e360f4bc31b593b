/*
 * Report-part lifecycle: create is required, while the readiness check, fill and cleanup have
 * defaults.
 */
package com.valsato.beds.report.impl.part;

public interface PartGenerator<D> {
    void create();

    default boolean isReadyToFill(final D data) {
        return true;
    }

    default void fill(final D data) {
    }

    default void cleanUp() {
    }
}
