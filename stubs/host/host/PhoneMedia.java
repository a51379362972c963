/*
 * Songs live in static lists shared by every instance; install clears them. A song's id and
 * album_id are its 1-based position, and openFile registers that song's duration with
 * ShadowMediaPlayer.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the phone's media library: serves MediaStore audio rows for the songs a run
 * gives, opens their files, and tells Robolectric's MediaPlayer each opened song's duration.
 */
public class PhoneMedia extends ContentProvider {
    private static final String[] COLUMNS = {"_id", MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, "_data", "album_id"};
    private static final List<Object[]> songs = new ArrayList<>();
    private static final List<Integer> durations = new ArrayList<>();

    /** Empties the library and registers it under the media authority. */
    public static void install() {
        songs.clear();
        durations.clear();
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    /** Adds a song whose file holds a few bytes; returns its id. */
    public static long addSong(Context context, String title, String artist, int durationMs) throws IOException {
        long id = songs.size() + 1;
        File file = new File(context.getFilesDir(), "song" + id + ".mp3");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(title.getBytes("UTF-8"));
        }
        songs.add(new Object[]{id, title, artist, file.getPath(), id});
        durations.add(durationMs);
        return id;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores the uri, projection, selection and sort order and returns every song with all
        // five columns, unlike MediaStore, which applies them.
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] song : songs) {
            cursor.addRow(song);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int index = (int) ContentUris.parseId(uri) - 1;
        if (index < 0 || index >= songs.size()) {
            throw new FileNotFoundException(uri.toString());
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(new File((String) songs.get(index)[3]),
                ParcelFileDescriptor.MODE_READ_ONLY);
        // MediaPlayer.setDataSource(FileDescriptor) reads the whole file: offset 0, the largest length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(pfd.getFileDescriptor(), 0, 0x7ffffffffffffffL),
                new ShadowMediaPlayer.MediaInfo(durations.get(index), 0));
        return pfd;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
