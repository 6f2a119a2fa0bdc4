/*
 * Bridges a native monitoring library to Android clients. The binder returned by onBind checks
 * each request's arguments and calls the native methods. Native code reports back through the
 * public CallbackFun methods, which update shared caches (online terminal groups, the LAN terminal
 * list, login state) and post a Message to mHandler. mHandler then broadcasts to the registered
 * callback lists and shows toasts on the thread that created the service. A device list or state
 * request must go through the binder first, because it allocates the item buffer and records the
 * parent id and IsFromList flag that the callbacks later read.
 */
package x.Studio.Core;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import x.Studio.Ali.R;

public class OnlineService extends Service implements IServiceCall {
	/**
	 * Message what codes shared by the CallbackFun methods and mHandler; onDestroy clears pending
	 * messages for each of these seven.
	 */
	public static  final int TagOfUserLoginCallBack=1;
	public static final int TagOfRegionMonServerCallBack=2;
	public static final int TagOfGetDeviceListCallBack=3;
	public static final int TagOfGetDeviceStateCallBack=4;
	public static final int TagOfGetDoInviteCallBack=5;
	public static final int TagOfGetDataCallBack=6;
	public static final int TagOfGetLanDateCallBack=7;
	private boolean IsDebug = false;
	private static final String tag = "Service";
	/**
	 * Groups resolved from the item buffer when IsFromList was false; the state callback edits
	 * this list in both modes.
	 */
	private List<TerminalGroup> OnlineTerminalCache;// 在线缓存
	/**
	 * Groups resolved when IsFromList was true; the binder hands out this same list reference.
	 */
	private List<TerminalGroup> OnlineTerminalCacheForGroup;

	/**
	 * Filled by CallbackFunForGetItem at the index native code supplies. The binder's
	 * GetDeviceList allocates it with 100 slots; until then it is null and item callbacks are
	 * ignored.
	 */
	private String[] CacheCallbackFunForGetItem = null;
	private int CacheCallbackFunForGetItemIndex=-1;
	/**
	 * Set by the two-argument GetDeviceList and GetDeviceListState. It is read when callbacks and
	 * handler messages arrive, so its value at that moment decides which cache and which callback
	 * list receive results.
	 */
	private boolean IsFromList =false;
	/**
	 * Parent id of the last state request. In list mode, state updates only touch the group whose
	 * FormId matches it; in main mode they touch the whole cache, and only when it is 0.
	 */
	private int ParentIdOfGetItemState=-1;
	private int CacheCallbackFunForGetItemStateIndex=-1;	
	/**
	 * Native entry points; each can only run once the static block has loaded the libraries. The
	 * CallbackFun methods below are the path by which results reach mHandler.
	 */
	public native int RegionMonServer();
	
	public native int RegionDataServer();

	public native int StartLogin(String s_UserName,String s_Pass,String s_SvrIP);

	public native int GetItem(int parentId);

	public native int GetItemState(int parentId);

	public native int QuitSysm();

	// 调用视频
	public native String DoInvite(String strDev, String strStreamType,
			int iChannelNo);

	// 关闭视频
	public native int DoMonCloseDialog(String strDev, String strCallId);

	// 云台控制
	public native int SetPTZ(String strDev, int iX, int iY);

	// 聚焦控制
	public native int SetFU(String strDev, int iFOCAL, int iChannelNo);

	// 云台巡航控制
	public native int AutoControl(String strDev, int iDirection, int iChannelNo);

	// 预置点控制
	public native int Preset(String strDev, int iPresetType, int iPresetIndex);
	
	/**
	 * LAN devices, matched by Id for adding and removing by State, and by HKID for offline
	 * removal; the binder returns this same list, not a copy.
	 */
	private List<TerminalLan> LanTerminalCache = new ArrayList<TerminalLan>();
	
	// 初始化局域网
	public native int LanInit();
	
	public native int LanAutoControl(int hkid, int iDirection, int iChannelNo);

	public native int LanPreset(int hkid, int iPresetType, int iPresetIndex);

	public native int LanPresent();

	public native int QuitLan();

	// 调用局域网视频
	public native String DoLanInvite(int hkid, String strStreamType,
			int iChannelNo);

	// 关闭局域网视频
	public native int DoLanClose(String strCallId);

	// 云台控制
	public native int LanSetPTZ(int hkid, int iX, int iY);

	// 聚焦控制
	public native int LanSetFU(int hkid, int iFOCAL, int iChannelNo);

	/**
	 * True only after a login callback reports 0; reset by Login, Quit and QuitLanNow.
	 */
	boolean _loginProcessIsDone = false;
	
	// ///////消息传递通信
	private ServiceBinder mBinder = new ServiceBinder();

	// RemoteCallbackList<IOnlineServiceCallback>
	private final RemoteCallbackList<IOnlineServiceCallback> mCallbacks = new RemoteCallbackList<IOnlineServiceCallback>();

	// RemoteCallbackList<IDeviceListServiceCallback>
	private final RemoteCallbackList<IDeviceListServiceCallback> mCallbacksForDeviceList = new RemoteCallbackList<IDeviceListServiceCallback>();

