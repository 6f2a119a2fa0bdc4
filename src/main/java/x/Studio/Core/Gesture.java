/*
 * Turns Android fling gestures into one of four directions and forwards each recognised direction
 * to registered listeners. The gesture detector calls onFling with the start and end events.
 * onFling compares the start-minus-end distance on each axis against the 100 limits and the 100
 * velocity threshold. On a match it builds an event and passes it to a copy of the listener list
 * taken under the object's lock. The other gesture callbacks do nothing beyond their fixed return
 * values.
 */
package x.Studio.Core;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.Vector;

public class Gesture implements GestureDetector.OnGestureListener {

	// 手势检测滑动范围
	private static final int SWIPE_MIN_DISTANCE = 100; // 100
	// 手势检测滑动速度阈值
	private static final int SWIPE_THRESHOLD_VELOCITY = 100; // 100
	// 手势检测误差
	private static final int SWIPE_MAX_OFF_PATH = 100;
	// 方向变化事件监听容器
	private Vector<GestureDirectionChangeEventListener> vectorListeners = new Vector<GestureDirectionChangeEventListener>();

	public Gesture() {

	}


	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		// V records whether a direction was dispatched and becomes onFling's return value.
		boolean V = false;
		// 获取手势起止点的X轴差
		float iStepX = e1.getX() - e2.getX();
		// 获取手势起止点的Y轴差
		float iStepY = e1.getY() - e2.getY();
		
		//情况1 - Y轴变化超过最大值，且X轴变化不足最小值
		if (Math.abs(iStepY) >= SWIPE_MAX_OFF_PATH
				&& Math.abs(iStepX) < SWIPE_MIN_DISTANCE) {
			// Mostly vertical fling: start Y 500 and end Y 350 gives 150, which reports Down when
			// the speed is high enough. End Y 650 gives -150, which falls to the next branch and
			// reports Up.
			if (iStepY > SWIPE_MIN_DISTANCE
					&& Math.abs(vY) > SWIPE_THRESHOLD_VELOCITY) {
				DirectionChangeEvent(Direction.Down);
				V = true;
			} else if (iStepY < SWIPE_MIN_DISTANCE
					&& Math.abs(vY) > SWIPE_THRESHOLD_VELOCITY) {
				DirectionChangeEvent(Direction.Up);
				V = true;
			}
		} else
		//情况2 - Y轴变化不足最大值，且X轴变化超过最小值
		if (Math.abs(iStepY) < SWIPE_MAX_OFF_PATH
				&& Math.abs(iStepX) >= SWIPE_MIN_DISTANCE) {
			// Mostly horizontal fling, using the same rule on X: start 400 and end 250 gives 150
			// and reports Right. Start 250 and end 400 gives -150 and reports Left.
			if (iStepX > SWIPE_MIN_DISTANCE
					&& Math.abs(vX) > SWIPE_THRESHOLD_VELOCITY) {
				DirectionChangeEvent(Direction.Right);
				V = true;
			} else if (iStepX < SWIPE_MIN_DISTANCE
					&& Math.abs(vX) > SWIPE_THRESHOLD_VELOCITY) {
				DirectionChangeEvent(Direction.Left);
				V = true;
			}
		}
		
		return V;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true marks the down event as consumed, which touch handling typically needs in
		// order to keep receiving the later events that make up a fling.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
					
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	
	public synchronized void addDirectionChangeEventListener(
			GestureDirectionChangeEventListener ml) {
		vectorListeners.addElement(ml);
	}

	public synchronized void removeDirectionChangeEventListener(
			GestureDirectionChangeEventListener ml) {
		vectorListeners.removeElement(ml);
	}

	/**
	 * Listeners run on the calling thread while the lock is held. Iterating a clone means a
	 * listener that adds or removes listeners during its callback changes the real list, not the
	 * one being walked.
	 */
	private void DirectionChangeEvent(Direction Direction) {
		GestureDirectionChangeEvent e = new GestureDirectionChangeEvent(this,
				Direction);
		synchronized (this) {
			@SuppressWarnings("unchecked")
			final Vector<GestureDirectionChangeEventListener> cloneVector = (Vector<GestureDirectionChangeEventListener>) vectorListeners
					.clone();
			for (int i = 0; i < cloneVector.size(); i++) {
				GestureDirectionChangeEventListener ml = cloneVector.elementAt(i);
				ml.OnDirectionChange(e);
			}
		}
	}

	public enum Direction
	{
		None,Up,Down,Left,Right
	}
}
