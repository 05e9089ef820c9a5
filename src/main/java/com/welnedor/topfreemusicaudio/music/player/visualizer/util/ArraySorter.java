package com.welnedor.topfreemusicaudio.music.player.visualizer.util;

public final class ArraySorter {
	/**
	 * Works in place on array[offset, offset + length); the comparer returns a positive value when
	 * a must come after b.
	 */
	public static <E> void sort(E[] array, int offset, int length,
			Comparer<E> comparer) {
		// A length of zero, one or less needs no work.
		if (length <= 1)
			return;

		int end = offset + length;

		// Insertion sort on smallest arrays
		if (length < 8) {
			// Swapping only on a strictly positive result keeps equal elements in their original
			// order.
			for (int i = offset; i < end; i++)
				for (int j = i; j > offset
						&& comparer.compare(array[j - 1], array[j]) > 0; j--) {
					E tmp = array[j];
					array[j] = array[j - 1];
					array[j - 1] = tmp;
				}
			return;
		}

		// Recursively sort halves
		int lim = length >> 1;
		int m = offset + lim;
		sort(array, offset, lim, comparer);
		sort(array, m, length - lim, comparer);

		// Skip the leading elements of the first half that are not greater
		// than the first element of the second half
		int i = offset;
		E second = array[m];
		// The first half is sorted, so once one element exceeds second, every later one does too.
		while (comparer.compare(array[i], second) <= 0) {
			if (++i >= m)
				return;
		}

		// Shift the rest of the first half up by one and put the first
		// element of the second half in front of it
		System.arraycopy(array, i, array, i + 1, m - i);
		array[i] = second;

		// Merge the rest: array[offset, i] is in place, what is left of the first half is
		// array[i + 1, j) and what is left of the second half is array[j, end).
		int j = m + 1;
		while (j < end && ++i < j) {
			E next = array[j];
			if (comparer.compare(array[i], next) > 0) {
				System.arraycopy(array, i, array, i + 1, j - i);
				array[i] = next;
				j++;
			}
		}
	}

	public interface Comparer<E> {
		int compare(E a, E b);
	}
}
