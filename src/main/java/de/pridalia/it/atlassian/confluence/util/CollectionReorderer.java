/*
 * Moves one element within the caller's list in place, found by equals, so with duplicates only
 * the first equal element moves. Each method leaves the list unchanged when the element is absent
 * or cannot move further.
 */
package de.pridalia.it.atlassian.confluence.util;

import java.util.Collections;
import java.util.List;

public class CollectionReorderer<T> {

    /**
     * Increasing the position moves the element one place toward the start: with [a, b, c], moving
     * c gives [a, c, b].
     */
    public void increasePosition(List<T> objects, T toMove) {
        int index = objects.indexOf(toMove);
        if (index > 0) {
            Collections.swap(objects, index, index - 1);
        }
    }

    public void decreasePosition(List<T> objects, T toMove) {
        int index = objects.indexOf(toMove);
        if (index >= 0 && index < objects.size() - 1) {
            Collections.swap(objects, index, index + 1);
        }
    }

    public void moveToStart(List<T> objects, T toMove) {
        if (objects.remove(toMove)) {
            objects.add(0, toMove);
        }
    }

    public void moveToEnd(List<T> objects, T toMove) {
        if (objects.remove(toMove)) {
            objects.add(toMove);
        }
    }

    public void moveToPositionAfter(List<T> objects, T toMove, T target) {
        if (objects.contains(target) && !target.equals(toMove) && objects.remove(toMove)) {
            // The target's index is looked up after the removal: with [a, b, c], moving a after b
            // removes a to give [b, c], then inserts it at index 1, giving [b, a, c].
            objects.add(objects.indexOf(target) + 1, toMove);
        }
    }
}
