/*
 * A class with no members beyond an empty public constructor.
 */
package unnamed;

public final class EmptyMarker
{

    public EmptyMarker()
    {
    }
}
