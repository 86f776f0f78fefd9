package com.sydalor.momentdiary.pref;

import android.content.Context;
import android.os.Environment;

import com.sydalor.momentdiary.database.DatabaseOpenHelper;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Local backups on the shared storage, one zip per backup in MomentDiary/backup, named
 * momentdiary_backup_yyyyMMdd_HHmmss.zip. A backup holds the database file as "momentdiary.db"
 * and each diary's original file (the app's files/diary folder) as "diary/NAME". Restoring
 * replaces the database and the originals with the backup's; thumbnails are made again from the
 * originals when next needed.
 */
public class LocalBackupManager {

    public static final String BACKUP_DIR = "MomentDiary/backup";
    public static final String FILE_PREFIX = "momentdiary_backup_";
    public static final String FILE_SUFFIX = ".zip";
    public static final String ENTRY_DATABASE = DatabaseOpenHelper.DATABASE_NAME;
    public static final String ENTRY_DIARY_DIR = "diary/";

    private static final String DIARY_DIR = "diary";
    private static final String THUMBNAIL_DIR = "thumbnail";

    public static File getBackupDir() {
        return new File(Environment.getExternalStorageDirectory(), BACKUP_DIR);
    }

    /**
     * The backups in the backup folder, newest first (the names sort by their time).
     */
    public static List<File> listBackups() {
        File[] files = getBackupDir().listFiles((dir, name) ->
                name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
        if (files == null) {
            return new ArrayList<>();
        }
        List<File> backups = new ArrayList<>(Arrays.asList(files));
        Collections.sort(backups, (a, b) -> b.getName().compareTo(a.getName()));
        return backups;
    }

    public static File getNewestBackup() {
        List<File> backups = listBackups();
        return backups.isEmpty() ? null : backups.get(0);
    }

    /**
     * Writes a new backup and returns it. It is written under a temporary name first, so an
     * interrupted backup never looks like a complete one.
     */
    public static synchronized File backup(Context context) throws IOException {
        File dir = getBackupDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = FILE_PREFIX + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + FILE_SUFFIX;
        File target = new File(dir, name);
        File temp = new File(dir, name + ".tmp");

        // Closing writes everything to the one database file; the next use opens it again.
        DatabaseOpenHelper.getInstance(context).close();
        File database = context.getDatabasePath(DatabaseOpenHelper.DATABASE_NAME);

        FileOutputStream fileOut = new FileOutputStream(temp);
        ZipOutputStream out = new ZipOutputStream(fileOut);
        try {
            if (database.exists()) {
                addEntry(out, ENTRY_DATABASE, database);
            }
            File[] originals = new File(context.getFilesDir(), DIARY_DIR).listFiles();
            if (originals != null) {
                for (File original : originals) {
                    if (original.isFile()) {
                        addEntry(out, ENTRY_DIARY_DIR + original.getName(), original);
                    }
                }
            }
            out.close();
        } catch (IOException e) {
            IOUtils.closeQuietly(out);
            IOUtils.closeQuietly(fileOut);
            temp.delete();
            throw e;
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("cannot rename " + temp);
        }
        return target;
    }

    private static void addEntry(ZipOutputStream out, String name, File file) throws IOException {
        out.putNextEntry(new ZipEntry(name));
        InputStream in = new FileInputStream(file);
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
        }
        out.closeEntry();
    }

    /**
     * Replaces the diaries and their files with the backup's. Everything is first unpacked next
     * to the current data; only a complete unpack replaces it, so a broken file or a full storage
     * leaves the diaries as they were.
     */
    public static synchronized void restore(Context context, File backup) throws IOException {
        File database = context.getDatabasePath(DatabaseOpenHelper.DATABASE_NAME);
        File newDatabase = new File(database.getPath() + ".restore");
        File diaryDir = new File(context.getFilesDir(), DIARY_DIR);
        File newDiaryDir = new File(context.getFilesDir(), DIARY_DIR + ".restore");

        ZipFile zip = new ZipFile(backup);
        try {
            ZipEntry databaseEntry = zip.getEntry(ENTRY_DATABASE);
            if (databaseEntry == null) {
                throw new IOException("no database in " + backup);
            }
            database.getParentFile().mkdirs();
            copyEntry(zip, databaseEntry, newDatabase);

            FileUtils.deleteQuietly(newDiaryDir);
            newDiaryDir.mkdirs();
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory() || !name.startsWith(ENTRY_DIARY_DIR)) {
                    continue;
                }
                String fileName = name.substring(ENTRY_DIARY_DIR.length());
                // Only plain names: an entry must not reach outside the diary folder.
                if (fileName.isEmpty() || fileName.contains("/") || fileName.contains("\\")
                        || fileName.equals("..") || fileName.equals(".")) {
                    continue;
                }
                copyEntry(zip, entry, new File(newDiaryDir, fileName));
            }
        } catch (IOException e) {
            newDatabase.delete();
            FileUtils.deleteQuietly(newDiaryDir);
            throw e;
        } finally {
            zip.close();
        }

        DatabaseOpenHelper.getInstance(context).close();
        // Journal files of the replaced database would not fit the new one.
        for (String suffix : new String[]{"-journal", "-wal", "-shm"}) {
            new File(database.getPath() + suffix).delete();
        }
        database.delete();
        if (!newDatabase.renameTo(database)) {
            throw new IOException("cannot replace " + database);
        }
        FileUtils.deleteQuietly(diaryDir);
        FileUtils.deleteQuietly(new File(context.getFilesDir(), THUMBNAIL_DIR));
        if (!newDiaryDir.renameTo(diaryDir)) {
            throw new IOException("cannot replace " + diaryDir);
        }
    }

    private static void copyEntry(ZipFile zip, ZipEntry entry, File dest) throws IOException {
        InputStream in = zip.getInputStream(entry);
        OutputStream out = new FileOutputStream(dest);
        try {
            IOUtils.copy(in, out);
        } finally {
            in.close();
            out.close();
        }
    }
}
