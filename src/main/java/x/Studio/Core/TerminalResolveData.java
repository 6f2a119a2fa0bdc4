/*
 * Turns text records into a list of TerminalGroup rows and then filters that list. Resolve keeps
 * four-field records as groups and six-field records as devices and returns them in reverse order.
 * TransformStateByStringList marks devices online from a list of ids and drops the rest.
 * TransformState keeps only non-device rows, and GetTerminalIdArray gathers device ids. The device
 * test in TransformState, GetTerminalIdArray and the marking pass excludes Group, None and
 * DVR_Sub_Camera.
 */
package x.Studio.Core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TerminalResolveData 
{
	public List<TerminalGroup> Resolve(String[] Source)
	{
		List<TerminalGroup> _ReturnValue = new ArrayList<TerminalGroup>();
		if (Source.length > 0) 
		{
			for (int Index = 0; Index < Source.length; Index++)
			{
				String TempInfo=Source[Index];
				if(TempInfo!=null&&TempInfo.length()>0)
				{
					// A record is a set of fields joined by "%comma%", each a key and a value
					// joined by "%equal%". The field count alone decides the kind: 4 is a group, 6
					// is a device, and any other count is skipped.
					String[] SubInfo=TempInfo.split("%comma%");
					if(SubInfo!=null&&SubInfo.length>0)
					{
						Boolean IsError=false;
						int iDetailInfoLength = SubInfo.length; 
						if(iDetailInfoLength==4)
						{
							Terminal ParsedTerminal=new Terminal();
							for(int SubIndex=0;SubIndex<iDetailInfoLength;SubIndex++)
							{
								TempInfo=SubInfo[SubIndex];
								if(TempInfo==null){ IsError=true;break;}
								if(TempInfo.length()==0){ IsError=true;break;}
								
								// String.split drops trailing empty strings, so "formid%equal%"
								// gives one part, and the length check below rejects the whole
								// record.
								String[] DetailInfo=TempInfo.split("%equal%");
								if(DetailInfo==null){ IsError=true;break;}
								if(DetailInfo.length!=2){ IsError=true;break;}
								// Group keys match without regard to case and unknown keys are
								// ignored; a number that fails to parse throws
								// NumberFormatException out of Resolve.
								String Tag=DetailInfo[0].toLowerCase();
								if(Tag.equals("formid"))
								{
									ParsedTerminal.FormId = Long.parseLong(DetailInfo[1]);
								}
								else if(Tag.equals("parendid"))
								{
									ParsedTerminal.setParendid(Long.parseLong(DetailInfo[1]));
								}
								else if(Tag.equals("formanme"))
								{
									ParsedTerminal.setName(DetailInfo[1]);
								}
								else if(Tag.equals("type"))
								{
									ParsedTerminal.setType(Integer.parseInt(DetailInfo[1]));
								}
							}
							// Groups get an empty, non-null child list so that later add calls
							// succeed.
							if(!IsError) _ReturnValue.add(new TerminalGroup(ParsedTerminal,new ArrayList<Terminal>()));
						}
						else if(iDetailInfoLength==6)
						{
							Terminal ParsedTerminal=new Terminal();
							for(int SubIndex=0;SubIndex<iDetailInfoLength;SubIndex++)
							{
								TempInfo=SubInfo[SubIndex];
								if(TempInfo==null){ IsError=true;break;}
								if(TempInfo.length()==0){ IsError=true;break;}
								
								String[] DetailInfo=TempInfo.split("%equal%");
								if(DetailInfo==null){ IsError=true;break;}
								// Device keys are case-sensitive, unlike group keys, so "FormId"
								// or "DEVID" is ignored.
								String Tag=DetailInfo[0];
								if(Tag.equals("DevFlag"))
								{
									if(DetailInfo.length==2)
									{
										Tag=DetailInfo[1];
										if(Tag.equals("hkdvr"))
										{
											ParsedTerminal.setType(Terminal.TerminalType.DVR);
										}
										else if(Tag.equals("H264"))
										{
											ParsedTerminal.setType(Terminal.TerminalType.H264);
										}
										else if(Tag.equals("M_JPEG"))
										{
											ParsedTerminal.setType(Terminal.TerminalType.M_JPEG);
										}
										else if(Tag.equals("hksipc"))
										{
											ParsedTerminal.setType(Terminal.TerminalType.SIPC);
										}
										else
										{
											// Any other flag, or a DevFlag with no value, becomes
											// Normal, which gives "MPEG4" as its call string.
											ParsedTerminal.setType(Terminal.TerminalType.Normal);
										}
									}
									else
									{
										ParsedTerminal.setType(Terminal.TerminalType.Normal);
									}
									
								}
								else if(Tag.equals("formid"))
								{
									// Unlike alias and Count, formid and devid read the value
									// unchecked, so a key with no value throws out of Resolve.
									ParsedTerminal.FormId = Long.parseLong(DetailInfo[1]);
								}
								else if(Tag.equals("devid"))
								{
									ParsedTerminal.setDevId(DetailInfo[1]);
								}
								else if(Tag.equals("alias"))
								{
									if(DetailInfo.length==2)
									{
										ParsedTerminal.setName(DetailInfo[1]);
									}
								}
								else if(Tag.equals("type"))
								{
									// A type other than 2 rejects the record, and in either case
									// break ends the scan, so fields after type are never read;
									// with formid, type=2, devid, devid stays "".
									if(Integer.parseInt(DetailInfo[1])!=2)
									{
										IsError=true;
									}
									break;
								}
								else if(Tag.equals("Count"))
								{
									if(DetailInfo.length==2)
									{
										ParsedTerminal.SubCount=Integer.parseInt(DetailInfo[1]);
										ParsedTerminal.setChannelTotalCount(ParsedTerminal.SubCount);
									}
								}
							}
							if(!IsError)
							{
								_ReturnValue.add(new TerminalGroup(ParsedTerminal));
							}
						}
					}
				}
			}
		}
		return GroupToFront(_ReturnValue);
	}
	
	public List<TerminalGroup> GroupToFront(List<TerminalGroup> TG)
	{
		// Returns a new list holding TG's rows in reverse order, so A, B, C becomes C, B, A. A
		// null list gives null.
		List<TerminalGroup> _V=null;
		if(TG!=null)
		{
			_V=new ArrayList<TerminalGroup>();
			int Length=TG.size();
			if(Length>0)
			{
				for(int i=Length-1;i>-1;i--)
				{
					_V.add(TG.get(i));
				}
			}
		}
		
		return _V;
	}
	
	/**
	 * A device is marked online when its DevId is in SubInfo. Then every non-Group entry still
	 * offline is removed, including None and DVR_Sub_Camera entries. The list is changed in place
	 * and returned.
	 */
	public List<TerminalGroup> TransformStateByStringList(List<TerminalGroup> TG,String[] SubInfo)
	{
		if(TG!=null&&TG.size()>0)
		{
			for(int i=0;i<TG.size();i++)
			{
				TerminalGroup TempG=TG.get(i);
				if(TempG!=null)
				{
					Terminal TempT=TempG.getGroup();
					if(TempT!=null&&TempT.Type!=Terminal.TerminalType.Group&&TempT.Type!=Terminal.TerminalType.None&&TempT.Type!=Terminal.TerminalType.DVR_Sub_Camera)
					{
						TempT.OnlineState=false;
						// Ids must match exactly, with no trimming or case folding.
						for(int SubI=0;SubI<SubInfo.length;SubI++)
						{
							if(TempT.getDevId().equals(SubInfo[SubI]))
							{
								TempT.OnlineState=true;
								break;
							}
						}
					}
				}
			}
			
			Boolean Done=false;
			// Each removal restarts the scan from the first row, because removing shifts the later
			// rows down. The loop ends after a full pass removes nothing.
			while(!Done)
			{
				Done=true;
				for(int i=0;i<TG.size();i++)
				{
					TerminalGroup TempG=TG.get(i);
					if(TempG!=null)
					{
						Terminal TempT=TempG.getGroup();
						if(TempT!=null&&TempT.Type!=Terminal.TerminalType.Group)
						{
							if(!TempT.OnlineState)
							{
								TG.remove(TempG);
								Done=false;
								break;
							}
						}
					}
				}
			}
		}
		return TG;
	}
	
	public void TransformState(List<TerminalGroup> TG)
	{
		if(TG!=null)
		{
			int i=0;
			// Keeps rows whose header is Group, None or DVR_Sub_Camera and removes all others,
			// including null rows and rows with a null header, changing the list in place.
			do
			{
				 if(TG.size()<=0) {
					 break;
				 }
				TerminalGroup TempG=TG.get(i);
				if(TempG!=null)
				{
					Terminal TempT=TempG.getGroup();
					if(TempT!=null)
					{
						if(TempT.Type!=Terminal.TerminalType.Group&&TempT.Type!=Terminal.TerminalType.None&&TempT.Type!=Terminal.TerminalType.DVR_Sub_Camera)
						{
							// i is not advanced after a removal, because the next row has moved
							// into index i. For example, [Group, DVR, None] loses DVR at 1, then
							// None is checked at 1, leaving [Group, None].
							TG.remove(i);
						}
						else
						{
							i++;
						}
					}
					else
					{
						TG.remove(i);
					}
				}
				else
				{
					TG.remove(i);
				}
			}while(i<TG.size());
		}
	}
	
	public String[] GetTerminalIdArray(List<TerminalGroup> TG)
	{
		// Collects the trimmed DevIds of device rows in list order and logs and skips blank or
		// null ids. The result is null, not an empty array, when TG is null or empty or no id is
		// found.
		List<String>  _TempList=null;
		if(TG!=null&&TG.size()>0)
		{
			_TempList=new ArrayList<String>();
			for(int i=0;i<TG.size();i++)
			{
				TerminalGroup TempG=TG.get(i);
				if(TempG!=null)
				{
					Terminal TempT=TempG.getGroup();
					if(TempT!=null&&TempT.Type!=Terminal.TerminalType.Group&&TempT.Type!=Terminal.TerminalType.None&&TempT.Type!=Terminal.TerminalType.DVR_Sub_Camera)
					{
						String TempS=TempT.getDevId();
						if(TempS!=null)
						{
							if(TempS.trim().length()>0)
							{
								_TempList.add(TempS.trim());
							}
							else
							{
								Log.v("GetTerminalIdArray",i+",DevId is empty");
							}
						}
						else
						{
							Log.v("GetTerminalIdArray",i+",DevId is Null");
						}
					}
				}
			}
		}
		String[] _V=null;
		if(_TempList!=null&&_TempList.size()>0)
		{
			_V=new String[_TempList.size()];
			for(int i=0;i<_TempList.size();i++)
			{
				_V[i]=_TempList.get(i);
				Log.v("IdArray", i+":"+_V[i]);
			}
			_TempList.clear();
		}
		return _V;
	}
}
