/*
 * Keeps weak references to the fragments built for one game type, keyed by tab index, and drops
 * them all when another type is used. A cached fragment can vanish once nothing else holds it, so
 * get2 may return null.
 */
package unnamed;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

public class GameCache
{
    private GameTypes.GameType currentType = GameTypes.GameType.GAMETYPE_INVALID;
    private final SparseArray<WeakReference<BaseGameFragment<?>>> cache = new SparseArray<WeakReference<BaseGameFragment<?>>>();


    public BaseGameFragment<?> get2(GameTypes.GameType gameType, int tabIndex)
    {
        // Only get2 and clear change currentType; put clears on a mismatch but keeps the old type,
        // so a fresh cache needs a get2 call first, which returns null and adopts the type.
        if (currentType == GameTypes.GameType.GAMETYPE_INVALID || currentType != gameType)
        {
            currentType = gameType;
            cache.clear();
            return null;
        }

        if (cache.get(tabIndex) != null)
            return cache.get(tabIndex).get();
        else
            return null;
    }

    public void put(GameTypes.GameType gameType, int tabIndex, BaseGameFragment<?> fragment)
    {
        if (currentType == GameTypes.GameType.GAMETYPE_INVALID || currentType != gameType)
            cache.clear();

        cache.append(tabIndex, new WeakReference<>(fragment));
    }

    public int sizeOf(GameTypes.GameType gameType)
    {
        if (currentType != gameType)
            return 0;
        else
            return cache.size();
    }

    public void clear()
    {
        cache.clear();
        currentType = GameTypes.GameType.GAMETYPE_INVALID;
    }
}