	// RemoteCallbackList<IVedioServiceCallback>
	private final RemoteCallbackList<IVedioServiceCallback> mCallbacksForVedio = new RemoteCallbackList<IVedioServiceCallback>();

	// RemoteCallbackList<ILanServiceCallback>
	private final RemoteCallbackList<ILanServiceCallback> mCallbacksForLan = new RemoteCallbackList<ILanServiceCallback>();

	
	// 通过Handler更新UI
	private final Handler mHandler = new Handler() {
		// Runs on the looper of the thread that created the service, one message at a time. This
		// lets callbacks from any thread end up as toasts and broadcasts there, and keeps each
		// beginBroadcast paired with its finishBroadcast without overlap.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case TagOfUserLoginCallBack:// 登录标识
				// Each case follows the same pattern: beginBroadcast, call every registered
				// callback, then finishBroadcast. Here a RemoteException breaks the loop, so the
				// remaining callbacks miss this message, but finishBroadcast still runs.
				final int N = mCallbacks.beginBroadcast();
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i)
								.LoginCallBack(msg.arg1);
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacks.finishBroadcast();//返回登录结果给UI
				// Codes: 0 clears the error flag. 1 sets the flag and shows the login error. 3
				// shows the connection-failed toast only if no wrong-password error is flagged, so
				// a rejected password is not followed by a second toast. 13 shows the
				// unregistered-user toast, and any other code is only logged.
				if(msg.arg1==0){
					IsShowLogin_Error=false;
				}
				else if(msg.arg1==1){//密码错误的
					IsShowLogin_Error=true;
					Toast.makeText(getApplicationContext(), R.string.str_Login_Error,Toast.LENGTH_LONG).show();
				}
				else if(msg.arg1==3){
					if(!IsShowLogin_Error)Toast.makeText(getApplicationContext(), R.string.str_Terminal_Connection_Failed,Toast.LENGTH_SHORT).show();
				}		
				else if(msg.arg1==13){
					Toast.makeText(getApplicationContext(), R.string.str_User_Unregistered,Toast.LENGTH_LONG).show();
				}
				else
				{
					Log.i(tag, "This Is Unprocessed Msg");
				}
				// Every login result, success included, calls Disconnection on the device list
				// callbacks.
				final int NForDeviceList = mCallbacksForDeviceList.beginBroadcast();
				for (int i = 0; i < NForDeviceList; i++) {
					try {
						mCallbacksForDeviceList.getBroadcastItem(i).Disconnection();
					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacksForDeviceList.finishBroadcast();
				
				break;
			case TagOfRegionMonServerCallBack:
				final int Nmon = mCallbacks.beginBroadcast();
				for (int i = 0; i < Nmon; i++) {
					try {
						mCallbacks.getBroadcastItem(i).RegionMonServerCallBack(msg.arg1);

					} catch (RemoteException e) {
						break;
					}
				}
				mCallbacks.finishBroadcast();
				break;
			case TagOfGetDeviceListCallBack:
				// Routing follows IsFromList at delivery time, not the value it had when the
				// request was made.
				if(IsFromList){
					final int nForDeviceList = mCallbacksForDeviceList.beginBroadcast();
					for (int i = 0; i < nForDeviceList; i++) {
						try {
							mCallbacksForDeviceList.getBroadcastItem(i).GetDeviceListCallBack();
						} catch (RemoteException e) {
							break;
						}
					}
					mCallbacksForDeviceList.finishBroadcast();
				}else{
					final int NMain = mCallbacks.beginBroadcast();
					for (int i = 0; i < NMain; i++) {
						try {
							mCallbacks.getBroadcastItem(i).GetDeviceListCallBack();
	
						} catch (RemoteException e) {
							break;
						}
					}
					mCallbacks.finishBroadcast();
				}
				break;
			case TagOfGetDeviceStateCallBack:
				if(IsFromList){
					final int nForDeviceListState = mCallbacksForDeviceList.beginBroadcast();
					for (int i = 0; i < nForDeviceListState; i++) {
						try {
							mCallbacksForDeviceList.getBroadcastItem(i).GetDeviceStateListCallback();
						} catch (RemoteException e) {
							break;
						}
					}
					mCallbacksForDeviceList.finishBroadcast();
				}else{
					final int NMain = mCallbacks.beginBroadcast();
					for (int i = 0; i < NMain; i++) {
						try {
							mCallbacks.getBroadcastItem(i).GetDeviceStateListCallback();
	
						} catch (RemoteException e) {
							break;
						}
					}
					mCallbacks.finishBroadcast();
				}
				break;
			case TagOfGetDoInviteCallBack: 
				try{
					Bundle mBundle = msg.getData();
					// Code 2 gives neither a toast nor a broadcast. Code 1 is the only success; 3
					// and 4 have their own failure toasts, and any other value shows the generic
					// failure toast.
					if(msg.arg1==2)return;
					
					boolean IsOK = false;
					if (msg.arg1 == 1) {
						IsOK = true;//有权限调用
						Toast.makeText(getApplicationContext(),R.string.str_Call_Success,Toast.LENGTH_SHORT).show();
					} else if (msg.arg1 == 3) {
						Toast.makeText(getApplicationContext(),R.string.strCallFailForNoRight,Toast.LENGTH_LONG).show();
					} else if (msg.arg1 == 4) {
						Toast.makeText(getApplicationContext(),R.string.strCallFailForNoConnection,Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),R.string.str_Call_Fail,Toast.LENGTH_LONG).show();
					}
					if (mBundle == null)
						return;
					// Video callbacks get the success flag with the device id. The try/finally
					// closes the broadcast if a callback throws, and the outer catch then swallows
					// that RemoteException, ending the loop.
					final int nForVedio = mCallbacksForVedio.beginBroadcast();				
					final String DevId = mBundle.getString("CallbackParameterForDoInvite");
					try {
						for (int i = 0; i < nForVedio; i++) {
							mCallbacksForVedio.getBroadcastItem(i).GetDoInviteCallback(IsOK,DevId);
						}
					} finally {
						mCallbacksForVedio.finishBroadcast();
					}
				}
				catch(RemoteException e)
				{}
				break;			
			case TagOfGetDataCallBack:
				try{
					Bundle mBundle = msg.getData();
					if (mBundle == null)
						return;
					final int nForVedio =mCallbacksForVedio.beginBroadcast();
					// Forwards the copied frame and its metadata unchanged; Size is the frame
					// length set by CallbackFunForDataServer.
					final byte[] vedioData =mBundle.getByteArray("CallbackParameterForGetData");
					final int Size =mBundle.getInt ("Size");
					final int Encode =mBundle.getInt ("Encode");
					final int Resolution =mBundle.getInt ("Resolution");
					final int IFrame =mBundle.getInt ("IFrame");
					final int TurnType =mBundle.getInt ("TurnType");
					
					try {
						for (int i = 0; i < nForVedio; i++) {
							mCallbacksForVedio.getBroadcastItem(i).GetDataCallback(Size,vedioData,Encode,Resolution,IFrame,TurnType);
						}
					} finally {
						mCallbacksForVedio.finishBroadcast();
					}
				}catch(RemoteException e){}
				break;		
			case TagOfGetLanDateCallBack:
				try{
					// LAN clients are only told that the list changed; they read it through
					// GetLanTerminalCache.
					final int Size =mCallbacksForLan.beginBroadcast();
					try {
						for (int i = 0; i < Size; i++) {
							mCallbacksForLan.getBroadcastItem(i).GetDeviceListCallBack();
						}
					} finally {
						mCallbacksForLan.finishBroadcast();
					}
				}catch(RemoteException e){}
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};
	
