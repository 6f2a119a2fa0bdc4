/*
 * Base class that receives each direction a gesture reports.
 */
package x.Studio.Core;

import java.util.EventListener;

public abstract class GestureDirectionChangeEventListener implements
		EventListener {
	public abstract void OnDirectionChange(GestureDirectionChangeEvent e);	
}
