/*
 * Sends games-service calls across a Binder. Each method gets a parcel from
 * obtainAndWriteInterfaceToken, writes its arguments and passes the parcel with a numeric
 * transaction code to a BaseBinderProxy helper. Methods that return a value use
 * transactAndReadException and read the result from the reply; the rest use
 * transactAndReadExceptionReturnVoid. The receiver reads values in the order they were written, so
 * reordering writes or changing a code breaks a call without any compile error.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.drive.Contents;
import com.google.android.gms.games.snapshot.zze;

/**
 * Binder proxy for the games service; every call is sent as a transaction with its own code.
 */
public final class GamesServiceProxy extends BaseBinderProxy implements GamesService
{
  /**
   * The descriptor string passed up must match the one the remote service expects in the interface
   * token.
   */
  GamesServiceProxy(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.games.internal.IGamesService");
  }

  @Override
  public final Bundle getCurrentBundle()
    throws RemoteException
  {
    // The request carries only the token. The Bundle is read from the reply before the reply is
    // recycled, because a recycled parcel must not be read again.
    Parcel localParcel = transactAndReadException(5004, obtainAndWriteInterfaceToken());
    Bundle localBundle = (Bundle)ParcelCodec.readParcelable(localParcel, Bundle.CREATOR);
    localParcel.recycle();
    return localBundle;
  }

  @Override
  public final void setReportingInterval(long paramLong)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    // The long is the only argument written after the token.
    localParcel.writeLong(paramLong);
    transactAndReadExceptionReturnVoid(5001, localParcel);
  }

  @Override
  public final void attachCallbacks(IBinder paramIBinder, Bundle paramBundle)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    // A raw IBinder is written as a strong binder, followed by the Bundle through
    // ParcelCodec.writeParcelable.
    localParcel.writeStrongBinder(paramIBinder);
    ParcelCodec.writeParcelable(localParcel, paramBundle);
    transactAndReadExceptionReturnVoid(5005, localParcel);
  }

  @Override
  public final void registerCallback(GamesCallbacks paramCallbacks)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    // The callback is written as an interface binder, which the service side can use to reach this
    // process.
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    transactAndReadExceptionReturnVoid(5002, localParcel);
  }

  @Override
  public final void joinSession(GamesCallbacks paramCallbacks, String paramString, int paramInt, IBinder paramIBinder, Bundle paramBundle)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    // The argument order is callbacks, string, int, binder, bundle. connectSession writes the same
    // sequence without the int, under another code.
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    localParcel.writeString(paramString);
    localParcel.writeInt(paramInt);
    localParcel.writeStrongBinder(paramIBinder);
    ParcelCodec.writeParcelable(localParcel, paramBundle);
    transactAndReadExceptionReturnVoid(5025, localParcel);
  }

  @Override
  public final void connectSession(GamesCallbacks paramCallbacks, String paramString, IBinder paramIBinder, Bundle paramBundle)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    localParcel.writeString(paramString);
    localParcel.writeStrongBinder(paramIBinder);
    ParcelCodec.writeParcelable(localParcel, paramBundle);
    transactAndReadExceptionReturnVoid(5024, localParcel);
  }

  @Override
  public final void createSnapshot(GamesCallbacks paramCallbacks, String paramString, zze paramMetadataChange, Contents paramContents)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    // Writes callbacks, one string, the metadata change and the contents. commitSnapshot differs
    // by writing a second string before the metadata change.
    localParcel.writeString(paramString);
    ParcelCodec.writeParcelable(localParcel, paramMetadataChange);
    ParcelCodec.writeParcelable(localParcel, paramContents);
    transactAndReadExceptionReturnVoid(12007, localParcel);
  }

  @Override
  public final void commitSnapshot(GamesCallbacks paramCallbacks, String paramString1, String paramString2, zze paramMetadataChange, Contents paramContents)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    localParcel.writeString(paramString1);
    localParcel.writeString(paramString2);
    ParcelCodec.writeParcelable(localParcel, paramMetadataChange);
    ParcelCodec.writeParcelable(localParcel, paramContents);
    transactAndReadExceptionReturnVoid(12033, localParcel);
  }

  @Override
  public final void loadNotifications(GamesCallbacks paramCallbacks, String paramString, boolean paramBoolean, int paramInt)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    localParcel.writeString(paramString);
    // Booleans are written with ParcelCodec.writeBoolean; here an int follows the boolean.
    ParcelCodec.writeBoolean(localParcel, paramBoolean);
    localParcel.writeInt(paramInt);
    transactAndReadExceptionReturnVoid(15001, localParcel);
  }

  @Override
  public final void setGameMuted(GamesCallbacks paramCallbacks, boolean paramBoolean)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    ParcelCodec.writeBoolean(localParcel, paramBoolean);
    transactAndReadExceptionReturnVoid(6001, localParcel);
  }

  @Override
  public final void setProgressInterval(GamesServiceListener paramListener, long paramLong)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    // Unlike the other callback-taking calls, this one writes a GamesServiceListener rather than a
    // GamesCallbacks.
    ParcelCodec.writeStrongInterface(localParcel, paramListener);
    localParcel.writeLong(paramLong);
    transactAndReadExceptionReturnVoid(15501, localParcel);
  }

  @Override
  public final void disconnect()
    throws RemoteException
  {
    // Sends nothing but the interface token.
    transactAndReadExceptionReturnVoid(5006, obtainAndWriteInterfaceToken());
  }

  @Override
  public final void setAutoLaunch(GamesCallbacks paramCallbacks, boolean paramBoolean)
    throws RemoteException
  {
    Parcel localParcel = obtainAndWriteInterfaceToken();
    // setGameMuted and setAutoLaunch send the same shape, callbacks then a boolean, and differ
    // only in their transaction code.
    ParcelCodec.writeStrongInterface(localParcel, paramCallbacks);
    ParcelCodec.writeBoolean(localParcel, paramBoolean);
    transactAndReadExceptionReturnVoid(12002, localParcel);
  }

  @Override
  public final Intent getWaitingRoomIntent()
    throws RemoteException
  {
    // Follows the same pattern as getCurrentBundle: an Intent is read with Intent.CREATOR from the
    // reply before the reply is recycled.
    Parcel localParcel = transactAndReadException(9005, obtainAndWriteInterfaceToken());
    Intent localIntent = (Intent)ParcelCodec.readParcelable(localParcel, Intent.CREATOR);
    localParcel.recycle();
    return localIntent;
  }
}