	// 重要方法供JNI使用
	public void CallbackFunForLogin(int l_pDatas) {// 登录返回结果
		// Example: 0 marks the login done, while 1 or 13 leaves it false. The message carries the
		// raw code for handleMessage to act on.
		if (l_pDatas == 0)
			_loginProcessIsDone = true;
		else
			_loginProcessIsDone = false;
		android.os.Message tMsg = new android.os.Message();
		tMsg.what = TagOfUserLoginCallBack;
		tMsg.arg1 = l_pDatas;
		mHandler.sendMessage(tMsg);
	}

	public void CallbackFunForRegionMonServer(int l_pDatas) {// 返回结果
		android.os.Message tMsg = new android.os.Message();
		tMsg.what = TagOfRegionMonServerCallBack;
		tMsg.arg1 = l_pDatas;
		mHandler.sendMessage(tMsg);
	}

	/**
	 * Negative indexes are ignored, and Index must stay below the 100 allocated slots. Bytes are
	 * decoded as GB2312, and a null or empty buffer stores an empty string. When index 0 arrives,
	 * the whole buffer, including slots still null, is parsed into the cache chosen by IsFromList
	 * and a device list message is posted. Entries arriving after that are stored but trigger no
	 * new parse.
	 */
	public void CallbackFunForGetItem(byte[] Buf, int Index) {// 返回结果
		if (CacheCallbackFunForGetItem != null && Index>-1){
			CacheCallbackFunForGetItemIndex++;
			if(Buf != null){
				if(Buf.length > 0){
					try {
						CacheCallbackFunForGetItem[Index] = new String(Buf, "GB2312");
					} catch (Exception e) {
						e.printStackTrace();
						CacheCallbackFunForGetItem[Index] = "";
					}
				}else{
					CacheCallbackFunForGetItem[Index] = "";
				}
			}else{
				CacheCallbackFunForGetItem[Index] = "";
			}			
			
			if (Index == 0) {// 索引为0时解析缓存并通知
				if(!IsFromList ){
					TerminalResolveData DataT = new TerminalResolveData();
					OnlineTerminalCache = DataT.Resolve(CacheCallbackFunForGetItem);
				}else{
					TerminalResolveData DataT = new TerminalResolveData();
					OnlineTerminalCacheForGroup = DataT.Resolve(CacheCallbackFunForGetItem);
					
				}
				android.os.Message tMsg = new android.os.Message();
				tMsg.what = TagOfGetDeviceListCallBack;
				mHandler.sendMessage(tMsg);
			}
		}
	}
	
