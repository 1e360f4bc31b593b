package com.valsato.beds.service.dongleblacklist.api;

import com.valsato.beds.service.dongleblacklist.impl.DongleBlacklist;

/**
 * Per-cycle callbacks. onListAvailable fires between start and end, and a cycle skipped while a
 * blocking process runs fires none of them.
 */
public interface BlacklistUpdateListener {

    /**
     * Invoked directly at the beginning of an update cycle, before going online.
     */
    void onUpdateCycleStart();

    /**
     * Invoked after an update cycle came to an end, whether or not an update took place.
     */
    void onUpdateCycleEnd();

    /**
     * Invoked as soon as an update has been performed.
     */
    void onListAvailable(DongleBlacklist list);

}
