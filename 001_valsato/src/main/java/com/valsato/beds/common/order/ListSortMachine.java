package com.valsato.beds.common.order;

import java.util.ArrayList;
import java.util.List;

/**
 * Orders listeners by their ordering name: those named in the head list first (in the head list's
 * order), those named in the tail list last (in the tail list's order), all others between them.
 * Listeners of equal rank keep their order.
 */
public class ListSortMachine<T extends OrderableListener> {

    private final List<String> head;

    private final List<String> tail;

    public ListSortMachine(final List<String> head, final List<String> tail) {
        this.head = new ArrayList<>(head);
        this.tail = new ArrayList<>(tail);
    }

    /**
     * Sorts the list in place.
     */
    public void sortList(final List<T> list) {
        final List<T> sorted = new ArrayList<>(list);
        // List.sort is stable.
        sorted.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        list.clear();
        list.addAll(sorted);
    }

    private int rank(final T listener) {
        final String name = listener.getOrderingName();
        final int headIndex = head.indexOf(name);
        if (headIndex >= 0) {
            return headIndex - head.size();
        }
        final int tailIndex = tail.indexOf(name);
        if (tailIndex >= 0) {
            return tailIndex + 1;
        }
        return 0;
    }
}
