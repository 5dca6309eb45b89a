package app.cursor;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Joins two cursors sorted on the join columns, stepping through them as
 * android.database.CursorJoiner does but ordering rows with a ColumnComparator.
 */
public class JoinedCursors implements Iterator<JoinedCursors.Result>, Iterable<JoinedCursors.Result> {

	public enum Result {
		/** The row is only in the second cursor. */
		RIGHT,
		/** The row is only in the first cursor. */
		LEFT,
		/** The row is in both cursors. */
		BOTH
	}

	public interface ColumnComparator {
		/** Takes (first, second) value pairs, one per join column; returns <0, 0 or >0. */
		int compare(String... values);
	}

	private final Cursor left;
	private final Cursor right;
	private final int[] leftColumns;
	private final int[] rightColumns;
	private final String[] values;
	private final ColumnComparator comparator;
	private Result result;

	public JoinedCursors(Cursor left, String[] leftColumnNames, Cursor right, String[] rightColumnNames,
			ColumnComparator comparator) {
		if (leftColumnNames.length != rightColumnNames.length) {
			throw new IllegalArgumentException("both cursors must be joined on the same number of columns");
		}
		this.left = left;
		this.right = right;
		this.comparator = comparator;
		left.moveToFirst();
		right.moveToFirst();
		leftColumns = columnIndexes(left, leftColumnNames);
		rightColumns = columnIndexes(right, rightColumnNames);
		values = new String[leftColumns.length * 2];
	}

	private static int[] columnIndexes(Cursor cursor, String[] names) {
		int[] columns = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			columns[i] = cursor.getColumnIndexOrThrow(names[i]);
		}
		return columns;
	}

	@Override
	public Iterator<Result> iterator() {
		return this;
	}

	@Override
	public boolean hasNext() {
		if (result == null) {
			return !left.isAfterLast() || !right.isAfterLast();
		}
		switch (result) {
		case LEFT:
			return !left.isLast() || !right.isAfterLast();
		case RIGHT:
			return !left.isAfterLast() || !right.isLast();
		default:
			return !left.isLast() || !right.isLast();
		}
	}

	/**
	 * Moves past the rows of the previous result and returns where the current rows stand; the
	 * cursors are left on the rows that the result names.
	 */
	@Override
	public Result next() {
		if (!hasNext()) {
			throw new IllegalStateException("next() called when hasNext() is false");
		}
		if (result != Result.RIGHT && result != null) {
			left.moveToNext();
		}
		if (result != Result.LEFT && result != null) {
			right.moveToNext();
		}
		if (left.isAfterLast()) {
			result = Result.RIGHT;
		} else if (right.isAfterLast()) {
			result = Result.LEFT;
		} else {
			for (int i = 0; i < leftColumns.length; i++) {
				values[i * 2] = left.getString(leftColumns[i]);
				values[i * 2 + 1] = right.getString(rightColumns[i]);
			}
			int c = comparator.compare(values);
			result = c < 0 ? Result.LEFT : c > 0 ? Result.RIGHT : Result.BOTH;
		}
		return result;
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
}
