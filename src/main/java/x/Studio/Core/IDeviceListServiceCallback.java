/*
 * Defines a three-method Binder callback interface and its hand-written Stub and Proxy. The Proxy
 * packs each call into a Parcel that holds only the interface token and sends it one-way under a
 * fixed transaction code. On the receiving side, Stub.onTransact checks the token and calls the
 * matching abstract method, which a concrete subclass implements. None of these calls carry
 * arguments or return data.
 */
package x.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 获取设备列表信息回调
 */
public interface IDeviceListServiceCallback extends IInterface {
	/**
	 * 获取设备列表
	 * @throws RemoteException
	 */
	void GetDeviceListCallBack() throws RemoteException;
	
	/**
	 * 获取设备状态
	 * @throws RemoteException
	 */
	void GetDeviceStateListCallback() throws RemoteException;
	
	/**
	 * 断开连接
	 * @throws RemoteException
	 */
	void Disconnection() throws RemoteException;
	
	/**
	 * 内部类
	 */
	public abstract static class Stub extends Binder implements IDeviceListServiceCallback {
		private static final String DESCRIPTOR = "x.Studio.Core.IDeviceListServiceCallback";		
		public Stub() {
			// Registering the stub under DESCRIPTOR lets queryLocalInterface find it, so
			// asInterface hands same-process callers this object itself instead of a Proxy.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Proxy and Stub use these same constants to encode and dispatch each call. The numbers
		 * must stay distinct and agree on both ends of the connection, or a call runs the wrong
		 * method.
		 */
		static final int TRANSACTION_GetDeviceListCallBack =  IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_GetDeviceStateListCallback =  IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_Disconnection =  IBinder.FIRST_CALL_TRANSACTION + 2;
			
		/**
		 * Returns null for a null binder and the local implementation when the binder lives in
		 * this process. Any other binder is wrapped in a Proxy that forwards over IPC.
		 */
		public static IDeviceListServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IDeviceListServiceCallback) {
				return (IDeviceListServiceCallback) iin;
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
			// The framework's interface query is answered with DESCRIPTOR.
			case INTERFACE_TRANSACTION:
				reply.writeString(descriptor);
				return true;
			case TRANSACTION_GetDeviceListCallBack:
				// enforceInterface rejects a parcel whose token does not match DESCRIPTOR, so a
				// call written for another interface is not dispatched here.
				data.enforceInterface(descriptor);				
				this.GetDeviceListCallBack();				
				return true;
			case TRANSACTION_GetDeviceStateListCallback:
				data.enforceInterface(descriptor);				
				this.GetDeviceStateListCallback();				
				return true;
			case TRANSACTION_Disconnection:
				data.enforceInterface(descriptor);				
				this.Disconnection();				
				return true;
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}	
		
		private static class Proxy implements IDeviceListServiceCallback {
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
					// FLAG_ONEWAY makes transact return without waiting for the receiver. So no
					// reply parcel is passed, and an exception inside the callback is not reported
					// back.
					mRemote.transact(TRANSACTION_GetDeviceListCallBack, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws RemoteException.
					_data.recycle();
				}				
			}

			@Override
			public void GetDeviceStateListCallback() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);					
					mRemote.transact(TRANSACTION_GetDeviceStateListCallback, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}				
			}

			@Override
			public void Disconnection() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);					
					mRemote.transact(TRANSACTION_Disconnection, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}				
			}		
		}	
	}
}
