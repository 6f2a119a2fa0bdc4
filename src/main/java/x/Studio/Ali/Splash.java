/*
 * Shows an animated splash screen while it binds to OnlineService, asks that service for a check
 * result and then either logs in and walks to the device list or offers an update download. The
 * flow is chained: the service connection starts LoadingAsyncTask, its result decides between a
 * login, a LAN refresh or a dialog, and each callback of OnlineServiceCallback triggers the next
 * service call until GetDeviceStateListCallback opens MyList. Back key presses, dialog buttons and
 * login failure all leave through onKeyDown, which returns to Start. The update path downloads an
 * APK on a worker thread, reports progress through the UI handler and finally opens the package
 * installer.
 */
package x.Studio.Ali;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import x.Studio.Core.IOnlineServiceCallback;
import x.Studio.Core.IServiceCall;
import x.Studio.Core.OnlineService;
import x.Studio.Core.StandardProcesses;

/**
 * Entry screen that owns the binding to OnlineService and the update download; the fields below
 * are shared between the UI thread, the binder callbacks and the worker threads.
 */
public class Splash extends Activity {
	//--------service ---------//
	private LoadingAsyncTask myTask;
	/**
	 * Set only once the service connects and cleared on disconnect or failure, so every later use
	 * depends on the connection having happened.
	 */
	private IServiceCall Service;
	/**
	 * Connecting is what starts the check: the task is created in onCreate but only executed here,
	 * after Service is set.
	 */
	private ServiceConnection SerConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className,
				IBinder binderService) {
			try {
				Service = (IServiceCall) binderService;
				if (myTask != null) {
					// The task receives 1 for online mode and 0 for LAN mode and passes them on to
					// Service.Check; an AsyncTask runs only once, so a second connection makes
					// execute throw, and the catch below handles that.
					myTask.execute(new Integer[] { IsOnline ? 1 : 0 });
				}
			} catch (Exception e) {
				// Any failure while connecting leaves Service null, which later makes the task
				// return an empty result and show the network error dialog.
				Service = null;
				if (e instanceof RemoteException)
					Log.d("Data", "Service can't registerCallback");
				else
					Log.d("Data", "Service can't connected");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			Service = null;
		}
	};

	// -----------Loading-----------
	private AnimationDrawable frameAnimation = new AnimationDrawable();
	// ----------UserInfo---------//
	private boolean IsUserInfoOK = false;
	private String UserName;
	private String PassWord;
	// -----Other-----//
	private boolean IsKill = false;
	/**
	 * Set when the check returns 1, so ExitServiceBind knows whether a callback may need
	 * unregistering.
	 */
	private boolean IsRegisterServiceCallback = false;
	/**
	 * Holds whichever info dialog is showing, so the back path can dismiss it before leaving.
	 */
	private Dialog MyDialog = null;
	/**
	 * Read from the "IsOnline" extra; it selects login versus LAN mode and whether the callback is
	 * registered at all.
	 */
	private boolean IsOnline = true;
	//---------------//
	
	// -----------回调----------//
	private IOnlineServiceCallback OnlineServiceCallback = new IOnlineServiceCallback.Stub() {

		// 区域Monster服务器回调
		@Override
		public void RegionMonServerCallBack(int RET_Code)
				throws RemoteException {
			// Code 1 continues the chain by fetching the device list; any other code quits the
			// service and reports a login error.
			if (RET_Code == 1) {
				// 获取设备列表
				Service.GetDeviceList(0);
			} else {
				Service.Quit();
				Toast.makeText(Splash.this, R.string.str_Login_Error,
						Toast.LENGTH_LONG).show();
			}
		}

		// 登录回调
		@Override
		public void LoginCallBack(int RET_Code) throws RemoteException {
			// Unlike the region callback, success here is code 0; any other code takes the same
			// exit as the back key.
			if (RET_Code == 0) {
				// 获取Monster服务器
				Service.RegionOnlineServer();
			} else {
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		}

		// 设备状态列表回调
		@Override
		public void GetDeviceStateListCallback() throws RemoteException {
			// Last step of the chain: the device states have arrived, so the device list can open.
			EnterDeviceList();
		}

		// 设备列表回调
		@Override
		public void GetDeviceListCallBack() throws RemoteException {
			// The device list has arrived, so fetch its states next; that reply arrives in
			// GetDeviceStateListCallback.
			Service.GetDeviceListState(0);
		}
	};

	// -----------更新-----------//
	private ProgressDialog UpdateProgressDialog;//更新进度框
	/**
	 * Volatile because the dialog key listener sets it on the UI thread while the download thread
	 * polls it between reads.
	 */
	private volatile boolean IsCancel = false;//是否取消更新
	/**
	 * Last percentage handed to the UI; the posted runnable reads this field rather than a
	 * captured value.
	 */
	private int inputProgressValue = 0;//更新百分率
	private String LoadingMsg = "";//更新Loading提示
	// ----------------------//
	
	//---线程控制---//
	private Handler handler = new Handler();
	//------------// 	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//----initUi----//
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.s);
		//-------------
		ImageView imgView = (ImageView) findViewById(R.id.imageview);
		imgView.setBackgroundResource(R.anim.splash);
		// Get the background, which has been compiled to an AnimationDrawable object.
		frameAnimation = (AnimationDrawable) imgView.getBackground();
		// Start the animation.
		Thread splashTimer = new Thread() {
			// Every 500 ms, starts the frame animation if it is not yet running and ends the
			// thread once it runs.
			public void run() {
				try {
					while (true) {
						sleep(500);
						if (frameAnimation.isRunning()) {
							break;
						} else {
							frameAnimation.start();
						}
					}
				} catch (Exception e) {
				}
			}
		};
		splashTimer.start();
		// The service is created by the binding itself; the task only runs after
		// onServiceConnected fires.
		if (SerConnection != null) {
			if (!IsKill)
				try {
					bindService(
							new Intent(Splash.this, OnlineService.class),
							SerConnection, Context.BIND_AUTO_CREATE);
				} catch (Exception e) {
				}
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		String Name = bundle.getString("Name");
		String Word = bundle.getString("Word");
		// Defaults to online when the extra is absent; in LAN mode the user name and password are
		// not checked.
		IsOnline = intent.getBooleanExtra("IsOnline", true);
		//---如果是在线模式需要先判断UserName/PassWord是否为空---//
		if(IsOnline){
			// Credentials count as usable only when both are non-null and non-empty; otherwise a
			// toast appears and the login is skipped later.
			if (Name != null && Word != null) {
				if (Word.length() > 0 && Name.length() > 0) {
					IsUserInfoOK = true;
					UserName = Name;
					PassWord = Word;
				}else {
					Toast.makeText(this,R.string.str_UserName_And_PassWord_No_Empty, Toast.LENGTH_SHORT).show();
				}
			}else {
				Toast.makeText(this,R.string.str_UserName_And_PassWord_No_Empty, Toast.LENGTH_SHORT).show();
			}
		}
		// Created here but executed from onServiceConnected, so the check waits for the binding.
		myTask =  new LoadingAsyncTask();  
	}

	private void EnterDeviceList() {
		// 设置开机参数
		StandardProcesses setting = new StandardProcesses(Splash.this);
		setting.Set(Splash.this, true);

		if(Service!=null)
		Service.SoundHint();
		// Unregisters the callback before leaving; the service is stopped only if the back key has
		// set IsKill.
		ExitServiceBind();
		// 进入设备列表
		Intent ActivityIntent = new Intent();
		ActivityIntent.setAction(Intent.ACTION_MAIN);
		ActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// CLEAR_TOP together with finish() leaves MyList without this screen under it.
		ActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityIntent.setClass(this, MyList.class);
		startActivity(ActivityIntent);
		finish();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is consumed because true is returned, but only back acts; the code also calls
		// this with a null event to reuse the exit path.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// IsKill is set after this call, so this pass only unregisters; the service stop
			// happens in the second ExitServiceBind call from onDestroy after finish().
			ExitServiceBind();
			IsKill = true;
			if (MyDialog != null && MyDialog.isShowing())
				MyDialog.dismiss();
			Intent ActivityIntent = new Intent();
			ActivityIntent.setAction(Intent.ACTION_MAIN);
			ActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			ActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ActivityIntent.setClass(this, Start.class);
			startActivity(ActivityIntent);
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		ExitServiceBind();
		// Each exit path ends in finish(), so the binding made in onCreate is released here.
		unbindService(SerConnection);
		super.onDestroy();
	}

	// 退出服务绑定
	private void ExitServiceBind() {
		ActivityManager manager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 30 running services; the unregister and stop below run only if
		// OnlineService is among them and Service is set.
		List<ActivityManager.RunningServiceInfo> ServiceList = manager
				.getRunningServices(30);
		if (ServiceIsStart(ServiceList, OnlineService.class.getName())) {
			if (Service != null) {
				// The callback is registered only in online mode after a check result of 1, hence
				// both conditions.
				if (IsRegisterServiceCallback && IsOnline)
					Service.unregisterCallback(OnlineServiceCallback);
				if (IsKill)// 关闭Service
					stopService(new Intent(Splash.this,
							OnlineService.class));
			}
		}
	}

	// Servie是否启动
	private boolean ServiceIsStart(
			List<ActivityManager.RunningServiceInfo> mServiceList,
			String ClassName) {
		boolean IsStart = false;
		// Linear search by fully qualified class name; returns false for an empty list.
		for (int i = 0; i < mServiceList.size(); i++) {
			if (ClassName.equals(mServiceList.get(i).service.getClassName())) {
				IsStart = true;
				break;
			}
		}
		return IsStart;
	}

	// 延时1.5秒自动跳入设备列表
	private void AutoGoToDeviceList() {
		Thread DelayTimer = new Thread() {
			public void run() {
				// Three 500 ms sleeps with i = 0, 1, 2; after the third sleep i is 2, so the
				// device list opens about 1.5 seconds later, and an interrupt ends the loop
				// without opening it.
				for (int i = 0; i != 3; i++) {
					try {
						sleep(500);
						if (i == 2) {
							EnterDeviceList();
							break;
						}
					} catch (Exception e) {
						break;
					}
				}
			}
		};
		DelayTimer.start();
	}

	/**
	 * Runs Service.Check off the UI thread and dispatches on its number, turned into a string, on
	 * the UI thread.
	 */
	private class LoadingAsyncTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String retS = "";
			if (Service != null) {
				// Without a service the result stays the empty string, which falls through to the
				// network error dialog.
				int ret = Service.Check(params);
				retS = String.valueOf(ret);
			}
			return retS;
		}

		@Override
		protected void onPostExecute(final String result) {
			// Result 0 and any unknown value only show a dialog whose OK button exits; 1
			// continues, 2 offers the update.
			if (result.equals("0")) {
				ShowInfoDialog(R.string.str_Update_No);
			} else if (result.equals("1")) {
				// Set before the mode check, so in LAN mode it is true even though no callback is
				// registered.
				IsRegisterServiceCallback = true;
				if (IsOnline) {
					Service.registerCallback(OnlineServiceCallback);
					String Host = getResources().getString(R.string.Host).trim();
					//---------UserName/PassWord正常并且服务器地址不为空--------//
					if (IsUserInfoOK &&(Host.length()>0))
						Service.Login(UserName, PassWord,Host);
				} else {
					// A return of 0 triggers a LAN refresh; either way the device list opens after
					// the delay.
					int ret = Service.RegionLanServer();
					if (ret == 0)
						Service.RefreshLan();
					AutoGoToDeviceList();
				}
			} else if (result.equals("2")) {// 需要更新
				ShowInfoDialog(R.string.str_Update);
			} else {// check接口请求出错
				ShowInfoDialog(R.string.str_Net_Error);
			}
		}
	}
	//--------------------------//

	//---M 显示提示信息对话框---//
	private void ShowInfoDialog(int InfoTextId){
		// Only the update dialog starts the download from its OK button; the other dialogs leave
		// through the back path.
		if (InfoTextId == R.string.str_Update) {// 需要更新
			MyDialog = new AlertDialog.Builder(Splash.this)
			.setCancelable(false)
			.setTitle(R.string.str_Tips)
			.setMessage(InfoTextId)
			.setPositiveButton(R.string.str_Sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (MyDialog != null&& MyDialog.isShowing())
								MyDialog.dismiss();
							// 开始下载更新
							Update();
						}
					}).create();
		}else {
			MyDialog = new AlertDialog.Builder(Splash.this)
			.setCancelable(false)
			.setTitle(R.string.str_Tips)
			.setMessage(InfoTextId)
			.setPositiveButton(R.string.str_Sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							onKeyDown(KeyEvent.KEYCODE_BACK, null);
						}
					}).create();
		}
		// Both dialogs are not cancelable, so OK is the only way out of them.
		if(MyDialog != null && !MyDialog.isShowing())
			MyDialog.show();
	}
	//----------------------//
	
	// 更新
	private void Update() {
		// The first call builds the dialog and starts the download; any later call, with the
		// dialog already built, exits like the back key.
		if (UpdateProgressDialog == null) {
			// 初始化DialogTips
			UpdateProgressDialog = new ProgressDialog(Splash.this);
			LoadingMsg = getResources().getString(R.string.Str_Update_Loading);
			UpdateProgressDialog.setMessage(LoadingMsg);
			// 设置标题
			UpdateProgressDialog.setTitle(R.string.Str_Update_Tips);
			// 设置是否模糊
			UpdateProgressDialog.setIndeterminate(true);
			// 设置是否取消
			UpdateProgressDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Any key on the progress dialog cancels: the download loop stops at
							// its next read and no error message is shown.
							IsCancel = true;
							if (UpdateProgressDialog.isShowing()) {
								UpdateProgressDialog.hide();
								UpdateProgressDialog.dismiss();
							}
							return true;
						}
					});
			if (!UpdateProgressDialog.isShowing()) {
				UpdateProgressDialog.show();
			}
			// 下载更新文件
			DownLoadFileForUpdate(Service.GetUpdateURL());
		} else {
			onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	// 根据执行结果更新更新进度
	void UpdateProgressDialog(int Value) {
		// Values above 100 mean the download is finished, 0 to 100 are percentages and negatives
		// are errors; each case posts to the UI thread because the caller is the download thread.
		if (Value > 100) {// 更新进度完成，开始安装
			handler.post(new Runnable() {
				public void run() {
					UpdateProgressDialog.dismiss();
					RunUpdatePackage();// 运行更新包
				}
			});
		} else if (Value >= 0) {// 更新进度
			// A value of 37 shows the loading text followed by "37%".
			inputProgressValue = Value;
			handler.post(new Runnable() {
				public void run() {
					UpdateProgressDialog.setMessage(new StringBuilder().append(
							LoadingMsg).append(inputProgressValue).append("%")
							.toString());
				}
			});
		} else {// 更新出错
			handler.post(new Runnable() {
				public void run() {
					UpdateProgressDialog.setMessage(getResources().getString(
							R.string.Str_Update_Error));
				}
			});
		}
	}

	// 运行更新包
	void RunUpdatePackage() {
		// 关闭Service
		ExitServiceBind();
		// Opens the downloaded file with the APK MIME type so the system installer handles it,
		// then ends the process.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(
						"/sdcard/Android/data/x.Studio/plug2view/update/",
						"temp.apk")),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
		System.exit(0);// 关闭虚拟机
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 下载文件
	private void DownLoadFileForUpdate(final String LinkURL) {
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(LinkURL);
				HttpResponse response;
				boolean IsLoadSuccess = false;
				FileOutputStream Output = null;
				File LoadFile = null;
				int progressRate = 0;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					final long length = entity.getContentLength();
					InputStream is = entity.getContent();
					// Requires a known, positive content length and mounted external storage;
					// otherwise nothing is written and the download counts as failed.
					if (is != null && length > 0 && !IsCancel) {// 有内容
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {// 有内存卡
							// 创建更新目录
							LoadFile = new File(
									"/sdcard/Android/data/x.Studio/plug2view/update/",
									"temp.apk");
							// mkdirs on the file path creates the parent folders and a temp.apk
							// directory, and the delete below removes that empty directory or an
							// old file, so the stream can create the file.
							if (!LoadFile.exists()) {
								LoadFile.mkdirs();
							}
							// 删除旧文件
							LoadFile.delete();
							Output = new FileOutputStream(LoadFile);
							byte[] buf = new byte[1024];
							int ch = -1;
							long count = 0;
							while (!IsCancel && (ch = is.read(buf)) != -1) {
								Output.write(buf, 0, ch);
								count += ch;
								// For 512 bytes of 2048 this gives (512 / 2048) * 100 = 25; the
								// double division keeps small fractions from dropping to zero.
								progressRate = (int) (((double) count / length) * 100);
								UpdateProgressDialog(progressRate);
							}
							// 更新已完成
							if (count == length) {
								IsLoadSuccess = true;
								if (progressRate != 100)
									progressRate = 100;
								UpdateProgressDialog(progressRate);
							}
						}
					}
					// 关闭流
					if (Output != null) {
						Output.flush();
						Output.close();
					}
					if (IsLoadSuccess) {
						UpdateProgressDialog(progressRate);
					}
				} catch (ClientProtocolException e) {
					IsLoadSuccess = false;
				} catch (IOException e) {
					IsLoadSuccess = false;
					e.printStackTrace();
				}
				if (IsLoadSuccess) {
					// 101 is the signal for the UI handler to dismiss the dialog and run the
					// installer.
					UpdateProgressDialog(101);
				} else {// 下载失败
					try {
						if (Output != null)
							Output.close();
						if (LoadFile != null && LoadFile.exists())
							LoadFile.delete();
					} catch (Exception e) {
					}
					// A cancel deletes the partial file without the error message; only other
					// failures show it.
					if (!IsCancel)
						UpdateProgressDialog(-1);
				}
				// Runs in every case, releasing the client's connections after success, failure or
				// cancel.
				client.getConnectionManager().shutdown();
			}
		}.start();
	}
}
