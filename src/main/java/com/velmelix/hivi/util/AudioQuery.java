/*
 * Reads every audio entry on external storage from the media store, in the default sort order,
 * into Mp3Info objects, and keeps only those with a non-empty title.
 */
package com.velmelix.hivi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.velmelix.hivi.model.Mp3Info;

import java.util.ArrayList;

@SuppressLint({"DefaultLocale"})
public class AudioQuery {
    public static ArrayList<Mp3Info> queryLocalMusic(Context context) {
        Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, null, null, Media.DEFAULT_SORT_ORDER);
        ArrayList<Mp3Info> mp3InfoArrayList = new ArrayList<>();
        int displayNameIndex = cursor.getColumnIndex(Media.TITLE);
        int singerArtistIndex = cursor.getColumnIndex(Media.ARTIST);
        // The _id and album_id columns must exist or getColumnIndexOrThrow throws; the other
        // lookups return -1 when a column is missing.
        int idIndex = cursor.getColumnIndexOrThrow("_id");
        int pathIndex = cursor.getColumnIndex("_data");
        int albumIdIndex = cursor.getColumnIndexOrThrow("album_id");
        // An empty result skips the loop, because the do-while would otherwise read a row before
        // checking isAfterLast.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                // A row that fails to read is logged and skipped, and the loop moves on to the
                // next row.
                try {
                    Mp3Info mp3Info = new Mp3Info();
                    mp3Info.setId(cursor.getLong(idIndex));
                    mp3Info.setName(cursor.getString(displayNameIndex));
                    mp3Info.setSingerName(cursor.getString(singerArtistIndex));
                    mp3Info.setUrl(cursor.getString(pathIndex));
                    mp3Info.setPictureId(cursor.getLong(albumIdIndex));
                    // Rows with a null or empty title are dropped.
                    if (!TextUtils.isEmpty(mp3Info.getName())) {
                        mp3InfoArrayList.add(mp3Info);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        cursor.close();
        return mp3InfoArrayList;
    }
}
