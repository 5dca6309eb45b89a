/*
 * Robolectric tests for the recordings list screen and its player. setUp creates four files in the
 * record folder with rising modified times and opens the list, which shows only the three media
 * files, newest first. A plain tap plays a file. A long press turns on selection mode with a
 * bottom bar for share and delete and a select-all menu item. The helpers read list items, find or
 * trigger that menu item, and send long presses.
 */
package com.ellazo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;

import app.chat.CheckableItem;
import app.chat.LogFileUtils;
import common.AppSession;
import ng.stn.app.subscriber.R;

@RunWith(RobolectricTestRunner.class)
public class PortActivityRecordsTest {
    /**
     * Reassigned by setUp before each test.
     */
    File wav, mp4, mp3;
    PortActivityRecords act;
    ListView list;

    /**
     * Creates an empty file in the record folder and stamps its modified time in milliseconds; the
     * time is set even if the file already exists.
     */
    File record(String name, long time) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File f = new File(LogFileUtils.getRecordDir(c), name);
        f.createNewFile();
        f.setLastModified(time);
        return f;
    }

    @Before
    public void setUp() throws Exception {
        AppSession.getInstance().setLoggedIn(RuntimeEnvironment.getApplication(), true);
        // Times of 1000000, 2000000, 3000000 and 4000000 give the order c.mp3, b.mp4, a.wav. d.txt
        // is the newest but is left out, so the count is 3.
        wav = record("a.wav", 1000000);
        mp4 = record("b.mp4", 2000000);
        mp3 = record("c.mp3", 3000000);
        record("d.txt", 4000000);
        act = Robolectric.buildActivity(PortActivityRecords.class).setup().get();
        list = act.findViewById(R.id.recordfiles_listview);
        // Lays out the child views, so list.getChildAt returns rows for longPress.
        shadowOf(list).populateItems();
    }

    /**
     * Adapter items are CheckableItem wrappers around each File.
     */
    File item(int i) {
        return ((CheckableItem<File>) list.getAdapter().getItem(i)).getItem();
    }

    MenuItem selectItem() {
        return ((Toolbar) act.findViewById(R.id.toolBar)).getMenu().findItem(R.id.menu_records_select);
    }

    /**
     * Triggers the select menu item as a tap on it would.
     */
    void tapSelectAll() {
        ((Toolbar) act.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.menu_records_select, 0);
    }

    void longPress(int i) {
        // Calls the long-click listener directly with position i and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, 0);
    }

    @Test
    public void listsNewestFirstAndTapPlaysAudio() {
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(mp3, item(0));
        assertEquals(mp4, item(1));
        assertEquals(wav, item(2));
        // Outside selection mode, a tap opens the player instead of checking the row.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(PortActivityRecordPlayer.class.getName(), open.getComponent().getClassName());
        // The player receives the paths as "play_set" and the starting index as "item".
        assertEquals(mp3.getAbsolutePath(), open.getStringArrayListExtra("play_set").get(0));
        assertEquals(0, open.getIntExtra("item", -1));

        // Registers a 1000 ms duration for the mp3's path, so ShadowMediaPlayer can prepare that
        // file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        PortActivityRecordPlayer player = Robolectric.buildActivity(PortActivityRecordPlayer.class, open).setup().get();
        assertEquals("c.mp3", ((TextView) player.findViewById(R.id.record_player_title)).getText().toString());
        Button play = player.findViewById(R.id.record_player_play);
        // The play button's label switches between the stop and play strings on each press.
        play.performClick();
        assertEquals(act.getString(R.string.record_player_stop), play.getText().toString());
        play.performClick();
        assertEquals(act.getString(R.string.record_player_play), play.getText().toString());
    }

    @Test
    public void listsEveryRecordWhenTimesRepeat() throws Exception {
        // i % 3 * 1000 cycles the times through 1000000, 1001000 and 1002000, so i = 4 gets
        // 1001000 and about 20 files share each time. With the three from setUp, all 63 must still
        // be listed.
        for (int i = 0; i < 60; i++)
            record("r" + i + ".wav", 1000000 + i % 3 * 1000);
        ListView all = Robolectric.buildActivity(PortActivityRecords.class).setup().get().findViewById(R.id.recordfiles_listview);
        assertEquals(63, all.getAdapter().getCount());
    }

    @Test
    public void selectAllTitleNamesTheNextTap() {
        // The long press also checks item 1, so the list enters selection mode with one row
        // already checked.
        longPress(1);
        assertEquals(View.VISIBLE, act.findViewById(R.id.recordfiles_bootombar).getVisibility());
        assertTrue(selectItem().isVisible());
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        // Item 1 is checked by the long press and items 0 and 2 by taps, so with every row checked
        // the title offers clear_all.
        assertEquals(act.getString(R.string.clear_all), selectItem().getTitle().toString());
        shadowOf(list).performItemClick(2);
        assertEquals(act.getString(R.string.select_all), selectItem().getTitle().toString());
        tapSelectAll();
        assertEquals(act.getString(R.string.clear_all), selectItem().getTitle().toString());
        tapSelectAll();
        // The second tap on the menu item clears every check, including item 1 from the long
        // press.
        assertFalse(((CheckableItem<File>) list.getAdapter().getItem(1)).isChecked());
    }

    @Test
    public void sharesExactlyOneCheckedFile() throws Exception {
        testutil.FileProviders.reset(act);
        // The long press checks item 0 (c.mp3) and the tap checks item 1, so two files are checked
        // and sharing is refused with the share_one toast.
        longPress(0);
        shadowOf(list).performItemClick(1);
        act.findViewById(R.id.bottombar_left).performClick();
        assertEquals(act.getString(R.string.share_one), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        // Unchecking item 1 leaves only c.mp3 checked, and this time it is shared.
        shadowOf(list).performItemClick(1);
        act.findViewById(R.id.bottombar_left).performClick();
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("ng.stn.app.subscriber.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("c.mp3"));
        // After sharing, selection mode ends and the bottom bar is hidden.
        assertEquals(View.GONE, act.findViewById(R.id.recordfiles_bootombar).getVisibility());
    }

    @Test
    public void deletesCheckedFromListAndDisk() {
        // The long press checks c.mp3 and the tap checks a.wav, so delete removes both from the
        // list and from disk and leaves only b.mp4.
        longPress(0);
        shadowOf(list).performItemClick(2);
        act.findViewById(R.id.bottombar_right).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(mp4, item(0));
        assertFalse(mp3.exists());
        assertFalse(wav.exists());
        assertTrue(mp4.exists());
    }
}
