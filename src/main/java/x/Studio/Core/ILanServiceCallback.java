/*
 * Uses the same Binder pattern for a single argument-less callback. The Proxy sends a token-only
 * one-way transaction, and Stub.onTransact verifies the token before calling the abstract
 * GetDeviceListCallBack. Its distinct descriptor makes enforceInterface reject tokens written for
 * the other callback interfaces.
 */
package x.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Lan 反馈IPC接口
 */
public interface ILanServiceCallback extends IInterface {
	/**
	 * 获取设备列表
	 * @throws RemoteException
	 */
	void GetDeviceListCallBack() throws RemoteException;		
	
	abstract class Stub extends Binder implements ILanServiceCallback {
		private static final String DESCRIPTOR = "x.Studio.Core.ILanServiceCallback";		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		static final int TRANSACTION_GetDeviceListCallBack =  IBinder.FIRST_CALL_TRANSACTION + 0;
			
		/**
		 * A null binder gives null and a binder from this process yields the local stub. Any other
		 * binder is wrapped in a Proxy.
		 */
		public static ILanServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ILanServiceCallback) {
				return (ILanServiceCallback) iin;
			}
			return new Proxy(obj);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
		
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			java.lang.String descriptor = DESCRIPTOR;
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(descriptor);
				return true;
			case TRANSACTION_GetDeviceListCallBack:
				data.enforceInterface(descriptor);				
				this.GetDeviceListCallBack();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}	
		
		private static class Proxy implements ILanServiceCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void GetDeviceListCallBack() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);					
					// The one-way call returns once the transaction is handed to the binder, with
					// a null reply.
					mRemote.transact(TRANSACTION_GetDeviceListCallBack, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}				
			}		
		}
	}
}
