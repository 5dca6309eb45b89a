/*
 * Bundles one load's two cursors with the JoinedCursors built over them; JoinedCursorLoader leaves
 * the join null when either cursor is null, and it closes the cursors itself.
 */
package app.cursor;

import android.database.Cursor;

public class CursorResult {
    private Cursor cursor, secondCursor;
    private JoinedCursors joined;
    public CursorResult(JoinedCursors joined,Cursor cursor,Cursor secondCursor){
        this.joined = joined;
        this.cursor = cursor;
        this.secondCursor = secondCursor;
    }

    public Cursor getCursor(){
        return cursor;
    }
    public Cursor getSecondCursor(){
        return secondCursor;
    }
    public JoinedCursors getJoined(){
        return joined;
    }
}
