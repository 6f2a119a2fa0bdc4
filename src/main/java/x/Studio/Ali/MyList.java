/*
 * Shows the devices known to a bound OnlineService in an ExpandableListView and lets the user open
 * a chosen device in Video. The network mode from NetType decides which service callback is
 * registered, which cache feeds the list and which adapter draws it: online groups of terminals
 * through xListAdapter, or a flat list of LAN terminals through xListAdapterForLan. A long press
 * builds a context menu that copies the pressed terminal into a field, and the context item
 * handler passes that copy to Video. Tapping the icon of an empty online group asks the service
 * for that group's devices, and the service callbacks then add the children, dismiss the loading
 * dialog and expand the group. Quitting runs the service's quit call on a background thread, then
 * finishes and ends the process.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import x.Studio.Core.IDeviceListServiceCallback;
import x.Studio.Core.ILanServiceCallback;
import x.Studio.Core.IServiceCall;
import x.Studio.Core.NetType;
import x.Studio.Core.OnlineService;
import x.Studio.Core.StandardProcesses;
import x.Studio.Core.Terminal;
import x.Studio.Core.TerminalGroup;
import x.Studio.Core.TerminalLan;
import x.Studio.UI.J.Video;

public class MyList extends Activity {
	private IServiceCall ServiceCall;
	private ImageButton btnReturn;
	private xListAdapter listAdapter = null;
	private xListAdapterForLan lanListAdapter = null;
	private ExpandableListView DeviceListView;
	/**
	 * Set by the context menu listener when a long press shows the menu and read by
	 * onContextItemSelected; the listener sets it to null first, so a press on a row that gets no
	 * menu cannot replay an earlier terminal. The LAN field below follows the same rule.
	 */
	private Terminal TerminalObjectForPlayActivity = null;
	private TerminalLan TerminalLanObjectForPlayActivity = null;//局域网设备
	/**
	 * When true, ExitServiceBind also stops OnlineService after unregistering the callbacks.
	 */
	private boolean IsKill = false;
	private Dialog CloseDialog = null;
	private ProgressDialog progressDialog = null;
	/**
	 * Used as the bundle key for both the boolean handed to Start in GoBackLogin and the
	 * serialized terminal handed to Video.
	 */
	public static final String DataTransportKEY = "transport@mail.example";
	/**
	 * Last tapped group and child; -1 means none, and a group tap resets the child to -1.
	 */
	private int myGroupPosition = -1;
	private int myChildPosition = -1;
	/**
	 * Position of the group whose icon started a device fetch; -1 means no fetch is pending, and
	 * the service callbacks use it to find the group to fill and expand.
	 */
	private int CacheGroupPosition = -1;
	/**
	 * FormId passed to GetDeviceList, kept so GetDeviceListCallBack can query the same group's
	 * state.
	 */
	private int CacheDeviceGroupId = -1;
	private TerminalGroup CacheTerminalGroup = null;
	/**
	 * Screen height in pixels, read in onCreate before any adapter is built and used to pick the
	 * row height.
	 */
	private int HeightPixels = -1;
	/**
	 * Non-null from the start of a group fetch until GetDeviceStateListCallback clears it, so it
	 * also blocks a second fetch while one is running.
	 */
	private ProgressDialog GetSubChildForGroupDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.e);
		
		btnReturn = (ImageButton) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowQuitDialog();
			}
		});
		
		DeviceListView = (ExpandableListView) findViewById(R.id.expandableListView);
		
		// Returning false lets the list still expand or collapse the group; the child listener
		// returns true and so consumes child taps.
		DeviceListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				myGroupPosition = groupPosition;
				myChildPosition = -1;
				return false;
			}
		});
		DeviceListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				myGroupPosition = groupPosition;
				myChildPosition = childPosition;
				return true;
			}
		});
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		HeightPixels = dm.heightPixels;
		
		// The flag is read and then set to false, so a later onCreate sees false unless something
		// sets it again; when it was already false the user is sent back to Start and the process
		// ends.
		StandardProcesses Processes = new StandardProcesses(MyList.this);
		boolean IsStandardProcess = Processes.Get(MyList.this);
		Processes.Set(MyList.this,false);
		if (!IsStandardProcess) {
			GoBackLogin();
		}
		
		// BIND_AUTO_CREATE creates the service if needed, and the list is filled only once
		// onServiceConnected runs; a failure here is ignored, leaving ServiceCall null and the
		// list empty.
		try {
			bindService(new Intent(MyList.this, OnlineService.class), DataServiceConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
		}
		
	}	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP plus a true boolean under DataTransportKEY opens Start, then Quit
	 * finishes this activity and ends the process.
	 */
	private void GoBackLogin() {
		Intent intent = new Intent();
	    intent.setClass(this, Start.class);
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    Bundle mBundle = new Bundle();
	    mBundle.putBoolean(DataTransportKEY, true);
	    intent.putExtras(mBundle);
	    startActivity(intent);
	    Quit();
	}
	
	/**
	 * The cast only succeeds when the binder the service returns implements IServiceCall. Exactly
	 * one of the two callbacks is registered, chosen by network mode, and the list is built right
	 * after; on any failure ServiceCall becomes null, so BindMyList, the refresh and the quit task
	 * do nothing.
	 */
	private ServiceConnection DataServiceConnection = new ServiceConnection() {//绑定的数据服务
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {			
			try {
				//获得服务代理对象,registerCallback
				ServiceCall = (IServiceCall) service;
				NetType NT = new NetType();
				boolean NetType = NT.Get(MyList.this);
				if (NetType) {
					ServiceCall.registerCallback(ServiceCallback);
				}else {
					ServiceCall.registerCallback(LanServiceCallback);
				}
				BindMyList();
			}catch (Exception e) {
				ServiceCall = null;
				if (e instanceof RemoteException) {
					Log.v(tag, "Service can't registerCallback");
				} else {
					Log.v(tag, "Service can't connected");
				}
				e.printStackTrace();
			}
			
		}
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes later list builds, refreshes and quit calls skip the
			// service.
			ServiceCall = null;
		}
	};	
	/**
	 * Called from onServiceConnected and from each LAN list callback. The first call in a mode
	 * creates the adapter and its context menu listener. Later calls only swap the adapter's
	 * DataSource and call setAdapter again so the list redraws with the new data. In online mode a
	 * null cache is skipped; in LAN mode it is passed on and the adapter then shows no rows.
	 */
	private void BindMyList() {
		if (ServiceCall != null) {
			//判断网络类型
			NetType NT = new NetType();
			boolean NetType = NT.Get(MyList.this);
			if (NetType) {
				//网络模式
				List<TerminalGroup> DataSource = ServiceCall.GetOnlineTerminalCache();//获取数据源
				if (DataSource != null) {
					if (listAdapter == null) {
						listAdapter = new xListAdapter(MyList.this, DataSource,HeightPixels);
						//注意创建上下文菜单的方法放在设置数据集之前才有用
						this.DeviceListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							public void onCreateContextMenu(
									android.view.ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {
								//这里需要注意一下 ,在用ExpandableListView.ExpandableListContextMenuInfo 时，拿到的packedPosition 的值与实际想象的会完全不一样，
								//需要通过ExpandableListView的方法转换一下
								
								TerminalObjectForPlayActivity = null;
								ExpandableListView.ExpandableListContextMenuInfo ListMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
								if (ExpandableListView.getPackedPositionType(ListMenuInfo.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
									TerminalGroup TG = ServiceCall.GetOnlineTerminalCache().get(ExpandableListView.getPackedPositionGroup(ListMenuInfo.packedPosition));
									if (TG != null) {
										Terminal T = TG.getGroup();				
										if (T.Type == Terminal.TerminalType.Group || T.Type == Terminal.TerminalType.None) {
											//组或无效信息，不显示菜单
										}else {
											// 设置上下文菜单标题
											menu.setHeaderTitle(R.string.str_Title_);
											MenuInflater inflater = getMenuInflater();
											inflater.inflate(R.menu.a, menu);
											TerminalObjectForPlayActivity = T.Copy();
											if (T.Type == Terminal.TerminalType.DVR) {
												//所选位置为某一DVR通道
												TerminalObjectForPlayActivity.setTagId(0);
											}
										}
									}
								} else if (ExpandableListView.getPackedPositionType(ListMenuInfo.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
									TerminalGroup TG = ServiceCall.GetOnlineTerminalCache().get(ExpandableListView.getPackedPositionGroup(ListMenuInfo.packedPosition));
									if (TG != null) {
										Terminal T = TG.getGroup();
										if (T.Type == Terminal.TerminalType.DVR) {
											// 设置上下文菜单标题
											menu.setHeaderTitle(R.string.str_Title_);
											MenuInflater inflater = getMenuInflater();
											inflater.inflate(R.menu.a, menu);
											TerminalObjectForPlayActivity = T.Copy();
											//所选位置为某一DVR通道索引
											int childIndex = ExpandableListView.getPackedPositionChild(ListMenuInfo.packedPosition);
											TerminalObjectForPlayActivity.setTagId(childIndex);								
										}
									}
								}
							}
						});
						// Hides the expand arrows; group rows show their own icon, whose tap
						// starts a fetch.
						this.DeviceListView.setGroupIndicator(null);//隐藏组控制项
					}else {
						listAdapter.DataSource = DataSource;
					}
					this.DeviceListView.setAdapter(listAdapter);
				}
			}else {
				//非网络模式，本地局域网设备
				List<TerminalLan> DataSource = ServiceCall.GetLanTerminalCache();//获取数据源
				if (lanListAdapter == null) {
					lanListAdapter = new xListAdapterForLan(MyList.this, DataSource,HeightPixels);
					
					// Only group presses are handled because the LAN adapter has no children. A
					// terminal whose type or state is None gets no menu, and an hkdvr terminal is
					// tagged 0.
					this.DeviceListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {					
						@Override
						public void onCreateContextMenu(android.view.ContextMenu menu, View v,
								ContextMenu.ContextMenuInfo menuInfo) {
							TerminalLanObjectForPlayActivity = null;
							ExpandableListView.ExpandableListContextMenuInfo ListMenuInfo = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
							if (ExpandableListView.getPackedPositionType(ListMenuInfo.packedPosition) == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
								TerminalLan T = ServiceCall.GetLanTerminalCache().get(ExpandableListView.getPackedPositionGroup(ListMenuInfo.packedPosition));
								if (T != null) {
									if (T.Type == TerminalLan.TerminalLanType.None 
											|| T.State == TerminalLan.TerminalLanState.None) {
										//无效信息
									}else {
										// 设置上下文菜单标题
										menu.setHeaderTitle(R.string.str_Title_);
										MenuInflater inflater = getMenuInflater();
										inflater.inflate(R.menu.a, menu);
										TerminalLanObjectForPlayActivity = T.Copy();
										if (T.Type == TerminalLan.TerminalLanType.hkdvr) {
											//所选位置为某一DVR通道
											TerminalLanObjectForPlayActivity.setTagId(0);
										}
									}
								}
							}
						}
					});


					this.DeviceListView.setGroupIndicator(null);
				}else {
					lanListAdapter.DataSource = DataSource;
				}			
				this.DeviceListView.setAdapter(lanListAdapter);
			}
		}		
	}
	
	/**
	 * Only LAN mode inflates a menu and defers to super for the result; online mode returns true
	 * without adding items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean flag = true;
		NetType NT = new NetType();
		boolean NetType = NT.Get(MyList.this);
        if (!NetType) {
        	//非网络模式，本地局域网列表显示
        	MenuInflater HMenuInflater = getMenuInflater();  
        	HMenuInflater.inflate(R.menu.c, menu);
        	flag =  super.onCreateOptionsMenu(menu);  
		}
		return flag;
	}
	/**
	 * Any options item triggers a LAN refresh, whatever its id; the new list arrives through
	 * LanServiceCallback, which rebuilds the view.
	 */
	public boolean onOptionsItemSelected(MenuItem item) { 
		RefreshLanTerminalList();
		return super.onOptionsItemSelected(item);  
	}
	
	private void RefreshLanTerminalList() {
		if (ServiceCall != null) {
			ServiceCall.RefreshLan();
			Toast.makeText(getApplicationContext(), R.string.str_Lan_Refreshint, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * super's result is returned unchanged. For R.id.z the current network mode picks which copied
	 * terminal to send, and nothing starts when that copy is null. Video gets the mode under
	 * "NetType" and the terminal under DataTransportKEY.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		// 相应菜单项的id值为此，则处理
		boolean result = super.onContextItemSelected(item);
		switch (item.getItemId()) {
		case R.id.z:
			NetType NT = new NetType();
			boolean NetType = NT.Get(MyList.this);
			if (NetType) {
				if (TerminalObjectForPlayActivity != null) {
					Intent intent = new Intent();
					intent.setClass(MyList.this, Video.class);
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("NetType", NetType); 
					mBundle.putSerializable(DataTransportKEY,TerminalObjectForPlayActivity);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}else {
				//处理非网络模式下相关菜单
				if (TerminalLanObjectForPlayActivity != null) {
					Intent intent = new Intent();
					intent.setClass(MyList.this, Video.class);
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("NetType", NetType); 
					mBundle.putSerializable(DataTransportKEY,TerminalLanObjectForPlayActivity);
					intent.putExtras(mBundle);
					startActivity(intent);
				}
			}
			break;
		}
		return result;
	}
	/**
	 * An Id of zero or less is ignored, and so is a call while the loading dialog exists. The
	 * dialog cannot be cancelled and stays up until GetDeviceStateListCallback dismisses it. The
	 * request's return value is only logged.
	 */
	private void GetGroupSubChild(int Id) {
		if (Id > 0) {
			if (GetSubChildForGroupDialog == null) {
				GetSubChildForGroupDialog = ProgressDialog.show(MyList.this, "", getResources().getString(R.string.str_Loading_));
				GetSubChildForGroupDialog.setCancelable(false);
				CacheDeviceGroupId = Id;
				int result = ServiceCall.GetDeviceList(Id,true);
				Log.v("GetGroupSubChild(" + Id + ")",String.valueOf(result));
			}
		} 
	}
	
	/**
	 * Back shows the quit dialog and falls through into the Menu case, so both keys return false;
	 * any other key returns true without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean supRetVal = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ShowQuitDialog(); 
		case KeyEvent.KEYCODE_MENU:
			supRetVal = false;
			break;
		}
		return supRetVal;
	}
	
	/**
	 * Each group is a TerminalGroup whose children come from its getChild. DataSource is public so
	 * BindMyList can replace it in place.
	 */
	public class xListAdapter extends BaseExpandableListAdapter {
		private int ListItemHeight = 47;		
		private Context context;
		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		public List<TerminalGroup> DataSource;
		public xListAdapter(Context context,List<TerminalGroup> DataSource) {
			this.context = context;
			mChildInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.DataSource = DataSource;
			ListItemHeight = 47;
		}
		/**
		 * Example: a 480-pixel-high screen gets 47-pixel rows, while an 800 or taller one gets 67;
		 * the two-argument constructor always uses 47.
		 */
		public xListAdapter(Context context, List<TerminalGroup> DataSource, int HeightPixels) {
			this.context = context;
			mChildInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.DataSource = DataSource;
			if (HeightPixels < 800) {
				//屏幕高度小于800时使用较小的固定行高
				ListItemHeight = 47;
			}else {
				ListItemHeight = 67;
			}
		}
		/**
		 * Ids are plain positions, which change whenever the data source is swapped.
		 */
		public boolean hasStableIds() {
			return false;
		}
		/**
		 * A null data source yields null; a group index outside the list throws from List.get.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			Object child = null;
			if (this.DataSource != null) {
				child = this.DataSource.get(groupPosition).getChild(childPosition);
			}
			return child;
		}
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			int count = 0;
			if (this.DataSource != null) {
				count = this.DataSource.get(groupPosition).getChildSize();
			}
			return count;
		}

		public Object getGroup(int groupPosition) {
			Object group = null;
			if (this.DataSource != null) {
				group = this.DataSource.get(groupPosition);
			}
			return group;
		}

		public int getGroupCount() {
			int count = 0;
			if (this.DataSource != null) {
				count = this.DataSource.size();
			}
			return count;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		/**
		 * A new row view is inflated only when no recycled one is given. Inflating with a null
		 * parent keeps none of the layout's own size, so the row height is set explicitly.
		 */
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {			
			ItemHolder holder;
			if (convertView == null) {
				convertView = mChildInflater.inflate(R.layout.a, null);

				holder = new ItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.im);
				holder.text = (TextView) convertView.findViewById(R.id.tx);
				
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, this.ListItemHeight);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// When the group is null or has no children, the recycled view keeps whatever text and
			// icon it showed before.
			Terminal info = null;
			if (this.DataSource != null) {
				if (this.DataSource.get(groupPosition) != null 
						&& this.DataSource.get(groupPosition).getChildSize() > 0) {
					info = this.DataSource.get(groupPosition).getChild(childPosition);
				}			
			}
			if (info != null && holder != null) {
				holder.text.setText(info.getName());
				Drawable draw = context.getResources().getDrawable(info.getImageId());
				holder.icon.setImageDrawable(draw);
			}
			return convertView;
		}		
		/**
		 * The icon's click listener is attached once per inflated view. Because a recycled view
		 * may now stand for another group, the listener reads the group position from the icon's
		 * tag instead of capturing groupPosition.
		 */
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.b, null);

				holder = new ItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.e);
				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the Integer set during binding; it is turned into text and
						// parsed back.
						int GroupPosition = Integer.parseInt(v.getTag().toString());
						// The position is checked against the service's current cache, which may
						// differ in size from the adapter's list.
						if (ServiceCall.GetOnlineTerminalCache() != null && GroupPosition > -1 && ServiceCall.GetOnlineTerminalCache().size() > GroupPosition) {
							// This local variable shadows the field of the same name; the field is
							// not touched here.
							TerminalGroup CacheTerminalGroup = ServiceCall.GetOnlineTerminalCache().get(GroupPosition);
							if (CacheTerminalGroup != null) {
								Terminal G = CacheTerminalGroup.getGroup();
								if (G != null) {
									if (G.Type == Terminal.TerminalType.Group) {
										Log.v("Info", "Is Group," + CacheTerminalGroup.getChildSize());
										//点击小图标,只有数据为空时才去创建请求
										if (CacheTerminalGroup.getChildSize() == 0 && GetSubChildForGroupDialog == null) {
											Long formId = G.FormId;
											if (formId > 0) {
												CacheGroupPosition = GroupPosition;
												GetGroupSubChild(formId.intValue());
											}
										}
									} else if (G.Type == Terminal.TerminalType.None) {
										//无效信息，不处理
									} else {
										Log.v("Info", G.Type.toString());
									}
								}
							}						
						}			
					}
				});
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, this.ListItemHeight);
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
				holder.text = (TextView) convertView.findViewById(R.id.y);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			//复用的视图也要更新图标对应的组位置
			holder.icon.setTag(groupPosition);
			TerminalGroup info = null;
			if (this.DataSource != null) {
				info = this.DataSource.get(groupPosition);
			}
			if (info != null && holder != null) {
				holder.text.setText(info.getGroup().getName());
				Drawable draw = context.getResources().getDrawable(info.getGroup().getImageId());
				holder.icon.setImageDrawable(draw);
			}
			return convertView;
		}

		class ItemHolder {
			ImageView icon;
			TextView text;
		}

	}
	
	/**
	 * LAN terminals form a flat list: every group has zero children, so the list never asks for a
	 * child view.
	 */
	public class xListAdapterForLan extends BaseExpandableListAdapter {
		private int ListItemHeight = 47;		
		private Context context;
		private LayoutInflater mGroupInflater;
		private List<TerminalLan> DataSource;
		public xListAdapterForLan(Context context,List<TerminalLan> DataSource) {
			this.context = context;
			mGroupInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.DataSource = DataSource;
			ListItemHeight = 47;
		}
		public xListAdapterForLan(Context context, List<TerminalLan> DataSource, int HeightPixels) {
			this.context = context;
			mGroupInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.DataSource = DataSource;
			if (HeightPixels < 800) {
				//屏幕高度小于800时使用较小的固定行高
				ListItemHeight = 47;
			}else {
				ListItemHeight = 67;
			}
		}
		public boolean hasStableIds() {
			return false;
		}
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public int getChildrenCount(int groupPosition) {
			return 0;
		}

		public Object getGroup(int groupPosition) {
			Object group = null;
			if (this.DataSource != null) {
				group = this.DataSource.get(groupPosition);
			}
			return group;
		}

		public int getGroupCount() {
			int count = 0;
			if (this.DataSource != null) {
				count = this.DataSource.size();
			}
			return count;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {			
			return null;
		}		
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.b, null);

				holder = new ItemHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.e);
				holder.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// In LAN mode an icon tap only records the position; no fetch is started.
						Log.i("DeviceList", v.getTag().toString());
						int GroupPosition = Integer.parseInt(v.getTag().toString());
						if (ServiceCall.GetLanTerminalCache() != null && GroupPosition > -1) {
							CacheGroupPosition = GroupPosition;
						}			
					}
				});
				
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, this.ListItemHeight);			
				convertView.setLayoutParams(lp);
				convertView.setTag(holder);
				holder.text = (TextView) convertView.findViewById(R.id.y);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			//复用的视图也要更新图标对应的组位置
			holder.icon.setTag(groupPosition);
			TerminalLan info = null;
			if (this.DataSource != null) {
				info = this.DataSource.get(groupPosition);
			}
			if (info != null && holder != null) {
				holder.text.setText(info.Id);
				Drawable draw = context.getResources().getDrawable(info.getImageId());
				holder.icon.setImageDrawable(draw);
			}
			return convertView;
		}

		class ItemHolder {
			ImageView icon;
			TextView text;
		}

	}
	/**
	 * The service is unbound before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		ExitServiceBind();
		super.onDestroy();
	}	
	/**
	 * Both callbacks are unregistered whatever mode registered them. DataServiceConnection is set
	 * to null after unbinding, so a second call, such as Disconnection followed by onDestroy, does
	 * not unbind again.
	 */
	private void ExitServiceBind() {
		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// Only the first 10 running services are searched. If OnlineService is not among them, no
		// unregister happens. The connection is unbound once, whether or not it is connected.
		List<ActivityManager.RunningServiceInfo> ServiceList = mActivityManager.getRunningServices(10);
		boolean IsRunning = ServiceIsStart(ServiceList, OnlineService.class.getName());
		if (IsRunning && ServiceCall != null) {
			ServiceCall.unregisterCallback(ServiceCallback);
			ServiceCall.unregisterCallback(LanServiceCallback);
			if (IsKill) {
				stopService(new Intent(MyList.this, OnlineService.class));
			}
		}
		if (DataServiceConnection != null) {
			unbindService(DataServiceConnection);
			DataServiceConnection = null;
		}
	}
	/**
	 * A linear scan by class name; an empty list returns false.
	 */
	private boolean ServiceIsStart(List<ActivityManager.RunningServiceInfo> mServiceList, String className) {
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	/**
	 * The dialog is built once and reused; the isShowing check keeps a second Back press from
	 * showing it twice. Cancel only closes it.
	 */
	private void ShowQuitDialog() {
		if (CloseDialog == null) {
			CloseDialog = new AlertDialog.Builder(MyList.this).setMessage(R.string.str_Close_Dialog_Content)
					.setPositiveButton(R.string.str_Sure,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Quitting();
								}
							})
					.setNegativeButton(R.string.str_Cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									
								}
							}).create();
		}
		if (!CloseDialog.isShowing()) {
			CloseDialog.show();
		}
	}
	/**
	 * The progress dialog cannot be cancelled and stays up while the task runs the service's quit
	 * call on a background thread; the task's onPostExecute then calls Quit on the UI thread.
	 */
	private void Quitting() {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(MyList.this, "",getResources().getString(R.string.str_Quiting_Sys));
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}		
		CallQuitAsyncTask task = new CallQuitAsyncTask();
		task.execute();
	}
	/**
	 * The progress dialog is dismissed before finish so its window is not left attached to a
	 * finished activity; System.exit then ends the process.
	 */
	public void Quit() {
        if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;			
		}
        finish();

        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Any exception from the quit call is printed and swallowed, so onPostExecute and Quit still
	 * run.
	 */
	private class CallQuitAsyncTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				if (ServiceCall != null) {
					boolean NetType = new NetType().Get(MyList.this);
					if (NetType) {
						ServiceCall.Quit();
					} else {
						//非网络模式下
						ServiceCall.QuitLanNow();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
			Quit();
		}
	}
	
	private IDeviceListServiceCallback ServiceCallback = new IDeviceListServiceCallback.Stub() {	
		@Override
		public void GetDeviceStateListCallback() throws RemoteException {
			Log.v(tag, "GetDeviceStateListCallback");
			if (GetSubChildForGroupDialog != null) {
				if (GetSubChildForGroupDialog.isShowing()) {
					GetSubChildForGroupDialog.dismiss();
				}
				GetSubChildForGroupDialog = null;
			}
			if (CacheGroupPosition > -1) {
				DeviceListView.expandGroup(CacheGroupPosition);
			}
			CacheTerminalGroup = null;
			CacheGroupPosition = -1;
			CacheDeviceGroupId = -1;
		}		
		// Example: if the clicked group has FormId 12 and the fetch holds five entries, three with
		// FormId 12, those three are added. FormIds are compared by value because parentFormId is
		// a primitive long.
		@Override
		public void GetDeviceListCallBack() throws RemoteException {
			// Every device of the group's fetch whose FormId equals the clicked group's FormId is
			// added as a child of the clicked group. This runs only while a click position is
			// cached and the fetch is not empty.
			List<TerminalGroup> GroupFetch = ServiceCall.GetOnlineTerminalCacheForGroup();
			if (GroupFetch != null) {
				if (CacheGroupPosition > -1) {
					int Size = GroupFetch.size();
					if (Size > 0) {
						TerminalGroup TempG;
						Terminal GT;
						CacheTerminalGroup = ServiceCall.GetOnlineTerminalCache().get(CacheGroupPosition);
						long parentFormId = CacheTerminalGroup.getGroup().FormId;
						for (int i = 0; i < Size; i++) {
							TempG = GroupFetch.get(i);
							if (TempG != null) {
								GT = TempG.getGroup();
								if (GT != null) {
									if (GT.FormId == parentFormId) {
										CacheTerminalGroup.add(GT);
									}
								}
							}
						}
					}
				}
			}
			// The state query runs even when nothing was added, and its result is only logged.
			int state = ServiceCall.GetDeviceListState(CacheDeviceGroupId,true);
			Log.v(tag, "GetItemState(" + CacheDeviceGroupId + "):" + state);	
		}		
		// When the service reports disconnection, the binding is released and the activity closes.
		@Override
		public void Disconnection() {		
			ExitServiceBind();
			finish();
		}
	};	
	
	/**
	 * Log tag used by the connection and the service callbacks.
	 */
	private final String tag = "DeviceList";
	/**
	 * Each LAN list update from the service rebuilds the view through BindMyList, which swaps in
	 * the new cache.
	 */
	private ILanServiceCallback LanServiceCallback = new ILanServiceCallback.Stub() {		
		@Override
		public void GetDeviceListCallBack() throws RemoteException {
			BindMyList();
		}		
	};
}