	/**
	 * In main mode with Size above 0, the trimmed ids go to TransformStateByStringList for the
	 * whole cache; with Size 0, TransformState runs instead. Both happen only when the recorded
	 * parent id is 0. List mode edits only the group whose FormId matches that id. A state message
	 * is posted in every case, even for a null Buf.
	 */
	public void CallbackFunForGetItemState(String[] Buf, int Size) {// 返回结果
		TerminalResolveData TRD = new TerminalResolveData();	
		String[] SubInfo = null;
		if(Buf != null){
			if(!IsFromList){
				if(Size > 0){
					SubInfo = new String[Size];
					CacheCallbackFunForGetItemStateIndex++;//调用主页面列表
					if(Buf.length > 0){
						// Copies at most Size entries and stops at the first null, leaving later
						// slots null. Buf must hold Size entries unless a null comes earlier.
						for(int i=0;i<Size;i++){
							if(Buf[i] == null)
								break;
							SubInfo[i] = Buf[i].trim();// 去空格
						}
					}
					if (OnlineTerminalCache != null && OnlineTerminalCache.size() > 0) {
						if(ParentIdOfGetItemState == 0){
							OnlineTerminalCache = TRD.TransformStateByStringList(OnlineTerminalCache, SubInfo);// 转化
						}						
					}
				}else{
					if (OnlineTerminalCache != null && OnlineTerminalCache.size() > 0) {
						if(ParentIdOfGetItemState == 0){
							TRD.TransformState(OnlineTerminalCache);// 全设为离线
						}						
					}
				}
			}else{//设备列表调用
				if(Size > 0){
					SubInfo = new String[Size];
					CacheCallbackFunForGetItemStateIndex++;
					if(Buf.length > 0){
						for(int i=0;i<Size;i++){
							if(Buf[i] == null)
								break;
							SubInfo[i] = Buf[i].trim();// 去空格
						}
					}
					if (OnlineTerminalCache != null && OnlineTerminalCache.size() > 0) {
						// Example: a group with children A, B, C and ids [C, A] ends with children
						// A then C, both marked online, and B dropped. The order follows the
						// children, and an id listed twice adds that child twice.
						for(int i=0;i<OnlineTerminalCache.size();i++){
							TerminalGroup TG = OnlineTerminalCache.get(i);
							if(TG != null && TG.getGroup() != null && 
									TG.getGroup().FormId == ParentIdOfGetItemState){
								List<Terminal> terminals = new ArrayList<Terminal>();
								for (int j = 0; j < TG.getChildSize(); j++) {
									for (int k = 0; k < Size; k++) {
										Terminal terminal = TG.getChild(j);
										if(terminal != null && terminal.getDevId().equals(SubInfo[k])){
											terminal.OnlineState = true;
											terminals.add(terminal);
										}
									}						
								}
								TG.setChild(terminals);
								break;
							}							
						}						
					}
				}else{
					// With Size 0 the inner loop never runs, so no child is removed and the
					// matched group's children are replaced by the empty list.
					if (OnlineTerminalCache != null && OnlineTerminalCache.size() > 0) {
						for(int i=0;i<OnlineTerminalCache.size();i++){
							TerminalGroup TG = OnlineTerminalCache.get(i);
							if(TG != null && TG.getGroup() != null && 
									TG.getGroup().FormId == ParentIdOfGetItemState){
								List<Terminal> terminals = new ArrayList<Terminal>();
								for (int j = 0; j < TG.getChildSize(); j++) {
									for (int k = 0; k < Size; k++) {
										Terminal terminal = TG.getChild(j);
										if(terminal != null && SubInfo != null){
											if(terminal.getDevId().equals(SubInfo[k]) && terminal.OnlineState == false){
												TG.remove(terminal);
											}
										}
									}						
								}
								TG.setChild(terminals);
								break;
							}							
						}						
					}
					
				}
				
			}
		}
		android.os.Message tMsg = new android.os.Message();
		tMsg.what = TagOfGetDeviceStateCallBack;
		mHandler.sendMessage(tMsg);
	}

	/**
	 * The device id goes into the bundle under the key the invite case reads; p_nRtn becomes arg1,
	 * the result code handled there.
	 */
	public void CallbackFunForDoInvite(String p_sDevID, int p_nRtn) {// 返回结果
		android.os.Message tMsg = new android.os.Message();
		tMsg.what = TagOfGetDoInviteCallBack;
		tMsg.arg1 = p_nRtn;
		Bundle mBundle = new Bundle();
		mBundle.putString("CallbackParameterForDoInvite", p_sDevID);
		tMsg.setData(mBundle);
		mHandler.sendMessage(tMsg);
	}

	public void CallbackFunForDataServer(byte[] Buf, int Size,int Encode,int Resolution,int IFrame,int TurnType) {
		// Frames with Size 0 or less are dropped. Only the first Size bytes are copied, so Size
		// must not exceed Buf.length; the bundle carries the new array.
		if(Size>0){
			byte[] databuf=new byte[Size];
			System.arraycopy(Buf, 0, databuf, 0, Size);
			Buf=null;
			System.gc();
			android.os.Message tMsg = new android.os.Message();
			tMsg.what = TagOfGetDataCallBack;
			Bundle mBundle = new Bundle();
			mBundle.putByteArray("CallbackParameterForGetData", databuf);
			mBundle.putInt("Size", Size);
			mBundle.putInt("Encode", Encode);
			mBundle.putInt("Resolution", Resolution);
			mBundle.putInt("IFrame", IFrame);
			mBundle.putInt("TurnType", TurnType);

			tMsg.setData(mBundle);
			mHandler.sendMessage(tMsg);
		}
	}

