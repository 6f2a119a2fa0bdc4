/*
 * Carries the direction of a recognised fling together with its source; the one-argument
 * constructor leaves the direction as None.
 */
package x.Studio.Core;

import java.util.EventObject;

public class GestureDirectionChangeEvent extends EventObject
{
	private static final long serialVersionUID = 3219933007102285693L;
	
	private Gesture.Direction MyDirection = Gesture.Direction.None;
	
	public GestureDirectionChangeEvent(Object source) {
		super(source);
	}
	
	public GestureDirectionChangeEvent(Object source,Gesture.Direction Direction) {
		super(source);
		this.MyDirection = Direction;
	}
	
	public Gesture.Direction GetDirection() {
		return MyDirection;
	}
}
