package com.valsato.beds.common.order;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class ListSortMachineTest {

    private static OrderableListener named(final String name) {
        return new OrderableListener() {
            @Override
            public String getOrderingName() {
                return name;
            }
        };
    }

    @Test
    void headFirstTailLastOthersStable() {
        final ListSortMachine<OrderableListener> machine =
                new ListSortMachine<>(Arrays.asList("GuiManager", "HeaderPanel"), Arrays.asList("PreliminaryContainerDownloader", "DataMining"));
        final List<OrderableListener> list = new ArrayList<>(Arrays.asList(named("DataMining"), named("a"),
                named("HeaderPanel"), named("PreliminaryContainerDownloader"), named("b"), named("GuiManager"), named("c")));

        machine.sortList(list);

        assertEquals(Arrays.asList("GuiManager", "HeaderPanel", "a", "b", "c", "PreliminaryContainerDownloader", "DataMining"),
                list.stream().map(OrderableListener::getOrderingName).collect(Collectors.toList()));
    }

    @Test
    void defaultOrderingNameIsSimpleClassName() {
        class PlainListener implements OrderableListener {
        }
        assertEquals("PlainListener", new PlainListener().getOrderingName());
    }
}
