/*
 * Pairs a header Terminal with a list of child Terminals, forming one row of a two-level list. The
 * first constructor keeps the caller's list object itself, so changes made through either
 * reference are shared. The second constructor starts with an empty ArrayList. Each accessor
 * handles a null child list: add and remove return false, the size is 0 and getChild returns null.
 */
package x.Studio.Core;

import java.util.ArrayList;
import java.util.List;

public class TerminalGroup 
{
	private Terminal group;
	private List<Terminal> child;
	public TerminalGroup(Terminal group,List<Terminal> child) 
	{  
	      super();  
	      this.group = group;
	      this.child = child;
	}
	
	public TerminalGroup(Terminal group) 
	{  
	      super();  
	      this.group = group;
	      this.child = new ArrayList<Terminal>();
	}
        
	public Boolean add(Terminal info)
	{  
	    if(this.child!=null)
	    {
	    	return this.child.add(info);
	    }
	    else
	    {
	    	return false;
	    }
	}
	
	public Boolean remove(Terminal info)
	{  
		if(this.child!=null)
	    {
	    	return this.child.remove(info);
	    }
	    else
	    {
	    	 return false;
	    }
	}
	
	public void remove(int index)
	{  
		 if(this.child!=null)
		 {
			 // An index outside the list throws IndexOutOfBoundsException from the list.
			 this.child.remove(index);
		 }
	}
	
	public int getChildSize()
	{
		return this.child!=null?this.child.size():0;
	}
	
	public Terminal getChild(int index)
	{
		return this.child!=null?this.child.get(index):null;
	}
	
	public Terminal getGroup() 
	{  
	     return this.group;  
	}  
	public void setGroup(Terminal group) 
	{  
	     this.group = group;  
	}  
	public List<Terminal> getChild() 
	{  
	     return this.child;  
	} 
	public void setChild(List<Terminal> child) 
	{  
		  this.child = child;  
	} 
	
	@Override
	public String toString()
	{
		// Builds a single line in which tabs, not newlines, separate the header and each child.
		StringBuffer sb = new StringBuffer();
		sb.append("Terminal:");
		if(this.group!=null)
		{
			sb.append("\t\t\t"+this.group.toString());
		}
		else
		{
			sb.append("\t\t\tNULL");
		}
		
		sb.append("\t\t\tChildList:");
		if(this.child!=null)
		{
			sb.append("\t\t\t\t\t Count:"+this.child.size());
			for(int i=0;i<this.child.size();i++)
			{
				sb.append("\t\t\t\t\t Child["+i+"]"+this.child.get(i).toString());
			}
		}
		else
		{
			sb.append("\t\t\t\t\t :NULL");
		}
		
		return sb.toString();
	}
}