	public void CallbackFunForLanDate(String Devid, String DevType, int hkid, int ChannelCount,
			int State) {// 返回结果
		// A null id or type means removal by hkid. Only State 10 with a positive hkid removes the
		// first entry with that HKID and posts a LAN message; every other case returns without a
		// message.
		if(Devid==null || DevType==null){//删除局域网设备
			if(State==10){//离线为10
				if(hkid>0){
					if(LanTerminalCache.size()>0){
						for(int i=0;i<LanTerminalCache.size();i++){
							TerminalLan temp =LanTerminalCache.get(i);
							if(temp.HKID==hkid){
								LanTerminalCache.remove(temp);
								Message tMsg = new Message();
								tMsg.what=TagOfGetLanDateCallBack;
								mHandler.sendMessage(tMsg);
								return;
							}
						}
					}
				}
				return;
			}
			else
				return;
		}
		// With an id, the cache is searched by Id. Example: State 1 for an unknown id adds it if
		// TerminalLan.IsOk accepts it and posts a message, while the same call again finds it and
		// posts nothing. State 0 removes an existing entry only if IsOk holds for it, and other
		// states change nothing.
		boolean Exist=false;
		boolean IsNeedSendMsg=false;
		int i=0;
		for(i=0;i<LanTerminalCache.size();i++){
			TerminalLan temp =LanTerminalCache.get(i);
			if(temp.Id.equals(Devid))
			{
				Exist=true;
				break;
			}
		}
		if(State==1 || State==2){//增加在线设备
			if(!Exist){
				TerminalLan temp=new TerminalLan(Devid, DevType, hkid, ChannelCount, State);
				if(temp.IsOk()){
					LanTerminalCache.add(temp);
					IsNeedSendMsg=true;
				}
			}
		}else if(State==0){//删除离线设备
			if(Exist){
				for(i=0;i<LanTerminalCache.size();i++){
					TerminalLan temp =LanTerminalCache.get(i);
					if(temp.Id.equals(Devid)){
						if(temp.IsOk()){
							if(LanTerminalCache.remove(temp)){
								IsNeedSendMsg=true;
							}
						}
						break;
					}
				}
			}
		}
		if(IsNeedSendMsg){
			Message tMsg = new Message();
			tMsg.what=TagOfGetLanDateCallBack;
			mHandler.sendMessage(tMsg);
		}
	}

	
	/**
	 * Static, so it persists between messages; it is set by a wrong-password result and cleared by
	 * Login and by a 0 result.
	 */
	public static boolean IsShowLogin_Error=false;
	static{
		// The native methods can only be called after these libraries load; an Exception here is
		// only logged.
		try {
			System.loadLibrary("chinalink");
			System.loadLibrary("system");
			System.loadLibrary("decodel");
			System.loadLibrary("captetown");
		} catch (Exception e) {
			Log.v(tag,"Can't Load SO");
		}
		IsShowLogin_Error=false;
	}
	
	/**
	 * Created in onCreate, released in onDestroy and played by the binder's SoundHint.
	 */
	private static MediaPlayer music;
	
	public OnlineService()
	{
		if(IsDebug == false)
		{
			IsDebug = new Tool().IsDebug(this);
		}
		
	}
	// 继承接口的方法
	public void registerCallback(ILanServiceCallback cb) {
	}

	public void unregisterCallback(ILanServiceCallback cb){
	}

	public void registerCallback(IOnlineServiceCallback cb) {
	}

	public void unregisterCallback(IOnlineServiceCallback cb) {
	}

	public void registerCallback(IDeviceListServiceCallback cb) {
	}

	public void unregisterCallback(IDeviceListServiceCallback cb) {
	}
	
	public void registerCallback(IVedioServiceCallback cb) {
	}

	public void unregisterCallback(IVedioServiceCallback cb) {
	}

	public int Login(String UserName, String PassWord, String Host) {
		return -1;
	}

	public int RegionOnlineServer() {
		return -1;
	}

	public int RegionLanServer(){
		return -1;
	}
	
	public int RefreshLan(){
		return -1;
	}
	
	public String CallLanVedio(int ihkid,String DevType,int Channel){
		return "";
	}
	public int CloseLanVedio(String SID){
		return -1;
	}
	public int ControlPTZALan(int hkid, int Direction, int Channel){
		return -1;
	}
	public int FocalLan(int hkid, int Focal, int Channel){
		return -1;
	}
	
	public int GetDeviceList(int iParent) {
		return -1;
	}

	public List<TerminalGroup> GetOnlineTerminalCache()
	{
		return null;
	}
	
	public List<TerminalGroup> GetOnlineTerminalCacheForGroup()
	{
		return null;
	}
	
	public List<TerminalLan> GetLanTerminalCache()
	{
		return null;
	}
	
