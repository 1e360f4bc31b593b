/*
 * Holds a Future passed in through accept so it can be cancelled later. Once cancel() has run, any
 * Future accepted afterwards is cancelled at once instead of stored.
 */
package com.valsato.beds.gui.utilities;

import java.util.concurrent.Future;
import java.util.function.Consumer;

public class FutureHolder implements Consumer<Future> {

    private Future future;
    private boolean cancel;

    @Override
    public synchronized void accept(Future future) {
        if (cancel) {
            // This was cancelled, so cancel this future.
            future.cancel(true);
        } else {
            this.future = future;
        }
    }

    public synchronized void cancel() {
        cancel = true;
        if (future != null) {
            future.cancel(true);
        }
    }

}
