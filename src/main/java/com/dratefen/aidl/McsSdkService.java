/*
 * Defines a Binder IPC interface with one call, sendBundle, which carries an optional Bundle.
 * asInterface returns the object itself when the binder is local and otherwise wraps it in a
 * proxy. The proxy writes the call into a Parcel and sends it with transact, and the stub's
 * onTransact on the receiving side reads it back and calls its own sendBundle. Both sides must
 * agree on the descriptor string and on the null-flag layout.
 */
package com.dratefen.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface McsSdkService extends IInterface {

	void sendBundle(Bundle bundle) throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class McsSdkServiceStub extends Binder implements McsSdkService {
		private static class McsSdkServiceProxy implements McsSdkService {
			private IBinder mRemote;
			public static McsSdkService sDefaultImpl;

			McsSdkServiceProxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public void sendBundle(Bundle data) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// The receiver checks this token with enforceInterface, so a caller and a
					// service with different descriptors fail the call.
					_data.writeInterfaceToken("com.dratefen.aidl.IMcsSdkService");
					// A leading int tells the receiver whether a Bundle follows: 1 means one is
					// written after it, 0 means the argument was null.
					if (data != null) {
						_data.writeInt(1);
						data.writeToParcel(_data, 0);
					}else {
						_data.writeInt(0);
					}
					boolean _status = mRemote.transact(1, _data, _reply, 0);
					// transact returns false when the remote does not handle the call; only then,
					// and only if a static default implementation has been set, is the call handed
					// to that instead.
					if (!_status && McsSdkServiceStub.getDefaultImpl() != null) {
						McsSdkServiceStub.getDefaultImpl().sendBundle(data);
						return;
					}
					// Rethrows on the caller's side any exception the remote wrote into the reply.
					_reply.readException();
				} finally {
					// Both parcels come from Parcel.obtain and are recycled in finally, so they go
					// back even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}
		}

		/**
		 * Cast an IBinder object into an
		 * com.dratefen.aidl.IMcsSdkService interface, generating a proxy if
		 * needed.
		 */
		public static McsSdkService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface("com.dratefen.aidl.IMcsSdkService");
			// queryLocalInterface finds the object only when the binder lives in this process, so
			// the call can then skip marshalling.
			if (((iin != null) && (iin instanceof McsSdkService))) {
				return ((McsSdkService) iin);
			}

			return new McsSdkServiceProxy(obj);
		}

		public static McsSdkService getDefaultImpl() {
			return McsSdkServiceProxy.sDefaultImpl;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			String descriptor = "com.dratefen.aidl.IMcsSdkService";

			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(descriptor);
					return true;
				}

				case TRANSACTION_sendBundle: {
					data.enforceInterface(descriptor);
					Bundle _arg0;
					// Mirrors the proxy's layout: a non-zero flag means a Bundle follows, zero
					// means the caller passed null.
					if ((0 != data.readInt())) {
						_arg0 = ((Bundle) Bundle.CREATOR.createFromParcel(data));
					} else {
						_arg0 = null;
					}
					this.sendBundle(_arg0);
					reply.writeNoException();
					return true;
				}

				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		/**
		 * Equals FIRST_CALL_TRANSACTION, which is 1, the same code the proxy passes to transact.
		 */
		static final int TRANSACTION_sendBundle = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}
}
