/*
 * A per-battery flash procedure built on BaseFlashProcedure, which exposes its flash statistic to
 * classes in the same package, such as the dual-battery procedure.
 */
package com.valsato.beds.service.ecuflash.impl;

import com.valsato.beds.service.configuration.impl.ContainerConfiguration;
import com.valsato.ebike.common.configuration.EcuIdentification;

public class BmsFlashProcedure extends BaseFlashProcedure {

    public BmsFlashProcedure(final String ecuName, final EcuIdentification ecuIdentification, final FlashProgressType type, final ContainerConfiguration containerConfig) {
        super(ecuName, ecuIdentification, type, containerConfig);
    }

    FlashStatistic getFlashStatistic() {
        return flashStatistic;
    }
}
