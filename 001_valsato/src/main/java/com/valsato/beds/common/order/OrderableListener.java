package com.valsato.beds.common.order;

/**
 * A listener whose place in a publisher's call order can be fixed by name (see
 * {@link ListSortMachine}).
 */
public interface OrderableListener {

    /**
     * @return the name the head and tail lists of a publisher use; by default the class's simple name
     */
    default String getOrderingName() {
        return getClass().getSimpleName();
    }
}
