/*
 * Keeps two SQLite tables in garbage_v1.db: one holds garbage records that CleanManager's sync
 * writes from server data and reads back by path type, the other lists APK files found on storage
 * with their sizes. scanApkFiles empties the APK table, passes each storage root to an ApkScanner
 * and ends with a flush. The scanner buffers matching files up to 1000 at a time and writes each
 * batch in one transaction through the application's CleanManager database.
 */
package com.zenderex.avengers.cleaner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.walkr.utils.FileUtils;
import com.zenderex.walkr.utils.SqlHelper;

import java.util.ArrayList;
import java.util.List;

public class GarbageDatabase extends SQLiteOpenHelper {
	/**
	 * onFile gets a path, modification time and size for each file the base class reports, and
	 * keeps only names whose extension is apk in any letter case.
	 */
	public class ApkScanner extends DeepFirstFileIter {
		int count = 0;
		/**
		 * Fixed buffer whose FileRecord objects are reused across batches; count is how many
		 * leading slots hold current data.
		 */
		GarbageDatabase.FileRecord[] records = new GarbageDatabase.FileRecord[1000];

		/**
		 * Writes slots 0 to count-1 in one transaction and ends it in finally, so a failing insert
		 * rolls back the batch instead of leaving the transaction open. It does not reset count;
		 * onFile does that after a flush.
		 */
		private void flushRecords() {
			if (count == 0) {
				return;
			}

			// Writes through the database owned by the application's CleanManager, not through the
			// enclosing instance.
			GarbageDatabase localGarbageDatabase = BaseApplication.getInstance().getCleanManager().getDatabase();
			localGarbageDatabase.getWritableDatabase().beginTransaction();

			try {
				for (int i = 0; i < count; ++i) {
					GarbageDatabase.FileRecord localFileRecord = records[i];
					localGarbageDatabase.insertApkFile(localFileRecord.path, localFileRecord.size);
				}

				localGarbageDatabase.getWritableDatabase().setTransactionSuccessful();
			} finally {
				localGarbageDatabase.getWritableDatabase().endTransaction();
			}
		}

		@Override
		protected void onFile(String path, long modified, long size) {
			if (!"apk".equalsIgnoreCase(FileUtils.getExtension(path))) {
				return;
			}

			// The buffer is full: write it out and start refilling it.
			if (count == records.length) {
				// Example: with 2500 APK files, flushes happen on the 1001st and 2001st file with
				// 1000 rows each, and the closing flush in scanApkFiles writes the last 500.
				flushRecords();
				count = 0;
			}

			GarbageDatabase.FileRecord localFileRecord;
			// A slot gets a new object only the first time it is reached and is reused after that.
			if (records[count] == null) {
				localFileRecord = new GarbageDatabase.FileRecord();
				records[count] = localFileRecord;
			} else {
				localFileRecord = records[count];
			}

			++count;
			localFileRecord.path = path;
			localFileRecord.size = size;
			localFileRecord.modified = modified;
		}
	}

	private static class FileRecord {
		String path;
		long size;
		long modified;
	}

	/**
	 * Database file garbage_v1.db at schema version 1; onCreate builds both tables the first time
	 * it is opened.
	 */
	public GarbageDatabase(Context paramContext) {
		super(paramContext, "garbage_v1.db", null, 1);
	}

