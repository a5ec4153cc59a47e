/*
 * Checks the arithmetic of Bounds. union grows to the smallest box covering both boxes. contains
 * counts the left and top edges as inside and the right and bottom edges as outside. inflate moves
 * each edge outward by the given amounts, so a negative inflate undoes it.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BoundsTest {
	static void assertBounds(int left, int top, int width, int height, Bounds b) {
		assertArrayEquals(new int[] {left, top, width, height}, new int[] {b.left, b.top, b.width, b.height});
	}

	@Test
	public void unionCoversBoth() {
		Bounds b = new Bounds(0, 0, 10, 10);
		b.union(new Bounds(20, 5, 5, 10));	// disjoint
		// Columns 0..10 and 20..25 give width 25; rows 0..10 and 5..15 give height 15.
		assertBounds(0, 0, 25, 15, b);
		b = new Bounds(5, 5, 10, 10);
		b.union(new Bounds(0, 2, 8, 4));	// overlapping, sticks out left and up
		assertBounds(0, 2, 15, 13, b);
		b = new Bounds(5, 5, 10, 10);
		b.union(new Bounds(7, 7, 2, 2));	// inside
		assertBounds(5, 5, 10, 10, b);
	}

	@Test
	public void containsLeftTopInclusiveRightBottomExclusive() {
		Bounds b = new Bounds(10, 20, 30, 40);
		assertTrue(b.contains(10, 20));
		// 10 + 30 - 1 and 20 + 40 - 1: the last pixel that is still inside.
		assertTrue(b.contains(39, 59));
		assertFalse(b.contains(9, 20));
		assertFalse(b.contains(10, 19));
		assertFalse(b.contains(40, 20));
		assertFalse(b.contains(10, 60));
	}

	@Test
	public void inflateGrowsOnAllSides() {
		Bounds b = new Bounds(10, 20, 30, 40);
		b.inflate(2, 3);
		// inflate(2, 3): left 10 - 2 = 8, width 30 + 2 * 2 = 34, top 20 - 3 = 17, height 40 + 2 *
		// 3 = 46.
		assertBounds(8, 17, 34, 46, b);
		b.inflate(-2, -3);
		assertBounds(10, 20, 30, 40, b);
	}
}
