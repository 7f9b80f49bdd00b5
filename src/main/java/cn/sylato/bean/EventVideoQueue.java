package cn.sylato.bean;

import java.util.LinkedList;

/**
 * File segments received from the device, waiting to be written; filled by the IO-ctrl callback
 * and emptied by the download handler.
 */
public class EventVideoQueue {
    private final LinkedList<EventResult> queue = new LinkedList<>();

    /**
     * Both methods lock this object, so adding and removing from different threads don't corrupt
     * the list.
     */
    public synchronized void addLast(EventResult e) {
        queue.addLast(e);
    }

    /** @return the oldest entry, or null when empty */
    public synchronized EventResult removeHead() {
        return queue.pollFirst();
    }
}