	/**
	 * Column names match the keys used by insertGarbage and queryGarbage, and id comes from each
	 * record rather than being generated.
	 */
	private void createGarbageTable(SQLiteDatabase db) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("id INTEGER PRIMARY KEY, ");
		localStringBuilder.append("path_type INTEGER, ");
		localStringBuilder.append("latest_modification INTEGER, ");
		localStringBuilder.append("sub_level INTEGER, ");
		localStringBuilder.append("content_type INTEGER, ");
		localStringBuilder.append("path_encrypted TEXT, ");
		localStringBuilder.append("sub_path TEXT, ");
		localStringBuilder.append("reg_pkg_name TEXT, ");
		localStringBuilder.append("pkg_nameencrypted TEXT ");
		SqlHelper.createTable(db, "tb_garbage_bean", localStringBuilder.toString());
	}

	/**
	 * insertApkFile leaves apk_file_id out, so SQLite assigns it as the INTEGER PRIMARY KEY rowid.
	 */
	private void createApkTable(SQLiteDatabase db) {
		StringBuilder localStringBuilder = new StringBuilder();
		localStringBuilder.append("apk_file_id INTEGER PRIMARY KEY, ");
		localStringBuilder.append("apk_file_path TEXT, ");
		localStringBuilder.append("apk_file_size TEXT ");
		SqlHelper.createTable(db, "tB_apk_file", localStringBuilder.toString());
	}

	public long insertApkFile(String filePath, long fileSize) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("apk_file_path", filePath);
		localContentValues.put("apk_file_size", Long.valueOf(fileSize));
		// Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
		return this.getWritableDatabase().insert("tB_apk_file", null, localContentValues);
	}

	public void clearGarbage() {
		this.getWritableDatabase().delete("tb_garbage_bean", null, null);
	}

	/**
	 * Stores the record's own id as the primary key, so a second record with the same id is not
	 * inserted; the sync calls clearGarbage first, so ids from an older sync cannot collide.
	 */
	public void insertGarbage(GarbageRecord garbage) {
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("id", Integer.valueOf(garbage.id));
		localContentValues.put("path_type", Integer.valueOf(garbage.pathType));
		localContentValues.put("latest_modification", Long.valueOf(garbage.latestModification));
		localContentValues.put("sub_level", Integer.valueOf(garbage.subLevel));
		localContentValues.put("content_type", Integer.valueOf(garbage.contentType));
		localContentValues.put("path_encrypted", garbage.pathEncrypted);
		localContentValues.put("sub_path", garbage.subPath);
		localContentValues.put("reg_pkg_name", garbage.regPkgName);
		localContentValues.put("pkg_nameencrypted", garbage.pkgNameEncrypted);
		this.getWritableDatabase().insert("tb_garbage_bean", null, localContentValues);
	}

	/**
	 * Appends to the caller's list instead of replacing it, so several path types can be gathered
	 * into one list; pathType is taken from the argument, not read from the row.
	 */
	public void queryGarbage(List<GarbageRecord> localArrayList, int paramInt) {
		SQLiteDatabase localSQLiteDatabase = getReadableDatabase();
		String[] args = { String.valueOf(paramInt) };
		Cursor localCursor = localSQLiteDatabase.query("tb_garbage_bean", null, "path_type = ?", args, null, null,
				null);

		while (localCursor.moveToNext()) {
			GarbageRecord localGarbageRecord = new GarbageRecord();
			localGarbageRecord.id = localCursor.getInt(localCursor.getColumnIndex("id"));
			localGarbageRecord.pathType = paramInt;
			localGarbageRecord.latestModification = localCursor.getLong(localCursor.getColumnIndex("latest_modification"));
			localGarbageRecord.subLevel = localCursor.getInt(localCursor.getColumnIndex("sub_level"));
			localGarbageRecord.contentType = localCursor.getInt(localCursor.getColumnIndex("content_type"));
			localGarbageRecord.pathEncrypted = localCursor.getString(localCursor.getColumnIndex("path_encrypted"));
			localGarbageRecord.subPath = localCursor.getString(localCursor.getColumnIndex("sub_path"));
			localGarbageRecord.regPkgName = localCursor.getString(localCursor.getColumnIndex("reg_pkg_name"));
			localGarbageRecord.pkgNameEncrypted = localCursor.getString(localCursor.getColumnIndex("pkg_nameencrypted"));
			localArrayList.add(localGarbageRecord);
		}

		localCursor.close();
	}

	/**
	 * Any exception while querying is swallowed, and the paths read up to that point are returned,
	 * possibly none; try-with-resources closes the cursor either way.
	 */
	public List<String> queryApkPaths() {
		ArrayList<String> list = new ArrayList<String>();

		try (Cursor cursor = getReadableDatabase().query("tB_apk_file", null, null, null, null, null, null)) {
			while (cursor.moveToNext()) {
				list.add(cursor.getString(cursor.getColumnIndex("apk_file_path")));
			}
		} catch (Exception exception) {
		}

		return list;
	}

	/**
	 * Clears the APK table before scanning, so it holds only this run's files. The final
	 * flushRecords writes the last partial batch, which onFile writes only when the buffer fills.
	 */
	public void scanApkFiles() {
		getWritableDatabase().delete("tB_apk_file", null, null);
		ApkScanner localApkScanner = new ApkScanner();
		List<String> rootPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());

		for (String rootPath : rootPaths) {
			localApkScanner.addPath(rootPath);
		}

		localApkScanner.flushRecords();
	}

	@Override
	public void onCreate(SQLiteDatabase paramSQLiteDatabase) {
		createGarbageTable(paramSQLiteDatabase);
		createApkTable(paramSQLiteDatabase);
	}

	@Override
	public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
