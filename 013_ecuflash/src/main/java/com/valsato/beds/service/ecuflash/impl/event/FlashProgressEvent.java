/*
 * Immutable value holding one flash progress report: the progress type, the component it concerns,
 * an integer progress value and an optional text note. The publisher in this package passes these
 * instances to listeners.
 */
package com.valsato.beds.service.ecuflash.impl.event;

import com.valsato.beds.service.ecuflash.impl.BaseFlashProcedure;
import com.valsato.ebike.common.configuration.ComponentType;

public class FlashProgressEvent {

    private final BaseFlashProcedure.FlashProgressType progressType;
    private final ComponentType componentType;
    private final int progress;
    private final String info;

    /**
     * This form sets info to an empty string, not null, so getInfo never returns null for events
     * built this way.
     */
    public FlashProgressEvent(BaseFlashProcedure.FlashProgressType progressType, ComponentType componentType, int progress) {
        this.progressType = progressType;
        this.componentType = componentType;
        this.progress = progress;
        this.info = "";
    }

    public FlashProgressEvent(BaseFlashProcedure.FlashProgressType progressType, ComponentType componentType, int progress, String info) {
        this.progressType = progressType;
        this.componentType = componentType;
        this.progress = progress;
        this.info = info;
    }

    public ComponentType getComponentType() {
        return componentType;
    }

    public BaseFlashProcedure.FlashProgressType getProgressType() {
        return progressType;
    }

    public int getProgress() {
        return progress;
    }

    public String getInfo() {
        return info;
    }
}
