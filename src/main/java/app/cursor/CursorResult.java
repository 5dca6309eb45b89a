package app.cursor;

import android.database.Cursor;

/**
 * Holds both query cursors and their join; whoever holds this result must close both cursors.
 */
public class CursorResult {
    private Cursor _c1,_c2;
    private JoinedCursors _joined;
    public CursorResult(JoinedCursors joined,Cursor c1,Cursor c2){
        _joined = joined;
        _c1 = c1;
        _c2 = c2;
    }

    public Cursor getCursor(){
        return _c1;
    }
    public Cursor getSecondCursor(){
        return _c2;
    }
    public JoinedCursors getJoined(){
        return _joined;
    }
}