	public int GetDeviceListState(int iParent) {
		return -1;
	}
	
	public int Quit() {
		return -1;
	}

	public boolean GetLoginState() {
		return false;
	}
	
	public int GetDeviceList(int iParent,boolean FromList) {
		return -1;
	}

	public int GetDeviceListState(int iParent,boolean FromList) {
		return -1;
	}
	
	public String CallVedio(String Devid,String DevType,int Channel){
		return "";
	}
	
	public int CloseVedio(String Devid, String CallId){
		return -1;
	}
	
	public int RegionVedioDataServer(){
		return -1;
	}
	
	public int ControlPTZA(String Devid,int Direction,int Channel){
		return -1;
	}
	
	public int Focal(String Devid, int Focal, int Channel){
		return -1;
	}
	
	public int Preposition(String Devid, int Preset){
		return -1;
	}
	
	public int PrepositionLan(int hkid, int Preset){
		return -1;
	}
	
	public int CruiseControl(String Devid,int nChannel, CruiseControlType Type){
		return -1;
	}
	
	public int CruiseControlLan(int hkid,int Channel, CruiseControlType Type){
		return -1;
	}
	
	public int QuitLanNow(){
		return -1;
	}

	public int Check(Integer... params) {
		return -1;
	}

	public String GetUpdateURL() {
		return "";
	}
	
	public void SoundHint(){
		
	}
	// 此处为服务自身的覆盖方法
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets this one binder, so the callback lists and caches it reaches are
		// shared across clients.
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Prepared once per service; with looping off, SoundHint plays the clip through once per
		// start.
		music = MediaPlayer.create(getBaseContext(), R.raw.system);
		music.setLooping(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops queued messages so no broadcast or toast runs after the service is destroyed.
		if (mHandler != null) {
			mHandler.removeMessages(TagOfUserLoginCallBack);
			mHandler.removeMessages(TagOfRegionMonServerCallBack);
			mHandler.removeMessages(TagOfGetDeviceListCallBack);
			mHandler.removeMessages(TagOfGetDeviceStateCallBack);
			mHandler.removeMessages(TagOfGetDoInviteCallBack);
			mHandler.removeMessages(TagOfGetDataCallBack);
			mHandler.removeMessages(TagOfGetLanDateCallBack);
		}
		if (music != null) {
			music.release();
			music = null;
		}
	}

	/**
	 * Implements IServiceCall with argument checks in front of the outer service's native methods
	 * and shared state; onBind hands this object to clients.
	 */
	public class ServiceBinder extends Binder implements IServiceCall {
		private String UpdateURL = null;		

		/**
		 * Null callbacks are ignored; RemoteCallbackList drops a callback on its own when the
		 * hosting process dies.
		 */
		public void registerCallback(ILanServiceCallback cb) {
			if (cb != null)
				mCallbacksForLan.register(cb);
		}

		public void unregisterCallback(ILanServiceCallback cb){
			if (cb != null)
				mCallbacksForLan.unregister(cb);
		}
		
		public void registerCallback(IOnlineServiceCallback cb) {
			if (cb != null)
				mCallbacks.register(cb);
		}

