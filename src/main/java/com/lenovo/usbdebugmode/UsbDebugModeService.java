/*
 * Defines a Binder IPC contract with one call that sends a boolean and returns a boolean. The stub
 * decodes incoming transactions and dispatches to the subclass's setUsbDebugMode. asInterface
 * returns the local object when the binder lives in this process, or otherwise wraps it in a proxy
 * that marshals the call. Both sides must agree on the descriptor string and on transaction code
 * 1.
 */
package com.lenovo.usbdebugmode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UsbDebugModeService extends IInterface {
  boolean setUsbDebugMode(boolean enabled) throws RemoteException;

  public static abstract class UsbDebugModeStub extends Binder
    implements UsbDebugModeService
  {
    public static UsbDebugModeService asInterface(IBinder binder)
    {
      UsbDebugModeService service;
      // A null binder yields null rather than a proxy.
      if (binder == null)
        service = null;
      else
      {
        IInterface localInterface = binder.queryLocalInterface("com.lenovo.safecenter.aidl.usbdebugmode.IRemoteUsbDebugModeService");
        // In the same process, calls go straight to the object without parceling.
        if ((localInterface != null) && ((localInterface instanceof UsbDebugModeService)))
          service = (UsbDebugModeService)localInterface;
        else
          service = new UsbDebugModeProxy(binder);
      }
      return service;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean handled = true;
      switch (code)
      {
      case 1:
        // Rejects a parcel whose leading token differs from the descriptor written by the proxy.
        data.enforceInterface("com.lenovo.safecenter.aidl.usbdebugmode.IRemoteUsbDebugModeService");
        // The boolean travels as an int, and any nonzero value reads as true.
        boolean result = setUsbDebugMode(data.readInt() != 0);
        // Must precede the result, because the proxy calls readException before readInt.
        reply.writeNoException();
        reply.writeInt(result ? 1 : 0);
        break;
      case INTERFACE_TRANSACTION:
        reply.writeString("com.lenovo.safecenter.aidl.usbdebugmode.IRemoteUsbDebugModeService");
        break;
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      }
      return handled;
    }

    private static class UsbDebugModeProxy
      implements UsbDebugModeService
    {
      private IBinder mRemote;

      UsbDebugModeProxy(IBinder remote)
      {
        this.mRemote = remote;
      }

      public IBinder asBinder()
      {
        return this.mRemote;
      }

      public boolean setUsbDebugMode(boolean enabled)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        boolean result;
        try
        {
          data.writeInterfaceToken("com.lenovo.safecenter.aidl.usbdebugmode.IRemoteUsbDebugModeService");
          int value;
          if (enabled)
            value = 1;
          else
            value = 0;
          data.writeInt(value);
          // Flags 0 makes the call synchronous, so reply is filled on return.
          this.mRemote.transact(1, data, reply, 0);
          reply.readException();
          int replyValue = reply.readInt();
          result = false;
          if (replyValue != 0)
            result = true;
        }
        finally
        {
          // Runs even when transact or readException throws, so both parcels are always released.
          reply.recycle();
          data.recycle();
        }
        return result;
      }
    }
  }
}
