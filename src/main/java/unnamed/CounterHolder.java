/*
 * Delegates flush to a CounterFlusher held in an atomic reference; when none is set, flush does
 * nothing.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public abstract class CounterHolder
{

    private final AtomicReference<CounterFlusher> flusherRef = new AtomicReference<>();

    public CounterHolder()
    {
    }

    public final void flush()
    {
        CounterFlusher counterflusher = flusherRef.get();
        if (counterflusher != null)
            counterflusher.flush();
    }
}
