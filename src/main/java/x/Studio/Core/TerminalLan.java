/*
 * Describes a device found on the local network from its id, type name, HKID number, channel count
 * and state code. The constructor maps the type name to a TerminalLanType and the state code to
 * Online or OffLine. IsOk checks that every field was filled in, and getTypeStringForCall maps the
 * type back to a name. Unlike Terminal, a hkdvr keeps its type when a channel or tag is set.
 */
package x.Studio.Core;

import java.io.Serializable;

import x.Studio.Ali.R;

public class TerminalLan implements Serializable
{
	private static final long serialVersionUID = -7050210544600464481L;
	private int ImageId = -1;
	public String Id = "";
	public TerminalLanType Type = TerminalLanType.None;
	public int HKID = -1;
	public int ChannelCount = 0;
	public TerminalLanState State=TerminalLanState.None;
	
	public TerminalLan()
	{
		
	}
	public TerminalLan(String Devid,String  DevType,int hkid,int ChannelCount,int State)
	{
		this.Id=Devid;
		if(DevType!=null)
		{
			// Matching ignores case, so "HKDVR" and "hkdvr" both give hkdvr, while "M_JPEG" or
			// null give None.
			String T=DevType.toLowerCase();
			if(T.equals("hkdvr"))
			{
				this.Type=TerminalLanType.hkdvr;
			}
			else if(T.equals("h264"))
			{
				this.Type=TerminalLanType.H264;
			}
			else if(T.equals("mpeg4"))
			{
				this.Type=TerminalLanType.MPEG4;
			}
			else
			{
				this.Type=TerminalLanType.None;
			}
		}
		else
		{
			this.Type=TerminalLanType.None;
		}
		
		this.HKID=hkid;
		this.ChannelCount=ChannelCount;
		// State codes 1 and 2 both mean online; any other value means offline.
		if(State==1||State==2)
		{
			this.State=TerminalLanState.Online;
		}
		else
		{
			this.State=TerminalLanState.OffLine;
		}
	}
	
	public TerminalLan Copy()
	{
		TerminalLan v=new TerminalLan();
		v.Id=this.Id;
		v.Type=this.Type;
		v.HKID=this.HKID;
		v.ChannelCount=this.ChannelCount;
		v.State=this.State;
		return v;
	}

	private int TagId = -1;
	public int getTagId() {
		return TagId;
	}

	public void setTagId(int Tag) {
		TagId = Tag;
		// A non-negative tag or channel on a hkdvr shifts to start at 1, so 0 becomes 1 while -1
		// stays -1.
		if (TagId > -1) {
			if (this.Type == TerminalLanType.hkdvr) {
				TagId++;
			}
		}
	}

	private int Channel = 0;
	public int getChannel() {
		return Channel;
	}

	public void setChannel(int Channel) {
		this.Channel = Channel;
		if (this.Channel > -1) {
			if (this.Type == TerminalLanType.hkdvr) {
				this.Channel++;
			}
		}

	}

	public int getImageId() {
		if (ImageId < 1) {
			if (Type == TerminalLanType.hkdvr) {
				this.setImageId(R.drawable.terminal01);
			} else {
				this.setImageId(R.drawable.terminal02);
			}
		}

		return ImageId;
	}

	public void setImageId(int imageId) {
		this.ImageId = imageId;
	}

	public String getTypeStringForCall() {
		String _V = "";
		if (this.Type != null)
		{
			if (this.Type == TerminalLanType.hkdvr)
			{
				_V = "hkdvr";
			} 
			else if (this.Type == TerminalLanType.H264) 
			{
				_V = "H264";
			} 
			else if (this.Type == TerminalLanType.MPEG4)
			{
				_V = "MPEG4";
			}
		}
		
		return _V;
	}

	public boolean IsOk() {
		boolean v = false;
		// The constructor never leaves State as None, so that test rejects only instances made
		// with the empty constructor and not filled in.
		if (this.Id != null && this.Type != TerminalLanType.None
				&& this.HKID > -1 && this.ChannelCount > -1
				&& this.State != TerminalLanState.None && this.Id.trim()
				.length() > 0) {
			v = true;
		}

		return v;
	}

	public enum TerminalLanType {
		None, MPEG4, hkdvr, H264
	}

	public enum TerminalLanState {
		None, Online, OffLine
	}
}
