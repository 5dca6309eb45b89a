/*
 * Groups small checks on shared helpers: country-code prefix matching, ObservableMap forwarding of
 * child notifications, DateUtils day comparisons, MediaKind index bounds, CallToneManager
 * vibration counting and CollectionUtils.find. Each test stands alone and uses the Robolectric
 * application context only where a helper needs resources or system services.
 */
package app.chat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {
    Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void countryCodeIsTheFirstPrefixInResourceOrder() {
        // When no prefix matches, the result is an empty string ("0801"), but empty input gives
        // null, so callers see two different "no code" values.
        assertEquals("234", CountryCodeMatcher.matchCountryCode(ctx, "2348031234567"));
        assertEquals("1", CountryCodeMatcher.matchCountryCode(ctx, "12125550100"));
        assertEquals("", CountryCodeMatcher.matchCountryCode(ctx, "0801"));
        assertNull(CountryCodeMatcher.matchCountryCode(ctx, ""));
    }

    /**
     * Child exposes notifyChange so the test can make a stored value report a change.
     */
    static class Child extends ObservableBase {
        void change(Object arg) {
            notifyChange(arg);
        }
    }

    @Test
    public void observableMapNotifiesItsObservers() {
        List<Object> heard = new ArrayList<>();
        // With true, the map forwards notifications from the ObservableBase values it holds; the
        // map built with false below does not.
        ObservableMap<String, Object> map = new ObservableMap<>(true);
        map.addObserver((o, arg) -> heard.add(arg));
        Child child = new Child();
        assertNull(map.put("a", child));
        // put returns the previous value. A null value is not stored, so size stays 1.
        assertNull(map.put("b", null));
        assertEquals(1, map.size());
        child.change("moved");
        // "moved" sits at index 1, so the two puts before it produced exactly one notification
        // between them.
        assertEquals("moved", heard.get(1));
        assertEquals(child, map.put("a", "x"));
        // Replacing a value returns the old child and notifies with that replaced child.
        assertEquals(child, heard.get(2));
        child.change("replaced");
        // Once replaced, the child is no longer forwarded, and its change leaves the count at 3.
        assertEquals(3, heard.size());

        HashMap<String, Object> more = new HashMap<>();
        more.put("c", "y");
        // putAll returns true and sends one ConnectionEvent with the add action whose data is the
        // very map passed in.
        assertTrue(map.putAll(more));
        ConnectionEvent e = (ConnectionEvent) heard.get(3);
        assertEquals(ConnectionEvent.ConnectionAction.ACTIONT_ADD_CONNECTION, e.getAction());
        assertSame(more, e.getData());
        assertEquals(4, heard.size());

        ObservableMap<String, Object> plain = new ObservableMap<>(false);
        Child other = new Child();
        plain.put("a", other);
        plain.addObserver((o, arg) -> heard.add(arg));
        // In the non-forwarding map, a child's change reaches no observer even after one is added,
        // so the count stays at 4.
        other.change("unseen");
        assertEquals(4, heard.size());
    }

    @Test
    public void dateUtilsDayBoundaries() {
        // Months are zero-based here. Same date at different times counts as the same day, while
        // the same month and day in another year does not.
        assertTrue(DateUtils.isSameDay(new GregorianCalendar(2024, 0, 5, 0, 0), new GregorianCalendar(2024, 0, 5, 23, 59)));
        assertFalse(DateUtils.isSameDay(new GregorianCalendar(2024, 0, 5), new GregorianCalendar(2025, 0, 5)));
        assertTrue(DateUtils.isSameDate(new GregorianCalendar(2024, 1, 29, 1, 0).getTime(), new GregorianCalendar(2024, 1, 29, 22, 0).getTime()));
        assertTrue(DateUtils.isNextDay(new GregorianCalendar(2024, 0, 5).getTime(), new GregorianCalendar(2024, 0, 6).getTime()));
        // These dates are Jan 31 and Feb 1, which isNextDay reports as false. The swapped pair
        // below is also false, so the order of the arguments matters.
        assertFalse(DateUtils.isNextDay(new GregorianCalendar(2024, 0, 31).getTime(), new GregorianCalendar(2024, 1, 1).getTime()));
        assertFalse(DateUtils.isNextDay(new GregorianCalendar(2024, 0, 6).getTime(), new GregorianCalendar(2024, 0, 5).getTime()));
    }

    @Test
    public void mediaKindOutOfRangeIsNone() {
        assertEquals(MediaKind.Video, MediaKind.fromIndex(2));
        assertEquals(MediaKind.FileTransfer, MediaKind.fromIndex(6));
        // Index 6 is the highest valid one. Both 7 and -1 map to None instead of throwing.
        assertEquals(MediaKind.None, MediaKind.fromIndex(7));
        assertEquals(MediaKind.None, MediaKind.fromIndex(-1));
    }

    @Test
    public void vibrateModeNeedsOneStopPerStart() {
        AudioManager am = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // In vibrate mode the ringer vibrates rather than plays, and each start must be matched by
        // its own stop: after one stop the vibration continues, and after the second it ends.
        am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
        CallToneManager tones = CallToneManager.getInstance();
        // init must run before handleCallAction so the manager has a context for the system
        // services.
        tones.init(ctx);
        tones.handleCallAction();
        tones.handleCallAction();
        tones.stopRingTone();
        assertTrue(shadowOf(vibrator).isVibrating());
        tones.stopRingTone();
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void collectionFindTakesTheFirstMatch() {
        List<String> names = java.util.Arrays.asList("ann", "bob", "ben");
        // The first match in list order wins, so "bob" is returned before "ben". A null list gives
        // null instead of throwing.
        assertEquals("bob", CollectionUtils.find(names, s -> s.startsWith("b")));
        assertNull(CollectionUtils.find(names, s -> s.isEmpty()));
        assertNull(CollectionUtils.find(null, s -> true));
    }
}
