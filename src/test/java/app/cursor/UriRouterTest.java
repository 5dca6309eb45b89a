/*
 * Checks the match codes of UriRouter's UriMatcher for the app's content authority. Numeric ids
 * route to item codes and bare paths to collection codes, while non-numeric ids, ids on paths with
 * no item route, and other authorities give NO_MATCH.
 */
package app.cursor;

import static org.junit.Assert.assertEquals;

import android.content.UriMatcher;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriRouterTest {

    int code(String path) {
        return UriRouter.getUriMatcher().match(Uri.parse("content://ng.stn.app.subscriber.data/" + path));
    }

    @Test
    public void routesItemsCollectionsAndNoMatch() {
        assertEquals(13362, code("account/12"));
        assertEquals(13363, code("account"));
        // The id segment only matches digits, so "abc" falls through to NO_MATCH.
        assertEquals(UriMatcher.NO_MATCH, code("account/abc"));
        assertEquals(13366, code("message/3"));
        assertEquals(13381, code("records"));
        assertEquals(13384, code("view_history_noGroup"));
        // view_history_noGroup has only a collection route.
        assertEquals(UriMatcher.NO_MATCH, code("view_history_noGroup/5"));
        assertEquals(13399, code("ykenergy"));
        // Here the collection code is the lower of the pair, while for account the item code is
        // lower.
        assertEquals(13400, code("ykenergy/7"));
        assertEquals(UriMatcher.NO_MATCH, UriRouter.getUriMatcher().match(Uri.parse("content://other/account/1")));
    }
}
