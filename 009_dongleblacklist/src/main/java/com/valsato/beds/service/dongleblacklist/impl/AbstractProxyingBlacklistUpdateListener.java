/*
 * Wraps another update listener so that each callback first runs a subclass hook and then forwards
 * the same event to the wrapped listener. The wrapped listener therefore sees every event only
 * after the subclass has acted on it.
 */
package com.valsato.beds.service.dongleblacklist.impl;

import com.valsato.beds.service.dongleblacklist.api.BlacklistUpdateListener;

public abstract class AbstractProxyingBlacklistUpdateListener implements BlacklistUpdateListener {
    /**
     * Must be non-null, because every callback forwards to it without a check.
     */
    private final BlacklistUpdateListener parent;

    @Override
    public void onUpdateCycleStart() {
        internalOnUpdateCycleStart();
        parent.onUpdateCycleStart();
    }

    protected abstract void internalOnUpdateCycleStart();

    @Override
    public void onUpdateCycleEnd() {
        internalOnUpdateCycleEnd();
        parent.onUpdateCycleEnd();
    }

    protected abstract void internalOnUpdateCycleEnd();

    public AbstractProxyingBlacklistUpdateListener(BlacklistUpdateListener parent) {
        this.parent = parent;
    }

    @Override
    public void onListAvailable(DongleBlacklist list) {
        internalOnListAvailable(list);
        parent.onListAvailable(list);
    }

    /**
     * Package-private, so any subclass that implements it must live in this package.
     */
    abstract void internalOnListAvailable(DongleBlacklist list);
}
