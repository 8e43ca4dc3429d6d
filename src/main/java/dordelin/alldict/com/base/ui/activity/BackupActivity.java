/*
 * Offers two buttons that copy one file over another. Backup copies the progress database to
 * backup.db in the app's files directory, and restore copies that file back over the database.
 * Both go through copy, which closes the shared helper first; the next ProgressManager query opens
 * the file again and sees the restored data.
 */
package dordelin.alldict.com.base.ui.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import data.ProgressManager;

import dordelin.alldict.cspl.R;

import util.TtsPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Copies the progress database to the app's files and back. */
public class BackupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        File database = getDatabasePath(ProgressManager.DATABASE_NAME);
        File backup = new File(getFilesDir(), "backup.db");
        findViewById(R.id.btnBackup).setOnClickListener(v -> copy(database, backup, R.string.backup_done));
        findViewById(R.id.btnRestore).setOnClickListener(v -> copy(backup, database, R.string.restore_done));
    }

    /** Closes the database, so that it is whole on disk, and copies from to to. */
    private void copy(File from, File to, int doneMessage) {
        // Later getReadableDatabase or getWritableDatabase calls on the same helper open the file
        // again.
        ProgressManager.getInstance(this).close();
        try {
            // REPLACE_EXISTING overwrites the target. A restore with no backup.db on disk throws
            // IOException, which shows the failure toast.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            TtsPlayer.getInstance(this).showToast(getString(doneMessage));
        } catch (IOException e) {
            TtsPlayer.getInstance(this).showToast(getString(R.string.backup_failed));
        }
    }
}
