package com.valsato.beds.service.moviecompression.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

public class FifoQueue<T> {

    private final List<T> objects = new LinkedList<>();

    /**
     * Adds an object to the end of the queue.
     * Indicates whether the object was added while the queue empty.
     * If an object was added and the queue was empty it becomes the head of the queue.
     *
     * @param object The object to queue.
     * @return true, if the object is the only element of the queue
     */
    public synchronized boolean queue(T object) {
        objects.add(object);
        // Size 1 means the object just became head. Duplicates are kept and count toward the size.
        return objects.size() == 1;
    }

    /**
     * Remove an object from the queue, if present.
     * Afterwards the current head object is returned.
     *
     * @param object The object to remove.
     * @return The next object in the queue, or empty if the queue is now empty.
     */
    public synchronized Optional<T> remove(T object) {
        // Only the first equal element is removed. Removing a non-head object still returns the
        // unchanged head.
        objects.remove(object);
        return objects.isEmpty() ? Optional.empty() : Optional.of(objects.get(0));
    }

    public synchronized List<T> clear() {
        // Returns a copy in queue order, taken under the same lock as the clear.
        List<T> result = new ArrayList<>(objects);
        objects.clear();
        return result;
    }

}