		public void unregisterCallback(IOnlineServiceCallback cb) {
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		public void registerCallback(IDeviceListServiceCallback cb) {
			if (cb != null)
				mCallbacksForDeviceList.register(cb);
		}

		public void unregisterCallback(IDeviceListServiceCallback cb) {
			if (cb != null)
				mCallbacksForDeviceList.unregister(cb);
		}
		
		public void registerCallback(IVedioServiceCallback cb) {
			if (cb != null)
				mCallbacksForVedio.register(cb);
		}

		public void unregisterCallback(IVedioServiceCallback cb) {
			if (cb != null)
				mCallbacksForVedio.unregister(cb);
		}

		public int Login(String UserName, String PassWord, String Host) {

			// Clears the previous result first, so GetLoginState stays false until the next login
			// callback reports 0. A blank host falls back to a built-in default.
			_loginProcessIsDone = false;
			OnlineService.IsShowLogin_Error = false;
			
			if (Host == null || Host.trim().length() == 0) {
				Host = "www.server.example";
			}
			return StartLogin(UserName, PassWord, Host);
		}

		public int RegionOnlineServer() {
			return RegionMonServer();
		}

		public boolean GetLoginState() {
			return _loginProcessIsDone;
		}

		public int GetDeviceList(int iParent) {
			int i = -1;
			// A negative parent returns -1 without a native call. Each request replaces the item
			// buffer, so items still arriving from an earlier request land in the new buffer.
			if (iParent >= 0) {
				CacheCallbackFunForGetItem = new String[100];// 先约定为100
				CacheCallbackFunForGetItemIndex=-1;// 缓存为空
				i = GetItem(iParent);
			}
			
			return i;
		}

		
		public int GetDeviceList(int iParent,boolean FromList) {
			// Sets the shared flag before the request so the callbacks route results as chosen
			// here.
			IsFromList=FromList;
			return GetDeviceList(iParent);
		}

		public int GetDeviceListState(int iParent) {
			int i = -1;
			if (iParent >= 0) {
				// Records the parent id before the native call because CallbackFunForGetItemState
				// reads it.
				CacheCallbackFunForGetItemStateIndex =-1;// 为设备发调用计数器为初始状态
				ParentIdOfGetItemState =iParent;//记录父ID
				i = GetItemState(iParent);
			}
			
			return i;
		}
		
		public int GetDeviceListState(int iParent,boolean FromList) {
			IsFromList=FromList;
			return  GetDeviceListState(iParent);
		}

		public int Quit() {
			// The login flag is cleared whatever QuitSysm returns.
			int V = QuitSysm();
			Log.d(tag, "QuitSysm,"+String.valueOf(V));
			_loginProcessIsDone = false;
			return V;

		}
		
		public String CallVedio(String Devid, String DevType,
				int Channel) {
			String _V = "";

			// Needs a non-negative channel and a non-blank id and type; otherwise it returns an
			// empty string without calling DoInvite.
			if (Channel > -1
					&& Devid != null
					&& DevType != null
					&& Devid.trim().length() > 0
					&& DevType.trim().length() > 0
					) {
				_V = DoInvite(Devid, DevType,
						Channel);
			}

			return _V;
		}
		
		public int CloseVedio(String Devid, String CallId){
 
			int i = -1;
			// Both ids must be non-blank, else -1 is returned without a native call.
			if(Devid != null && CallId != null && Devid.trim().length()> 0 && CallId.trim().length() > 0){
				i = DoMonCloseDialog(Devid,CallId);
			}
			return i;
		}
		
		public int RegionVedioDataServer(){
			return RegionDataServer();
		}
		
		/**
		 * Returns the live list, which later callbacks may replace or edit; null before the first
		 * resolve.
		 */
		public List<TerminalGroup> GetOnlineTerminalCache()
		{
			return OnlineTerminalCache;
		}
		
		public List<TerminalGroup> GetOnlineTerminalCacheForGroup()
		{
			return OnlineTerminalCacheForGroup;
		}
		
		public int ControlPTZA(String Devid, int Direction,
				int Channel) {
			int v = -1;
			if (Devid != null && Devid.trim().length() > 0) {
				if (Direction > -1 && Channel > -1) {//有效的通道号，有效的方向
					v = SetPTZ(Devid, Direction, Channel);
				}
			}
			return v;
		}
		
		public int Focal(String Devid, int Focal, int Channel){
			int v = -1;
			if (Devid != null && Devid.trim().length() > 0) {
				if (Channel > -1) {//有效的通道号
					// Only 0 and 1 are accepted as focus values.
					if (Focal == 1 || Focal == 0) {
						v = SetFU(Devid, Focal, Channel);
					}
				}
			}
			return v;
		}
		
		public int Preposition(String Devid, int Preset){
			int v = -1;
			if (Devid != null && Devid.trim().length() > 0) {
				// Presets 1 to 16 are passed along with preset type 2; others return -1.
				if (Preset > 0 && Preset < 17) {//有效编号
					v = Preset(Devid, 2, Preset);
				}
			}
			return v;
		}
		
		public int CruiseControl(String Devid,int Channel, CruiseControlType Type){
			int v = -1;
			if (Devid != null && Devid.trim().length() > 0) {
				if (Channel > -1) {//有效的通道号
					int iType=-1;
					// Maps Horizontally to 1, Vertically to 2, Full to 3 and Stop to 0. A null or
					// any other Type leaves -1 and skips the native call.
					if(Type==CruiseControlType.Horizontally)
						iType=1;
					else if(Type==CruiseControlType.Vertically)
						iType=2;
					else if(Type==CruiseControlType.Full)
						iType=3;
					else if(Type==CruiseControlType.Stop)
						iType=0;
					if(iType>-1 && iType<4){
						v = AutoControl(Devid, iType, Channel);
					}
				}
			}
			return v;
		}
		
		public int RegionLanServer(){
			return LanInit();
		}
		
		public List<TerminalLan> GetLanTerminalCache(){
			return LanTerminalCache;
		}
		
		/**
		 * Empties the cache before asking native code to present devices again. A 0 result posts a
		 * LAN message so clients see the change, and devices return through CallbackFunForLanDate.
		 */
		public int RefreshLan(){
			if(LanTerminalCache!=null)
				LanTerminalCache.clear();
			int v = LanPresent();
			if(v == 0){
				Message tMsg = new Message();
				tMsg.what=TagOfGetLanDateCallBack;
				mHandler.sendMessage(tMsg);
			}
			return v;
		}
		
		public String CallLanVedio(int hkid,String DevType,int Channel){
			String _V = "";

			if (Channel > -1
					&& hkid>0
					&& DevType != null
					&& DevType.trim().length() > 0
					) {
				_V = DoLanInvite(hkid, DevType,
						Channel);
				// A null invite result becomes a failure message: arg1 0 shows the generic failure
				// toast, and video callbacks get false with an empty device id. The null itself is
				// still returned.
				if(_V == null){
					Message tMsg = new Message();
					tMsg.what = TagOfGetDoInviteCallBack;
					tMsg.arg1 = 0;
					Bundle mBundle = new Bundle();
					mBundle.putString("CallbackParameterForDoInvite", "");
					tMsg.setData(mBundle);
					mHandler.sendMessage(tMsg);
				}
			}

			return _V;
		}
		public int CloseLanVedio(String SID){
			int i = -1;
			if(SID != null && SID.trim().length()> 0){
				i = DoLanClose(SID);
			}
			return i;
		}
		
		public int ControlPTZALan(int hkid, int Direction,
				int Channel) {
			int v = -1;
			// PTZ and focus need a positive hkid, while cruise and preset below also accept 0.
			if (hkid >0) {
				if (Direction > -1 && Channel > -1) {//有效的通道号，有效的方向
					v = LanSetPTZ(hkid, Direction, Channel);
				}
			}
			return v;
		}
		
		public int FocalLan(int hkid, int Focal, int Channel){
			int v = -1;
			if (hkid >0) {
				if (Channel > -1) {//有效的通道号
					if (Focal == 1 || Focal == 0) {
						v = LanSetFU(hkid, Focal, Channel);
					}
				}
			}
			return v;
		}
		
		public int CruiseControlLan(int hkid,int Channel, CruiseControlType Type){
			int v = -1;
			if (hkid > -1) {
				if (Channel > -1) {//有效的通道号
					int iType=-1;
					if(Type==CruiseControlType.Horizontally)
						iType=1;
					else if(Type==CruiseControlType.Vertically)
						iType=2;
					else if(Type==CruiseControlType.Full)
						iType=3;
					else if(Type==CruiseControlType.Stop)
						iType=0;
					if(iType>-1 && iType<4){
						v = LanAutoControl(hkid, iType, Channel);
					}
				}
			}
			return v;
		}
		
		public int PrepositionLan(int hkid, int Preset){
			int v = -1;
			if (hkid > -1) {
				if (Preset > 0 && Preset < 17) {//有效编号
					v = LanPreset(hkid, 2, Preset);
				}
			}
			return v;
		}
		
		public int QuitLanNow(){
			int V = QuitLan();
			Log.d(tag, "QuitLanSysm,"+String.valueOf(V));
			// Leaving the LAN session also clears the online login flag.
			_loginProcessIsDone = false;
			return V;
		}

		public int Check(Integer... params) {
			int V = -1;
			// Example: Check(1) or Check() queries the server, while Check(2) returns 1 without
			// any network call.
			if (params != null && params.length > 0) {
				if (params[0] == 1)
					V = -1;
				else
					V = 1;
			}

			if (V == -1) {
				String Info = Get("http://ms.update.example/api/c.aspx");

				// Get returns "-1" or "-2" on failure; neither parses as a JSON object, so both
				// end as -1. A parsed V of 2 also stores field L for GetUpdateURL.
				if (Info.length() > 0) {
					try {
						JSONObject object = new JSONObject(Info);
						V = object.getInt("V");
						if (V == 2) {
							UpdateURL = object.getString("L");
						}
						return V;
					} catch (JSONException e) {
						V = -1;
					}
				}
			}
			return V;
		}

		public String GetUpdateURL() {
			// Null until a Check call receives V 2.
			return UpdateURL;
		}

		/**
		 * Sends a POST with one fixed form field, using 20-second connect and socket timeouts. On
		 * a 200 reply, the body's lines are joined without separators. Any other status returns
		 * "-1", a SocketException also "-1", and any other exception "-2".
		 */
		private String Get(String UriInfo) {
			URI uri = null;
			HttpClient client = null;
			HttpPost request = null;
			HttpResponse response = null;
			BufferedReader reader = null;
			StringBuffer stringBuffer = null;
			String temp = null;
			String V = "-1";

			try {
				uri = new URI(UriInfo);
				client = new DefaultHttpClient();
				client.getParams().setParameter(
						"http.connection.timeout", 20000);
				client.getParams().setParameter(
						"http.socket.timeout", 20000);

				request = new HttpPost();
				request.setURI(uri);
				request.setHeader("Content-Type",
						"application/x-www-form-urlencoded");
				List<NameValuePair> FormParams = new ArrayList<NameValuePair>();
				FormParams
						.add(new BasicNameValuePair(
								"M",
								"d7b649b36ee2b309557d3499e10f0e1daa1be127a8783d53ef318f411176f409c668406b55fcebc7d1029ff75dda411d403809a158afa8e16bad984e0f921fb19a5302e006f2637b"));
				request.setEntity(new UrlEncodedFormEntity(FormParams, "UTF-8"));
				response = client.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					reader = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent()));
					stringBuffer = new StringBuffer("");
					while ((temp = reader.readLine()) != null) {
						stringBuffer.append(temp);
					}
					reader.close();
					V = stringBuffer.toString();
				}
			} catch (SocketException e) {
				V = "-1";
			} catch (Exception e) {
				V = "-2";
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
				if (client != null) {
					// Each call builds a new client, so shutting down its connection manager
					// releases that client's connections.
					client.getConnectionManager().shutdown();
				}
			}
			return V;
		}
		
		public void SoundHint(){
			// Does nothing while the sound is playing or after onDestroy has released it.
			if(music != null){
				if(!music.isPlaying()){
					music.start();
				}
			}
		}
	}

}
