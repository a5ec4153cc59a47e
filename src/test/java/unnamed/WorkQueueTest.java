/*
 * Unit tests for WorkQueue's blocking and non-blocking takes, its removal of items by match and
 * its byte total, and for Gate's wait and raise. A thread still alive after a 200 ms join is taken
 * as proof that a call blocks.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class WorkQueueTest {
	/** Like AudioPlayer: matches items that share its player. */
	static class Item implements Playable {
		final int length;
		final Object player;

		Item(int length, Object player) {
			this.length = length;
			this.player = player;
		}

		public int getLength() {
			return length;
		}

		/**
		 * Matches by player identity only; the cast means only Items can be compared.
		 */
		public boolean matches(Playable p) {
			return ((Item) p).player == player;
		}
	}

	@Test
	public void takeWaitsForAddAndReturnsNullWhenInterrupted() throws InterruptedException {
		WorkQueue q = new WorkQueue("q");
		// got[1] starts non-null, so the null check below proves that take returned null on
		// interrupt rather than never assigning.
		Playable[] got = {null, new Item(0, null)};
		Thread t = new Thread(() -> got[0] = q.take());
		t.start();
		t.join(200);
		assertTrue("take returned on an empty queue", t.isAlive());
		Item a = new Item(1, null);
		q.add(a);
		t.join(5000);
		assertSame(a, got[0]);

		t = new Thread(() -> got[1] = q.take());
		t.start();
		t.join(200);
		t.interrupt();
		t.join(5000);
		assertNull(got[1]);
	}

	@Test
	public void tryTakeIsFifoAndNullWhenEmpty() {
		WorkQueue q = new WorkQueue("q");
		assertNull(q.tryTake());
		Item a = new Item(1, null), b = new Item(2, null);
		q.add(a);
		q.add(b);
		assertSame(a, q.tryTake());
		assertSame(b, q.tryTake());
		assertNull(q.tryTake());
	}

	@Test
	public void removeMatchingDropsItemsOfTheSamePlayer() {
		WorkQueue q = new WorkQueue("q");
		Object p1 = new Object(), p2 = new Object();
		Item keep1 = new Item(100, p2), keep2 = new Item(1000, p2);
		q.add(new Item(1, p1));
		q.add(new Item(10, p1));
		q.add(keep1);
		q.add(new Item(0, p1));
		q.add(keep2);
		// 1 + 10 + 100 + 0 + 1000 = 1111; removing the three p1 items, the zero-length one
		// included, leaves 100 + 1000 = 1100.
		assertEquals(1111, q.totalBytes());
		q.removeMatching(new Item(0, p1));
		assertEquals(2, q.size());
		assertEquals(1100, q.totalBytes());
		// The items left keep the order in which they were added.
		assertSame(keep1, q.tryTake());
		assertSame(keep2, q.tryTake());
	}

	@Test
	public void awaitFlagReturnsOnceRaised() throws InterruptedException {
		Gate gate = new Gate(false);
		Thread t = new Thread(() -> Gate.awaitFlag(gate));
		t.start();
		t.join(200);
		assertTrue("awaitFlag returned before raiseFlag", t.isAlive());
		Gate.raiseFlag(gate);
		t.join(5000);
		assertFalse(t.isAlive());
		// The flag stays raised, so this returns at once; if it blocked, the test would hang.
		Gate.awaitFlag(gate);	// already raised: no wait
	}
}
