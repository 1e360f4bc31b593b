/*
 * Callback with no arguments that the datapool calls synchronously after its cached contents
 * change.
 */
package com.valsato.beds.diagnosticdatapool.impl;

public interface DatapoolUpdatesListener {
    void onDatapoolUpdated();
}
