/*
 * Stands in for the system's TV provider (authority "android.media.tv", android.media.tv.TvContract)
 * in tests and runs: channels, preview programs and watch-next programs kept in memory, with
 * insert, query, update and delete by content URI (a table, or one row by its id; ids are assigned
 * on insert) and each channel's logo, written and read through openFile on "channel/<id>/logo".
 * Selections and sort orders are ignored. Register it with
 * Robolectric.setupContentProvider(TvProvider.class, "android.media.tv").
 */
package com.bradeza.atv.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TvProvider extends ContentProvider {

    private final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
    private final Map<Long, File> logos = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The rows a URI names: the whole table, or the one row whose id ends the URI. */
    private synchronized List<ContentValues> rows(Uri uri) {
        Map<Long, ContentValues> table = table(uri);
        if (uri.getPathSegments().size() < 2) {
            return new ArrayList<>(table.values());
        }
        ContentValues row = table.get(ContentUris.parseId(uri));
        return row == null ? new ArrayList<>() : List.of(row);
    }

    private Map<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new LinkedHashMap<>());
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = new ContentValues(values);
        row.put("_id", id);
        table(uri).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<ContentValues> rows = rows(uri);
        Set<String> columns = new LinkedHashSet<>();
        if (projection != null) {
            columns.addAll(List.of(projection));
        } else {
            for (ContentValues row : rows) {
                columns.addAll(row.keySet());
            }
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) {
                builder.add(row.get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri);
        for (ContentValues row : rows) {
            table(uri).remove(row.getAsLong("_id"));
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !path.get(0).equals("channel") || !path.get(2).equals("logo")) {
            throw new FileNotFoundException(uri.toString());
        }
        File logo = logos.get(Long.parseLong(path.get(1)));
        if (logo == null) {
            try {
                logo = File.createTempFile("channel-logo", ".png");
            } catch (IOException e) {
                throw new FileNotFoundException(e.toString());
            }
            logo.deleteOnExit();
            logos.put(Long.parseLong(path.get(1)), logo);
        }
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    /** The logo stored for a channel, or null. */
    public synchronized File logo(long channelId) {
        return logos.get(channelId);
    }
}
