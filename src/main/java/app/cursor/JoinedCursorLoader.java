package app.cursor;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

/**
 * Runs two queries on a worker thread and joins them. It keeps the last result and closes any
 * cursors it replaces or that arrive after reset.
 */
public class JoinedCursorLoader extends AsyncTaskLoader<CursorResult> {
	/**
	 * One observer is registered on both cursors, so a change in either one triggers a reload.
	 */
	final ForceLoadContentObserver observer = new ForceLoadContentObserver();
	CursorResult result;
	Uri uri;
	String[] projection;
	String selection;
	String[] selectionArgs;
	String sortOrder;
	Uri secondUri;
	String[] secondProjection;
	String secondSelection;
	String[] secondSelectionArgs;
	String secondSortOrder;
	String[] joinColumns;
	String[] secondJoinColumns;
	JoinedCursors.ColumnComparator comparator;
	CancellationSignal cancellationSignal;
	/**
	 * Creates a new loader that runs two queries through the content resolver
	 * of the given context and joins their results.
	 * 
	 * @param context
	 *            The context to use for retrieving the content resolver.
	 * @param uri
	 *            The URI to query.
	 * @param projection
	 *            The list of columns to return
	 * @param selection
	 *            The selection criteria
	 * @param selectionArgs
	 *            The selection arguments
	 * @param sortOrder
	 *            The sort order
	 */
	public JoinedCursorLoader(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			Uri secondUri, String[] secondProjection, String secondSelection,
			String[] secondSelectionArgs, String secondSortOrder,
			String[] joinColumns, String[] secondJoinColumns,
			JoinedCursors.ColumnComparator comparator) {

		super(context);
		this.uri = uri;
		this.projection = projection;
		this.selection = selection;
		this.selectionArgs = selectionArgs;
		this.sortOrder = sortOrder;
		this.secondUri = secondUri;
		this.secondProjection = secondProjection;
		this.secondSelection = secondSelection;
		this.secondSelectionArgs = secondSelectionArgs;
		this.secondSortOrder = secondSortOrder;
		this.joinColumns = joinColumns;
		this.secondJoinColumns = secondJoinColumns;
		this.comparator = comparator;
	}

	/* Runs on the UI thread */
	@Override
	public void deliverResult(CursorResult result) {
		if (isReset()) {
			// An async query came in while the loader is reset
			Cursor cursor = result.getCursor();
			Cursor secondCursor = result.getSecondCursor();
			if (cursor != null)
				cursor.close();
			if (secondCursor != null) {
				secondCursor.close();
			}
			return;
		}
		// The new result is stored and delivered before the old cursors are closed, so the
		// listener never holds a closed cursor.
		CursorResult oldResult = this.result;
		this.result = result;

		if (isStarted()) {
			super.deliverResult(result);
		}

		if (oldResult != null) {
			Cursor oldCursor = oldResult.getCursor();
			Cursor oldSecondCursor = oldResult.getSecondCursor();
			// onStartLoading redelivers the same result, so a cursor is closed only when the new
			// result does not reuse it.
			if (oldCursor != null && (oldCursor != result.getCursor()) && (!oldCursor.isClosed()))
				oldCursor.close();
			if (oldSecondCursor != null && (oldSecondCursor != result.getSecondCursor())
					&& (!oldSecondCursor.isClosed())) {
				oldSecondCursor.close();
			}
		}
	}

	/* Runs on a worker thread */
	@Override
	public CursorResult loadInBackground() {
		// The cancel check and the signal creation share this lock with cancelLoadInBackground, so
		// a cancel cannot slip in between them.
		synchronized (this) {
			if (isLoadInBackgroundCanceled()) {
				throw new OperationCanceledException();
			}
			cancellationSignal = new CancellationSignal();
		}
		try {
			Cursor cursor = getContext().getContentResolver().query(uri,
					projection, selection, selectionArgs, sortOrder,
					cancellationSignal);
			// Both queries share one signal, so a single cancel aborts whichever query is running.
			Cursor secondCursor;
			try {
				secondCursor = getContext().getContentResolver().query(
						secondUri, secondProjection, secondSelection,
						secondSelectionArgs, secondSortOrder, cancellationSignal);
			} catch (RuntimeException ex) {
				// A cancelled or failed second query leaves the first cursor with no owner.
				if (cursor != null)
					cursor.close();
				throw ex;
			}
			JoinedCursors joined = null;
			// If either query returns null, joined stays null. onStartLoading then reloads on the
			// next start.
			if (cursor != null && secondCursor != null) {
				try {
					cursor.registerContentObserver(observer);
					secondCursor.registerContentObserver(observer);
					joined = new JoinedCursors(cursor, this.joinColumns,
							secondCursor, secondJoinColumns, comparator);
				} catch (RuntimeException ex) {
					// Nobody else owns these cursors yet, so a failed join must close them here.
					cursor.close();
					secondCursor.close();
					throw ex;
				}
			}
			return new CursorResult(joined, cursor, secondCursor);
		} finally {
			synchronized (this) {
				// The signal is cleared so a later cancel does not act on a finished load.
				cancellationSignal = null;
			}
		}
	}

	/* Runs on the UI thread */
	@Override
	public void onCanceled(CursorResult result) {
		// A cancelled result is never delivered, so its cursors are released here.
		if (result != null) {
			Cursor cursor1 = result.getCursor();
			Cursor cursor2 = result.getSecondCursor();
			if (cursor1 != null && !cursor1.isClosed())
				cursor1.close();
			if (cursor2 != null && !cursor2.isClosed()) {
				cursor2.close();
			}
		}
	}

	@Override
	public void cancelLoadInBackground() {
		super.cancelLoadInBackground();

		synchronized (this) {
			if (cancellationSignal != null) {
				cancellationSignal.cancel();
			}
		}
	}

	/* Runs on the UI thread */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		if (result != null) {
			Cursor cursor1 = result.getCursor();
			Cursor cursor2 = result.getSecondCursor();
			if (cursor1 != null && !cursor1.isClosed())
				cursor1.close();
			if (cursor2 != null && !cursor2.isClosed())
				cursor2.close();
		}

		result = null;
	}

	/* Runs on the UI thread */
	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		}
		// A reload happens when content changed or when the previous load lacked either cursor.
		if (takeContentChanged() || result == null
				|| result.getCursor() == null
				|| result.getSecondCursor() == null) {
			forceLoad();
		}
	}

	/* Runs on the UI thread */
	@Override
	protected void onStopLoading() {
		// Attempt to cancel the current load task if possible.
		cancelLoad();
	}
}
