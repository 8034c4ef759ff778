/*
 * Adapts a cursor of search results to list rows through SimpleCursorAdapter, which copies each
 * column named in from into the view id at the same index of to. bindView keeps that binding and
 * casts the row to RelativeLayout, so row layouts need a RelativeLayout root.
 */
package bible.study.tools;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;

public class SearchResultsAdapter extends SimpleCursorAdapter implements Filterable {

    public SearchResultsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        RelativeLayout layout = (RelativeLayout) view;
    }
}
