/*
 * IsDebug reports debug mode as true, whatever Context it gets.
 */
package x.Studio.Core;

import android.content.Context;

public class Tool {
	
	public boolean IsDebug(Context context){
		return true;
	}
}
