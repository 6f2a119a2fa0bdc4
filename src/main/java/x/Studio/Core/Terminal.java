/*
 * Models one entry of the terminal list, either a group header or a video device, identified by
 * FormId and linked to its parent through parendid. Type drives most behaviour: it picks the
 * default icon in getImageId, the call string in getTypeStringForCall and the fields toString
 * prints. setChannel and setTagId turn a DVR into a DVR_Sub_Camera. Copy builds a new Terminal
 * carrying the same fields.
 */
package x.Studio.Core;

import java.io.Serializable;

import x.Studio.Ali.R;

public class Terminal implements Serializable
{
	private static final long serialVersionUID = -7060210544600464481L;
	private String Name;
	private int ImageId = -1;

	public long FormId;
	private long parendid;
	
	public Terminal()
	{
		
	}
	
	public Terminal(String Name,int imageId)
	{
		this.Name=Name;
		this.ImageId = imageId;
	}
	
	public Terminal Copy()
	{
		Terminal v=new Terminal(this.Name,this.ImageId);
		// Type is copied before setChannel runs, so copying a DVR whose Channel is 0 or more gives
		// a DVR_Sub_Camera copy with a Channel one higher.
		v.Type=this.Type;
		v.FormId=this.FormId;
		v.setParendid(this.parendid);
		v.setDevId(this.DevId);
		v.SubCount=this.SubCount;
		v.OnlineState=this.OnlineState;
		v.setChannel(this.Channel);
		v.setChannelTotalCount(this.ChannelTotalCount);
		return v;
	}

	public String getName() {
		if (Name == null) {
			// An unnamed terminal shows its device id, which defaults to "" rather than null.
			return DevId;
		} else {
			return Name;
		}
	}

	public void setName(String Name) {
		this.Name = Name;
	}

	public int getImageId() {
		// The icon is chosen once and cached in ImageId, so a later change of Type keeps the old
		// icon. For example, a DVR asked for its icon before setChannel keeps terminal01 after it
		// becomes DVR_Sub_Camera.
		if (ImageId < 1) {
			if (Type == TerminalType.Group) {
				this.setImageId(R.drawable.terminal06);
			} else if (Type == TerminalType.DVR) {
				this.setImageId(R.drawable.terminal01);
			} else if (Type == TerminalType.SIPC) {
				this.setImageId(R.drawable.terminal04);
			} else if (Type == TerminalType.DVR_Sub_Camera) {
				this.setImageId(R.drawable.terminal03);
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
		if (this.Type != null) {
			if (this.Type == TerminalType.DVR_Sub_Camera) {
				_V = "hkdvr";
			} else if (this.Type == TerminalType.SIPC) {
				_V = "hksipc";
			} else if (this.Type == TerminalType.H264) {
				_V = "H264";
			} else if (this.Type == TerminalType.M_JPEG) {
				_V = "M_JPEG";
			} else if (this.Type == TerminalType.Normal) {
				_V = "MPEG4";
			}
		}

		return _V;
	}

	public void setType(TerminalType Type) {
		this.Type = Type;
	}

	public void setType(int Type) {
		// Only code 1 means a group; every other code, 2 included, maps to None.
		if (Type == 1) {
			this.Type = TerminalType.Group;
		} else {
			this.Type = TerminalType.None;
		}
	}

	public long getParendid() {
		return parendid;
	}

	public void setParendid(long Id) {
		this.parendid = Id;
	}

	private String DevId="";
	public String getDevId() {
		return this.DevId;
	}

	public void setDevId(String Id) {
		this.DevId = Id;
	}

	private int Channel = 0;
	public int getChannel() {
		return Channel;
	}

	public void setChannel(int Channel) {
		this.Channel = Channel;
		// A non-negative channel on a DVR makes it a camera and shifts the channel to start at 1:
		// setChannel(0) gives DVR_Sub_Camera with Channel 1. A second call does not increment,
		// because Type is no longer DVR.
		if (this.Channel > -1) {
			if (this.Type == TerminalType.DVR) {
				this.setType(TerminalType.DVR_Sub_Camera);
				this.Channel++;
			}
		}
	}

	private int ChannelTotalCount = 0;
	public int getChannelTotalCount() {
		return ChannelTotalCount;
	}

	public void setChannelTotalCount(int ChannelCount) {
		this.ChannelTotalCount = ChannelCount;

	}

	private int TagId = -1;
	public int getTagId() {
		return TagId;
	}

	public void setTagId(int Tag) {
		TagId = Tag;
		// Does the same DVR conversion as setChannel; if that already ran, Type is DVR_Sub_Camera
		// and the tag is stored unchanged.
		if (TagId > -1) {
			if (this.Type == TerminalType.DVR) {
				this.setType(TerminalType.DVR_Sub_Camera);
				TagId++;
			}
		}
	}

	public enum TerminalType
	{
		None,
		Group,
		DVR,
		DVR_Sub_Camera,
		H264,
		M_JPEG,
		SIPC,
		Normal,
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Name:");
		sb.append(this.getName()==null?"null":this.getName());
		sb.append(",Formid:");
		sb.append(this.FormId);
		sb.append(",Parendid:");
		sb.append(this.parendid);
		sb.append(",TerminalType:");
		if(this.Type==TerminalType.None) sb.append("None");
		else if(this.Type==TerminalType.Group) sb.append("Group");
		else if(this.Type==TerminalType.DVR) sb.append("DVR");
		else if(this.Type==TerminalType.DVR_Sub_Camera) sb.append("DVR_Sub_Camera");
		else if(this.Type==TerminalType.H264) sb.append("H264");
		else if(this.Type==TerminalType.SIPC) sb.append("SIPC");
		else if(this.Type==TerminalType.M_JPEG) sb.append("M_JPEG");
		else if(this.Type==TerminalType.Normal) sb.append("Normal");
		else sb.append("Unknown");
		if(this.Type!=TerminalType.None&&this.Type!=TerminalType.Group)
		{
			sb.append(",DevId:"+DevId);
			sb.append(",SubCount:"+SubCount);
			sb.append(",OnlineState:"+OnlineState);
		}
		return sb.toString();
	}
	
	public Terminal.TerminalType Type = Terminal.TerminalType.None;
	public int SubCount;
	public Boolean OnlineState=false;
}
