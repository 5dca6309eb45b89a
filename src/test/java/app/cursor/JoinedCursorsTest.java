/*
 * Tests JoinedCursors, which walks two cursors sorted on key columns and yields one result per
 * step, and JoinedCursorLoader, which runs two content queries, joins them and reloads on change.
 * steps() turns a join into one letter per result: L for a key only on the left, R for a key only
 * on the right, B for both. For example, left 1,2,4 against right 2,3,4 gives "LBRB". The Rows
 * provider serves fixed keys with notification URIs and keeps its last cursor so tests can check
 * that it was closed.
 */
package app.cursor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoinedCursorsTest {
    static final Uri A = Uri.parse("content://joined.test/a"), B = Uri.parse("content://joined.test/b"),
            BAD = Uri.parse("content://joined.test/bad");

    /**
     * Registered for the authority joined.test. A yields keys 1, 2, 4; any other URI yields 2, 3,
     * 4; BAD throws.
     */
    public static class Rows extends ContentProvider {
        static MatrixCursor last;

        public boolean onCreate() { return true; }

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.equals(BAD))
                throw new IllegalStateException("bad");
            MatrixCursor c = cursor(uri.equals(A) ? new String[]{"1", "2", "4"} : new String[]{"2", "3", "4"});
            // The notification URI lets notifyChange on that URI make the loader query again.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return last = c;
        }

        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Each row holds the same key in _id and k, and rows keep argument order, which the join
     * relies on being sorted.
     */
    static MatrixCursor cursor(String... keys) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id", "k"});
        for (String k : keys) c.addRow(new Object[]{k, k});
        return c;
    }

    static JoinedCursors join(Cursor a, Cursor b) {
        // Both sides join on column k. ArrayOrderComparator parses the keys as numbers, as the "x"
        // case shows.
        return new JoinedCursors(a, new String[]{"k"}, b, new String[]{"k"}, new ArrayOrderComparator());
    }

    static String steps(JoinedCursors joined) {
        StringBuilder sb = new StringBuilder();
        for (JoinedCursors.Result r : joined) sb.append(r.name().charAt(0));
        return sb.toString();
    }

    @Test
    public void loaderJoinsTwoQueriesAndReloadsOnChange() throws Exception {
        Robolectric.setupContentProvider(Rows.class, "joined.test");
        final Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> delivered = new ArrayList<>();
        act.getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<CursorResult>() {
            public Loader<CursorResult> onCreateLoader(int id, Bundle args) {
                return new JoinedCursorLoader(act, A, null, null, null, null, B, null, null, null, null,
                        new String[]{"k"}, new String[]{"k"}, new ArrayOrderComparator());
            }

            public void onLoadFinished(Loader<CursorResult> loader, CursorResult result) {
                delivered.add(steps(result.getJoined()));
            }

            public void onLoaderReset(Loader<CursorResult> loader) {}
        });
        waitFor(delivered, 1);
        assertEquals("LBRB", delivered.get(0));
        // A change on the second URI alone causes a second delivery with the same join.
        act.getContentResolver().notifyChange(B, null);
        waitFor(delivered, 2);
        assertEquals("LBRB", delivered.get(1));
    }

    /**
     * Leaves onStartLoading empty so that startLoading launches no query, letting the test deliver
     * results by hand or call loadInBackground directly.
     */
    static JoinedCursorLoader loader(Activity act, Uri second) {
        return new JoinedCursorLoader(act, A, null, null, null, null, second, null, null, null, null,
                new String[]{"k"}, new String[]{"k"}, new ArrayOrderComparator()) {
            @Override
            protected void onStartLoading() {
            }
        };
    }

    @Test
    public void loaderClosesWhatNoResultHolds() {
        Robolectric.setupContentProvider(Rows.class, "joined.test");
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        JoinedCursorLoader started = loader(act, B);
        started.startLoading();
        MatrixCursor second = cursor("1");
        // Delivering a newer result closes the cursor the earlier result held but the new one does
        // not.
        started.deliverResult(new CursorResult(null, null, second));
        started.deliverResult(new CursorResult(null, cursor("1"), cursor("2")));
        assertTrue(second.isClosed());

        try {
            // The query on A succeeds and the query on BAD throws, and the cursor already opened
            // on A must be closed before the exception escapes.
            loader(act, BAD).loadInBackground();
            fail();
        } catch (IllegalStateException expected) {
        }
        assertTrue(Rows.last.isClosed());
    }

    /**
     * Polls for up to 500 rounds of 10 ms, about 5 s, idling the main looper each round so that
     * posted deliveries run. It then asserts the exact size, so an extra delivery also fails.
     */
    static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 500 && list.size() < size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(size, list.size());
    }

    @Test
    public void oneSideRunsOutFirst() {
        // An empty left side gives only R steps. With left 1, 5, 7 against right 1, keys 5 and 7
        // are L steps after the right side runs out.
        assertEquals("RR", steps(join(cursor(), cursor("1", "2"))));
        assertEquals("BLL", steps(join(cursor("1", "5", "7"), cursor("1"))));
    }

    @Test
    public void comparatorAndIterationErrors() {
        try {
            // The two sides name different numbers of key columns, one against two, which the
            // constructor rejects.
            new JoinedCursors(cursor("1"), new String[]{"k"}, cursor("1"), new String[]{"k", "_id"}, new ArrayOrderComparator());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Construction succeeds here; the bad key "x" only fails at the first next(), when keys
        // are compared.
        JoinedCursors bad = join(cursor("x"), cursor("1"));
        try {
            bad.next();
            fail();
        } catch (NumberFormatException expected) {
        }
        JoinedCursors done = join(cursor("1"), cursor("1"));
        assertEquals(JoinedCursors.Result.BOTH, done.next());
        // After the single BOTH step, hasNext is false and a further next() throws
        // IllegalStateException.
        assertFalse(done.hasNext());
        try {
            done.next();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
