package x.Studio.Core;

import java.util.List;

/**
 * 服务接口
 */
public interface IServiceCall {
		
	/**
	 * 检测
	 * @param Params  
	 * @return int
	 */
	public int Check(Integer...Params);
	

	/**
	 * 退出
	 * @return int
	 */
	public int Quit();
	
	
	/**
	 * 获取是否登录
	 * @return boolean
	 */
	public boolean GetLoginState();
	
	
	/**
	 * 服务器登录
	 * @param UserName  
	 * @param PassWord  
	 * @param Server  
	 * @return int
	 */
	public int Login(String UserName,String PassWord,String Server);
	
	/**
	 * 重刷登入服务器
	 * @return int
	 */
	public int RegionOnlineServer();

	/**
	 * 重刷视像流服务器
	 * @return int
	 */
	public int RegionVedioDataServer();
	
	/**
	 * 重刷局域网设备服务器
	 * @return int
	 */
	public int RegionLanServer();
	
	/**
	 * 刷新局域网设备
	 * @return int
	 */
	public int RefreshLan();
	
	/**
	 * 快速退出局域网
	 * @return int
	 */
	public int QuitLanNow();
	
	/**
	 * 刷新设备列表
	 * @param ParentId 父ID
	 * @return int
	 */	
	public int GetDeviceList(int ParentId);
	
	
	/**
	 * 刷新设备列表
	 * @param ParentId 父ID
	 * @param FromList 是否由设备列表调用
	 * @return int
	 */	
	public int GetDeviceList(int ParentId,boolean FromList);
	
	/**
	 * 获取设备状态
	 * @param ParentId
	 * @return int
	 */	
	public int GetDeviceListState(int ParentId);
	
	/**
	 * 获取设备状态
	 * @param ParentId
	 * @param FromList
	 * @return int
	 */	
	public int GetDeviceListState(int ParentId,boolean FromList);
	
	/**
	 * OneShot DoInvite
	 * @param Uid 设备标识 
	 * @param DevType
	 * @param ChannelId 
	 * @return String
	 */
	public String CallVedio(String Uid,String DevType,int ChannelId);
	
	/**
	 * 挂断视频
	 * @param Uid 设备标志 
	 * @param CallId Sdp中的CallId
	 * @return int
	 */
	public int CloseVedio(String Uid,String CallId);
	
	
	/**
	 * OneShot DoInvite  Lan	
	 * @param TerminalID
	 * @param DevType
	 * @param ChannelId
	 * @return String
	 */
	public String CallLanVedio(int TerminalID,String DevType,int ChannelId);
	
	/**
	 * 挂断Lan视频
	 * @param CallId Sdp中的CallId
	 * @return int
	 */
	public int CloseLanVedio(String CallId);
	
	/**
	 * 聚焦控制
	 * @param Uid  
	 * @param CmdType
	 * @param Channel
	 * @return int
	 */
	public int Focal(String Uid,int CmdType,int Channel);
	
	/**
	 * 聚焦控制Lan
	 * @param TerminalID
	 * @param CmdType
	 * @param Channel
	 * @return int
	 */
	public int FocalLan(int TerminalID,int CmdType,int Channel);
	
	
	/**
	 * 预置位控制
	 * @param Uid 设备标识
	 * @param Preset
	 * @return int
	 */
	public int Preposition(String Uid,int Preset);
	
	/**
	 * 远程预置位控制Lan
	 * @param TerminalID
	 * @param Preset
	 * @return int
	 */
	public int PrepositionLan(int TerminalID,int Preset);
	
	
	/**
	 * 巡航控制
	 * @param Uid 设备标识
	 * @param Channel
	 * @param Type 巡航类型
	 * @return int
	 */
	public int CruiseControl(String Uid,int Channel,CruiseControlType Type);
	
	/**
	 * 远程巡航控制Lan
	 * @param TerminalID
	 * @param Channel
	 * @param Type
	 * @return int
	 */
	public int CruiseControlLan(int TerminalID,int Channel,CruiseControlType Type);
	
	/**
	 * 云台控制
	 * @param Uid  
	 * @param ControlType
	 * @param Channel 通道号
	 * @return int
	 */
	public int ControlPTZA(String Uid,int ControlType,int Channel);		
	
	/**
	 * 远程云台控制Lan
	 * @param TerminalID
	 * @param ControlType
	 * @param Channel
	 * @return int
	 */
	public int ControlPTZALan(int TerminalID,int ControlType,int Channel);	
	
	
	/**
	 * 播放提示音
	 */
	public void SoundHint();
	
	
	/**
	 * 获取在线设备列表缓存
	 * @return List<TerminalGroup>
	 */
	public List<TerminalGroup> GetOnlineTerminalCache();
	
	/**
	 * 获取分组设备列表缓存
	 * @return List<TerminalGroup>
	 */
	public List<TerminalGroup> GetOnlineTerminalCacheForGroup();
	
	/**
	 * 获取局域网设备列表-缓存
	 * @return List<TerminalLan>
	 */
	public List<TerminalLan> GetLanTerminalCache();
	
	/**
	 * 获取更新Url地址
	 * @return String
	 */
	public String GetUpdateURL();
	
	/**
	 * 注册服务相关Callback-登入
	 * @param mCallback 
	 */
	public void registerCallback(IOnlineServiceCallback mCallback);
	
	/**
	 * 卸载服务相关Callback-登入
	 * @param mCallback 
	 */
	public void unregisterCallback(IOnlineServiceCallback mCallback);
	
	
	/**
	 * 注册服务相关Callback-Lan
	 * @param mCallback 
	 */
	public void registerCallback(ILanServiceCallback mCallback);
	
	/**
	 * 卸载服务相关Callback-Lan
	 * @param mCallback 
	 */
	public void unregisterCallback(ILanServiceCallback mCallback);
	
	/**
	 * 注册服务相关Callback-视频流服务器
	 * @param mCallback 
	 */
	public void registerCallback(IVedioServiceCallback mCallback);
	
	/**
	 * 卸载服务相关Callback-视频流服务器
	 * @param mCallback 
	 */
	public void unregisterCallback(IVedioServiceCallback mCallback);
	
	
	/**
	 * 注册服务相关Callback-设备列表
	 * @param mCallback 
	 */
	public void registerCallback(IDeviceListServiceCallback mCallback);
	/**
	 * 卸载服务相关Callback-设备列表
	 * @param mCallback 
	 */
	public void unregisterCallback(IDeviceListServiceCallback mCallback);
}
