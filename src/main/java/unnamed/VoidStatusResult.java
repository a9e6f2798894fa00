/*
 * A conflict-resolve result that carries only the given status. release does nothing, and the call
 * argument is not kept.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

final class VoidStatusResult
    implements SnapshotsApi.ConflictResolveResult
{

    @Override
    public final void release()
    {
    }

    @Override
    public final Status b()
    {
        return status;
    }

    private final Status status;

    VoidStatusResult(VoidResultCall voidresultcall, Status status1)
    {
        status = status1;
    }
}
