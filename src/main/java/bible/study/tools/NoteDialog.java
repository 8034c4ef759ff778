/*
 * Edits the free-text note stored with one verse through an AlertDialog. show opens the database
 * on its first call and keeps it for later calls. It prefills the editor with any existing note
 * and adds a delete button only when a note exists. Save and delete both write through
 * setVerseNote and then call afterChange, which shows a message and reloads the host's loader.
 */
package bible.study.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

/**
 * Writes, changes or deletes the note of one verse. The screens that open it list verses through
 * loader 112, which is reloaded after a change so the note shows at once.
 */
public class NoteDialog {

    private final Activity activity;
    private final AppHelper helper = AppHelper.INSTANCE;
    private BibleDatabase database;

    // Built with the activity before its onCreate, so nothing is read here.
    public NoteDialog(Activity activity) {
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    public void show(final int verseId) {
        if (database == null) {
            database = new BibleDatabase(activity);
            database.open();
        }

        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_note, null);
        final EditText input = layout.findViewById(R.id.noteInput);

        String note = database.getVerseNote(verseId);
        boolean hasNote = note != null && !note.isEmpty();
        if (hasNote) {
            input.setText(note);
            // Puts the cursor after the last character so typing continues the note.
            input.setSelection(note.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.popupRationaleStyle);
        builder.setTitle(R.string.note_title);
        builder.setView(layout);
        builder.setPositiveButton(R.string.dialog_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank input is trimmed to empty, which setVerseNote treats as clearing the
                // note and its date, yet the saved message is still shown.
                database.setVerseNote(verseId, input.getText().toString().trim());
                afterChange(R.string.note_saved);
            }
        });
        if (hasNote) {
            builder.setNeutralButton(R.string.dialog_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    database.setVerseNote(verseId, "");
                    afterChange(R.string.note_deleted);
                }
            });
        }
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @SuppressWarnings("unchecked")
    private void afterChange(int messageId) {
        helper.showMessage(activity, activity.findViewById(android.R.id.content),
                activity.getString(messageId), "SHORT");

        // The loader is restarted only when the activity both implements LoaderCallbacks and is a
        // FragmentActivity; other hosts only get the message. The cast is unchecked because the
        // callbacks' type argument is erased, so it is assumed to be Cursor.
        if (activity instanceof LoaderManager.LoaderCallbacks && activity instanceof FragmentActivity) {
            LoaderManager.getInstance((FragmentActivity) activity)
                    .restartLoader(112, null, (LoaderManager.LoaderCallbacks<Cursor>) activity);
        }
    }
}
