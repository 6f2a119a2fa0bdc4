/*
 * A first-in, first-out queue of byte arrays that several threads can share. Every method
 * synchronizes on the instance, and poll returns null on an empty queue instead of waiting.
 */
package x.Studio.Core;

import java.util.LinkedList;

public class QueueOfByte {

	private LinkedList<byte[]> msgList = null;

	public QueueOfByte() {
		msgList = new LinkedList<byte[]>();
	}

	public byte[] poll() {
		synchronized (this) {
			byte[] obj = null;

			if (msgList.size() > 0) {
				obj = msgList.removeFirst();
			}

			return obj;
		}
	}

	public void add(byte[] obj) {
		synchronized (this) {
			msgList.addLast(obj);
		}
	}

	public void clear() {
		synchronized (this) {
			msgList.clear();
		}
	}

	public int size() {
		synchronized (this) {
			return msgList.size();
		}
	}

	public boolean isEmpty() {
		synchronized (this) {
			return msgList.isEmpty();
		}
	}
}
