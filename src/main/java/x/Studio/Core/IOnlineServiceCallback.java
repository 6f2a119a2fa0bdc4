/*
 * Defines a four-method Binder callback interface with its Stub and Proxy. LoginCallBack and
 * RegionMonServerCallBack carry a single int status; the other two carry nothing. The Proxy writes
 * the interface token, then any int, and sends a one-way transaction. Stub.onTransact checks the
 * token, reads the int back in the same position and calls the matching abstract method on the
 * implementing subclass.
 */
package x.Studio.Core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 在线登录反馈IPC接口
 */
public interface IOnlineServiceCallback extends IInterface{
	/**
	 * 登录回调
	 * @param NtcState
	 * @throws RemoteException
	 */
	void LoginCallBack(int NtcState) throws RemoteException;
	
	/**
	 * 获取区域服务器回调
	 * @param NtcState
	 * @throws RemoteException
	 */
	void RegionMonServerCallBack(int NtcState) throws RemoteException;	
	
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
	 * 内部类
	 */
	public abstract static class Stub extends Binder implements IOnlineServiceCallback {
		private static final String DESCRIPTOR = "x.Studio.Core.IOnlineServiceCallback";		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * The codes run from FIRST_CALL_TRANSACTION upward in declaration order. Both the Proxy
		 * and onTransact depend on these exact values, so inserting a method means both ends must
		 * use the new numbering.
		 */
		static final int TRANSACTION_LoginCallBack =  IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_RegionMonServerCallBack =  IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_GetDeviceListCallBack =  IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_GetDeviceStateListCallback =  IBinder.FIRST_CALL_TRANSACTION + 3;
		
		/**
		 * A null binder gives null and a same-process binder gives the local stub itself.
		 * Otherwise a Proxy forwards each call across processes.
		 */
		public static IOnlineServiceCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof IOnlineServiceCallback) {
				return (IOnlineServiceCallback) iin;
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
			// The int is read right after the token, matching the Proxy's single writeInt. For
			// example, LoginCallBack(3) on the proxy arrives here as LoginRetCode 3.
			case TRANSACTION_LoginCallBack:
				data.enforceInterface(descriptor);				
				int LoginRetCode = data.readInt();
				LoginCallBack(LoginRetCode);
				return true;
			// Uses the same layout as the login case: the token, then one int status passed
			// straight to the implementation.
			case TRANSACTION_RegionMonServerCallBack:
				data.enforceInterface(descriptor);				
				int RegionRetCode = data.readInt();
				RegionMonServerCallBack(RegionRetCode);
				return true;
			case TRANSACTION_GetDeviceListCallBack:
				data.enforceInterface(descriptor);				
				this.GetDeviceListCallBack();				
				return true;
			case TRANSACTION_GetDeviceStateListCallback:
				data.enforceInterface(descriptor);				
				this.GetDeviceStateListCallback();				
				return true;
			}
			// Unrecognised codes are left to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}	
		
		private static class Proxy implements IOnlineServiceCallback {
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
			public void LoginCallBack(int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					// The token must be written before the int, because onTransact calls
					// enforceInterface before readInt.
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(value);
					// A one-way call with a null reply, so the caller does not wait for the
					// callback to finish and gets no result back.
					mRemote.transact(TRANSACTION_LoginCallBack, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}				
			}

			@Override
			public void RegionMonServerCallBack(int value) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(value);
					mRemote.transact(TRANSACTION_RegionMonServerCallBack, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}				
			}

			@Override
			public void GetDeviceListCallBack() throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);					
					mRemote.transact(TRANSACTION_GetDeviceListCallBack, _data,null, IBinder.FLAG_ONEWAY);
				} finally {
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
		}	
	}
}
