package x.Studio.Core;

/**
 * 巡航控制类型
 */
public enum CruiseControlType {
	/**
	 * 水平
	 */
	Horizontally, 
	/**
	 * 垂直 
	 */
	Vertically,
	/**
	 * 全景
	 */
	Full,
	/**
	 * 停止
	 */
	Stop,
}
