/*
 * Compares arguments in pairs as integers: null sorts before any number, two nulls tie, and the
 * first unequal pair decides the result, so ("4","4","1","9") gives -1.
 */
package app.cursor;

public class ArrayOrderComparator implements JoinedCursors.ColumnComparator {

	@Override
	public int compare(String... args) {
		if (args.length % 2 != 0) {
			throw new IllegalArgumentException(
					"you must specify an even number of values");
		}
		for (int i = 0; i < args.length; i += 2) {
			String s1 = args[i];
			String s2 = args[i + 1];
			if (s1 == null) {
				if (s2 != null) {
					return -1;
				} else {
					continue;
				}
			} else if (s2 == null) {
				return 1;
			}
			int i1 = Integer.parseInt(s1);
			int i2 = Integer.parseInt(s2);
			int c = i1 - i2;
			if (c != 0) {
				return c < 0 ? -1 : 1;
			}
		}
		return 0;
	}

}
