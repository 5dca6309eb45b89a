/*
 * Shows recorded audio and video files as a checkable list, and opens, shares or deletes them.
 * onCreate takes paths from the "record_paths" extra or, without it, from listRecordPaths on the
 * record directory. addRecordFiles wraps each kept path in a CheckableItem and sorts the items
 * newest first into recordFiles, which RecordFileAdapter displays. The list's choice mode doubles
 * as the selection state: a long press switches it to multiple choice through enterSelectMode,
 * where taps toggle items and the bottom bar shares or deletes the checked ones, and
 * exitSelectMode leaves multiple choice and clears every check. openRecords is the static entry
 * point that starts a player, a viewer or this list.
 */
package com.ellazo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.chat.CheckableItem;
import app.chat.LogFileUtils;
import app.chat.RecordSelection;
import app.ui.list.RecordFileAdapter;

import ng.stn.app.subscriber.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

public class PortActivityRecords extends EllaZoBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Backing list shared with recordAdapter, whose positions index straight into it; each change
     * to it in this class is followed by notifyDataSetChanged, directly or through exitSelectMode.
     */
    ArrayList<CheckableItem<File>> recordFiles = new ArrayList<CheckableItem<File>>();
    RecordFileAdapter recordAdapter = null;
    Toolbar                  toolbar      = null;
    ListView                 recordsListView;
    ArrayList<String>        mediaPaths;

    @Override
    public void onClick(View v) {
        switch  (v.getId()) {
            case R.id.bottombar_right : {
                // Checked items are gathered first and removed afterwards, because removing from
                // recordFiles while iterating over it would throw ConcurrentModificationException.
                ArrayList<CheckableItem<File>> toBeDeleted = new ArrayList<CheckableItem<File>>();
                for (CheckableItem<File> file : recordFiles) {
                    if (file.isChecked()) {
                        toBeDeleted.add(file);
                    }
                }
                // Entries leave the list before their files are deleted, and they stay out of it
                // whatever File.delete returns.
                recordFiles.removeAll(toBeDeleted);
                for(CheckableItem<File> file : toBeDeleted) {
                    file.getItem().delete();
                }
                toBeDeleted.clear();
                // exitSelectMode both clears the remaining checks and refreshes the adapter, which
                // is what makes the removed rows disappear.
                exitSelectMode();
                break;
            }
            case R.id.bottombar_left : {
                File itemFile = null;
                ArrayList<CheckableItem<File>>checked = new ArrayList<CheckableItem<File>>();
                for (CheckableItem<File> file : recordFiles) {
                    if (file.isChecked()) {
                        checked.add(file);
                    }
                }
                // Sharing takes exactly one file: with one checked it is shared and select mode
                // ends; with two or more a toast asks for one and the selection stays; with none
                // nothing happens.
                if (checked.size() == 1) {
                    itemFile = checked.get(0) != null ? checked.get(0).getItem() : null;
                    if (itemFile != null) {
                        LogFileUtils.shareFile(this, itemFile);
                        exitSelectMode();
                    }
                } else if (checked.size() >1) {
                    Toast.makeText(this, R.string.share_one, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Appends to fileList each path in mediaPaths that ends in a media suffix and is not a
     * directory, then sorts the whole list, including items already in it, newest first. Does
     * nothing when fileList is null; mediaPaths itself is read without a null check.
     */
    private void addRecordFiles(ArrayList<CheckableItem<File>> fileList, ArrayList<String> mediaPaths) {
        if (fileList != null) {
            for (int i=0; i<mediaPaths.size(); i++) {
                String fPath = mediaPaths.get(i);
                File f=null;
                try {
                    f= new File(fPath);
                } catch (Exception e) {
                }
                // Directories are skipped even when their name carries a media suffix.
                if (f.isDirectory())
                    continue;
                // Video and audio suffixes are tested in separate branches but both add the same
                // kind of item; any other path is dropped.
                if (fPath.endsWith("avi") || fPath.endsWith(".mp4")) {
                    fileList.add(new CheckableItem<File>(f));
                } else if (fPath.endsWith(".wav") || fPath.endsWith(".mp3")) {
                    fileList.add(new CheckableItem<File>(f));
                }
            }
            // Newest first: with f1 at 1000 and f2 at 2000, 1 is returned and f1 goes after f2.
            // Equal times and a null item give 0.
            Collections.sort(fileList, new Comparator<CheckableItem<File>>() {
                @Override
                public int compare(CheckableItem<File> obj1, CheckableItem<File> obj2) {
                    File f1 = obj1.getItem();
                    File f2 = obj2.getItem();
                    if (f1 == null || f2 == null)
                        return 0;
                    return Long.compare(f2.lastModified(), f1.lastModified());
                }
            });
        }
    }

    /**
     * Returns the absolute paths of the plain files in recordPath whose names end in one of the
     * four media suffixes, newest first. Returns an empty list when listFiles gives null, as for a
     * missing or unreadable folder, or when anything inside throws.
     */
    public static ArrayList<String> listRecordPaths(String recordPath) {
        ArrayList<String> recordPaths = new ArrayList<String>();
        try {
            File recordFolder = new File(recordPath);
            File[] files = recordFolder.listFiles();
            if (files != null) {
                // Sorting before filtering means the result is already newest first: files
                // modified at 1000 and 2000 come out with the 2000 one first.
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File obj1, File obj2) {
                        return Long.compare(obj2.lastModified(), obj1.lastModified());
                    }
                });
                for (int i=0; i<files.length; i++) {
                    String path = files[i].getAbsolutePath();
                    if (files[i].isDirectory())
                        continue;
                    if (path.endsWith("avi")||path.endsWith(".mp4")||path.endsWith(".mp3")||path.endsWith(".wav"))
                        recordPaths.add(path);
                }
            }
        } catch (Exception e){}
        return recordPaths;
    }

    /**
     * Routes a set of record paths: a single audio path goes to PortActivityRecordPlayer, a single
     * video path to an external viewer, two or more to a new instance of this list, and an empty
     * list to a toast. recordPaths is read without a null check.
     */
    public static void openRecords(Activity activity, ArrayList<String> recordPaths) {
        if (recordPaths.size() == 1) {
            String path = recordPaths.get(0);
            if (path != null && path.endsWith(".wav")||path.endsWith(".mp3")) {
                // Audio plays in-app; the whole one-path list goes as "play_set" with start index
                // 0 as "item".
                Intent playerIntent = new Intent(activity, PortActivityRecordPlayer.class);
                playerIntent.putExtra("play_set", recordPaths);
                playerIntent.putExtra("item", 0);
                activity.startActivity(playerIntent);
            } else  if (path.endsWith(".mp4")||path.endsWith("avi")) {
                try {
                    Intent intentView = new Intent();
                    intentView.setAction(Intent.ACTION_VIEW);
                    // The file is exposed as a content Uri from LogFileUtils, read permission is
                    // granted both on the Uri and through the intent flag so the receiving app can
                    // open it, and the MIME type comes from the ContentResolver. Any exception,
                    // including no app being able to view it, is swallowed with no message.
                    Uri uri = LogFileUtils.getUriForFile(activity,new File(path));
                    activity.grantUriPermission(activity.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentView.setDataAndType(uri, activity.getContentResolver().getType(uri));
                    intentView.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intentView.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intentView);
                } catch (Exception ex) {
                }
            }
        } else if (recordPaths.size() > 1) {
            // The new screen reads these paths back from "record_paths" in onCreate instead of
            // scanning the record directory.
            Intent recordsIntent = new Intent(activity, PortActivityRecords.class);
            recordsIntent.putExtra("record_paths", recordPaths);
            activity.startActivity(recordsIntent);
        } else {
            Toast.makeText(activity, R.string.record_cannot_find, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recordfiles);
        toolbar = (Toolbar) this.findViewById(R.id.toolBar);
        recordAdapter = new RecordFileAdapter(this, recordFiles);
        recordsListView = (ListView) this.findViewById(R.id.recordfiles_listview);
        recordsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        recordsListView.setAdapter(recordAdapter);
        recordsListView.setOnItemClickListener(this);
        recordsListView.setOnItemLongClickListener(this);
        // Paths in the intent, as openRecords sends for two or more, limit the list to them;
        // otherwise the whole record directory is listed.
        mediaPaths = getIntent().getStringArrayListExtra("record_paths");
        if (mediaPaths==null)
            mediaPaths = listRecordPaths(LogFileUtils.getRecordDir(this));
        addRecordFiles(recordFiles, mediaPaths);
        recordAdapter.notifyDataSetChanged();
        if (toolbar != null) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.ellazo_color_toobar_gray));
            toolbar.setTitle(R.string.title_record);
            toolbar.setTitleTextAppearance(this, R.style.ToolBarTextAppearance);
            toolbar.setNavigationIcon(R.drawable.nav_back_ico);
            toolbar.setTitleMarginStart(0);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu holds menu_records_select, which enterSelectMode shows and exitSelectMode
        // hides.
        getMenuInflater().inflate(R.menu.menu_records, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckableItem<File> recordItem = recordFiles.get(position);
        File f = recordItem.getItem();
        if (recordsListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
            recordItem.toggle();
            if (recordFiles != null && RecordSelection.isAllSelected(recordFiles))
                toolbar.getMenu().findItem(R.id.menu_records_select).setTitle(R.string.clear_all);
            else
                toolbar.getMenu().findItem(R.id.menu_records_select).setTitle(R.string.select_all);
            recordAdapter.notifyDataSetChanged();
        } else {
            ArrayList<String> toBeOpen = new ArrayList<String>();
            // A one-element list makes openRecords launch the player or viewer rather than another
            // list.
            toBeOpen.add(f.getAbsolutePath());
            openRecords(this, toBeOpen);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (recordsListView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            CheckableItem<File> recordItem = recordFiles.get(position);
            recordItem.setChecked(true);
            enterSelectMode();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && (recordsListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE)) {
            exitSelectMode();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                if (recordsListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE)
                    exitSelectMode();
                else
                    finish();
                break;
            case R.id.menu_records_select : {
                if (recordFiles != null && RecordSelection.isAllSelected(recordFiles)) {
                    RecordSelection.setAllSelected(recordFiles, false);
                    item.setTitle(R.string.select_all);
                } else {
                    RecordSelection.setAllSelected(recordFiles, true);
                    item.setTitle(R.string.clear_all);
                }
                recordAdapter.notifyDataSetChanged();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Multiple-choice mode is the flag that onItemClick, onKeyDown, onOptionsItemSelected and
     * onItemLongClick test for select mode. Shows the bottom bar with the share label on the left
     * and routes both buttons to onClick.
     */
    void enterSelectMode() {
        recordsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.findViewById(R.id.recordfiles_bootombar).setVisibility(View.VISIBLE);
        TextView textView = findViewById(R.id.bottombar_left);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.share_record);
        textView.setOnClickListener(this);
        this.findViewById(R.id.bottombar_right).setOnClickListener(this);
        toolbar.getMenu().findItem(R.id.menu_records_select).setVisible(true);
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Called after share and delete as well as on back and home; unchecking everything here means
     * the next select mode starts with no checks besides the long-pressed item.
     */
    void exitSelectMode() {
        recordsListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        this.findViewById(R.id.recordfiles_bootombar).setVisibility(View.GONE);
        toolbar.getMenu().findItem(R.id.menu_records_select).setVisible(false);
        RecordSelection.setAllSelected(recordFiles, false);
        recordAdapter.notifyDataSetChanged();
    }
}
