/*
 * Holds named counters. On flush it hands each name and current count to the subclass's
 * reportCounter, then empties the map, all under one lock.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CounterFlusher
{

    private HashMap<String, AtomicInteger> counters = new HashMap<String, AtomicInteger>();
    private Object lock = new Object();

    public CounterFlusher()
    {
    }

    /**
     * Runs once per counter during flush, while the lock is held.
     */
    protected abstract void reportCounter(String s, int i);

    public final void flush()
    {
        synchronized (lock)
        {
            for (Map.Entry<String, AtomicInteger> entry : counters.entrySet())
                reportCounter(entry.getKey(), entry.getValue().get());

            counters.clear();
        }
    }
}
