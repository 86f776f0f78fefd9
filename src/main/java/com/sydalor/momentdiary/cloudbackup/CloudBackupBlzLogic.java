package com.sydalor.momentdiary.cloudbackup;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.sydalor.momentdiary.App;
import com.sydalor.momentdiary.DateUtils;
import com.sydalor.momentdiary.accounts.AccountBlzLogic;
import com.sydalor.momentdiary.cloudapi.CloudApiClient;
import com.sydalor.momentdiary.cloudapi.CloudAsync;
import com.sydalor.momentdiary.database.DatabaseOpenHelper;
import com.sydalor.momentdiary.database.DiaryDao;
import com.sydalor.momentdiary.diary.Diary;
import com.sydalor.momentdiary.pref.Preferences;
import com.sydalor.momentdiary.storage.InternalStorageManager;
import com.sydalor.momentdiary.utils.Callback;
import com.sydalor.momentdiary.utils.Log;
import com.sydalor.momentdiary.utils.injection.annotations.Inject;
import com.sydalor.momentdiary.utils.injection.annotations.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backup of the diaries to the backup server, in two steps. prepareSyncListAsync works out what
 * would move: the diaries changed on this device since its last upload go up (all of them for an
 * "all sync"), and the diaries the server got since this device's last download come down when they
 * are newer than the local copy or their picture is missing here. executeSync, run by
 * CloudBackupService, then moves them, pictures included.
 */
@Singleton
public class CloudBackupBlzLogic {

    @Inject
    private AccountBlzLogic accountBlzLogic;

    @Inject
    private InternalStorageManager internalStorageManager;

    @Inject
    private DiaryDao diaryDao;

    private final Preferences pref = Preferences.getInstance();

    /** What the last preparation decided; executeSync carries it out once. */
    private volatile Plan plan;

    private static class Plan {
        final List<String> uploads = new ArrayList<>();
        final List<String> downloads = new ArrayList<>();
        /** backup id → the diary's file extension */
        final Map<String, String> pictureDownloads = new LinkedHashMap<>();
        long serverTime;
    }

    /** The outcome of executeSync. */
    public static class SyncReport {
        public final int target;
        public final int errorCount;

        SyncReport(int target, int errorCount) {
            this.target = target;
            this.errorCount = errorCount;
        }
    }

    public void prepareSyncListAsync(final boolean allSync, Callback<PrepareSyncResult> callback) {
        CloudAsync.run(() -> prepareSyncList(allSync), callback);
    }

    /**
     * Blocking form of prepareSyncListAsync.
     */
    public PrepareSyncResult prepareSyncList(boolean allSync) {
        plan = null;
        PlanResult result = makePlan(accountBlzLogic.createClient(),
                allSync ? null : pref.getLastUploadedDatetime(),
                allSync ? null : pref.getLastSyncDateTime());
        plan = result.plan;
        return result.result;
    }

    /**
     * Carries out the last preparation. When nothing failed, the upload and download marks move on
     * to this run, startDate being the moment the run was asked for.
     */
    public SyncReport executeSync(Date startDate) {
        Plan current = plan;
        plan = null;
        if (current == null) {
            return new SyncReport(0, 0);
        }
        SyncReport report = runPlan(accountBlzLogic.createClient(), current, null);
        if (report.errorCount == 0) {
            pref.setLastUploadedDatetime(startDate);
            pref.setLastSyncDateTime(new Date(current.serverTime));
            pref.setLastSyncDateTimeForDisplay(Calendar.getInstance());
            pref.setFirstSync(false);
        }
        return report;
    }

    /** Progress of a sync: done of total diaries handled. */
    public interface ProgressListener {
        void onProgress(int done, int total);
    }

    /**
     * A whole two-way sync with the account of the given client, in one blocking call, as the
     * older cloud sync service runs it. Null when the server could not be asked.
     */
    public SyncReport syncAll(CloudApiClient client, ProgressListener listener) {
        PlanResult result = makePlan(client, null, null);
        return result.plan == null ? null : runPlan(client, result.plan, listener);
    }

    private static class PlanResult {
        final Plan plan;
        final PrepareSyncResult result;

        PlanResult(Plan plan, PrepareSyncResult result) {
            this.plan = plan;
            this.result = result;
        }
    }

    /**
     * Works out what moves. lastUploaded null takes every local diary (an all sync), otherwise
     * those written on this device after it; lastSync null takes everything the server has,
     * otherwise what it got after that server time.
     */
    private PlanResult makePlan(CloudApiClient client, Date lastUploaded, Date lastSync) {
        CloudApiClient.Response status = client.get("status");
        if (status.getStatus() == java.net.HttpURLConnection.HTTP_UNAVAILABLE) {
            return new PlanResult(null, PrepareSyncResult.suspended(status.getJson().optString("message", "")));
        }
        if (!status.isOk()) {
            return new PlanResult(null, PrepareSyncResult.error());
        }

        SQLiteDatabase db = getDatabase();
        Plan newPlan = new Plan();
        int updated = 0;
        int deleted = 0;

        // Up: rows written on this device (or before device ids existed) since the last upload.
        List<Diary> changed = lastUploaded == null
                ? diaryDao.findSimpleAllDiariesInfo(db, DateUtils.getMinDate())
                : diaryDao.findSimpleDiariesInfoAfter(db, lastUploaded);
        for (Diary simple : changed) {
            Diary diary = diaryDao.findDiary(db, simple.getBackupId());
            if (diary == null) {
                continue;
            }
            newPlan.uploads.add(diary.getBackupId());
            if (diary.isDeleted()) {
                deleted++;
            } else {
                updated++;
            }
        }

        // Down: what the server got since the last download, when newer than the copy here or
        // when its picture is missing here.
        long since = lastSync == null ? DateUtils.getMinDate().getTime() : lastSync.getTime();
        CloudApiClient.Response index = client.get("diaries?since=" + since);
        if (!index.isOk()) {
            return new PlanResult(null, index.getStatus() == java.net.HttpURLConnection.HTTP_UNAVAILABLE
                    ? PrepareSyncResult.suspended(index.getJson().optString("message", ""))
                    : PrepareSyncResult.error());
        }
        JSONObject indexJson = index.getJson();
        newPlan.serverTime = Long.parseLong(indexJson.optString("now", "0"));
        JSONArray remotes = indexJson.optJSONArray("diaries");
        for (int i = 0; remotes != null && i < remotes.length(); i++) {
            JSONObject remote = remotes.optJSONObject(i);
            String backupId = remote.optString("backup_id");
            long remoteUpdated = Long.parseLong(remote.optString("updated", "0"));
            Date localUpdated = diaryDao.findDiaryUpdateTime(db, backupId);
            if (localUpdated == null || localUpdated.getTime() < remoteUpdated) {
                newPlan.downloads.add(backupId);
                updated++;
            } else if (remote.optBoolean("picture", false) && !getDiaryFile(backupId).exists()) {
                newPlan.pictureDownloads.put(backupId, optString(remote, "ext"));
                updated++;
            }
        }
        return new PlanResult(newPlan, PrepareSyncResult.ready(updated, deleted));
    }

    private SyncReport runPlan(CloudApiClient client, Plan current, ProgressListener listener) {
        SQLiteDatabase db = getDatabase();
        int total = current.uploads.size() + current.downloads.size() + current.pictureDownloads.size();
        int done = 0;
        int errors = 0;

        for (String backupId : current.uploads) {
            Diary diary = diaryDao.findDiary(db, backupId);
            if (diary == null || !upload(client, diary)) {
                errors++;
            }
            report(listener, ++done, total);
        }
        for (String backupId : current.downloads) {
            if (!download(client, db, backupId)) {
                errors++;
            }
            report(listener, ++done, total);
        }
        for (Map.Entry<String, String> picture : current.pictureDownloads.entrySet()) {
            if (!downloadPicture(client, picture.getKey(), picture.getValue())) {
                errors++;
            }
            report(listener, ++done, total);
        }
        return new SyncReport(total, errors);
    }

    private static void report(ProgressListener listener, int done, int total) {
        if (listener != null) {
            listener.onProgress(done, total);
        }
    }

    private boolean upload(CloudApiClient client, Diary diary) {
        if (!client.send("POST", "diaries", toForm(diary)).isOk()) {
            return false;
        }
        File file = getDiaryFile(diary.getBackupId());
        if (diary.isDeleted() || diary.getExt() == null || !file.exists()) {
            return true;
        }
        try {
            return client.putBytes("pictures/" + CloudApiClient.encode(diary.getBackupId()), readFile(file)).isOk();
        } catch (IOException e) {
            Log.e(e);
            return false;
        }
    }

    private boolean download(CloudApiClient client, SQLiteDatabase db, String backupId) {
        CloudApiClient.Response response = client.get("diaries/" + CloudApiClient.encode(backupId));
        if (!response.isOk()) {
            return false;
        }
        Diary diary = fromJson(response.getJson());
        if (diaryDao.existsDiary(db, backupId)) {
            diaryDao.tryUpdate(db, diary);
        } else if (diaryDao.insert(db, diary) == -1) {
            return false;
        }
        if (diary.getExt() == null || diary.isDeleted() || getDiaryFile(backupId).exists()) {
            return true;
        }
        return !response.getJson().optBoolean("picture", false)
                || downloadPicture(client, backupId, diary.getExt());
    }

    /**
     * Fetches the diary's file and keeps it as backupId.ext, the way the editor keeps a picture.
     */
    private boolean downloadPicture(CloudApiClient client, String backupId, String ext) {
        CloudApiClient.Response response = client.get("pictures/" + CloudApiClient.encode(backupId));
        if (!response.isOk()) {
            return false;
        }
        String extension = ext == null || ext.isEmpty() ? "jpg" : ext.startsWith(".") ? ext.substring(1) : ext;
        File temp = null;
        try {
            temp = File.createTempFile("cloudbackup", ".tmp", App.getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(temp);
            try {
                out.write(response.getBody());
            } finally {
                out.close();
            }
            return internalStorageManager.saveDiaryFile(Uri.fromFile(temp), backupId, extension);
        } catch (IOException e) {
            Log.e(e);
            return false;
        } finally {
            if (temp != null) {
                temp.delete();
            }
        }
    }

    private File getDiaryFile(String backupId) {
        return internalStorageManager.getDiaryFile(backupId);
    }

    private static SQLiteDatabase getDatabase() {
        return DatabaseOpenHelper.getInstance(App.getContext()).getWritableDatabase();
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    /** The diary as the server's form fields; columns without a value are left out. */
    static Map<String, String> toForm(Diary diary) {
        Map<String, String> form = new LinkedHashMap<>();
        form.put("backup_id", diary.getBackupId());
        form.put("category", String.valueOf(diary.getCategory().getId()));
        form.put("diary_time", diary.getDate());
        form.put("utc", String.valueOf(diary.getUtc().getTime()));
        form.put("diary_txt", diary.getDiaryTxt());
        form.put("rating", String.valueOf(diary.getRating()));
        form.put("latitude", String.valueOf(diary.getLatitude()));
        form.put("longitude", String.valueOf(diary.getLongitude()));
        form.put("created", diary.getCreated() == null ? null : String.valueOf(diary.getCreated().getTime()));
        form.put("updated", String.valueOf(diary.getUpdated().getTime()));
        form.put("deleted", diary.isDeleted() ? "1" : "0");
        form.put("group_id", diary.getGroupId());
        form.put("group_order", String.valueOf(diary.getGroupOrder()));
        form.put("ext", diary.getExt());
        form.put("device_id", diary.getDeviceId());
        return form;
    }

    /** A diary from the server's JSON, where every value is a string. */
    static Diary fromJson(JSONObject json) {
        Diary diary = new Diary();
        diary.setBackupId(json.optString("backup_id"));
        diary.setCategory(Integer.parseInt(json.optString("category", "0")));
        diary.setDate(optString(json, "diary_time"));
        diary.setUtc(new Date(Long.parseLong(json.optString("utc", "0"))));
        diary.setTitle(json.optString("diary_txt", ""));
        diary.setRating(Integer.parseInt(json.optString("rating", "0")));
        diary.setLatitude(Double.parseDouble(json.optString("latitude", "0")));
        diary.setLongitude(Double.parseDouble(json.optString("longitude", "0")));
        diary.setCreated(new Date(Long.parseLong(json.optString("created", "0"))));
        diary.setUpdated(new Date(Long.parseLong(json.optString("updated", "0"))));
        diary.setDeleted("1".equals(json.optString("deleted", "0")));
        diary.setGroupId(optString(json, "group_id"));
        diary.setGroupOrder(Integer.parseInt(json.optString("group_order", "0")));
        diary.setExt(optString(json, "ext"));
        diary.setDeviceId(optString(json, "device_id"));
        return diary;
    }

    private static String optString(JSONObject json, String key) {
        try {
            return json.has(key) && !json.isNull(key) ? json.getString(key) : null;
        } catch (JSONException e) {
            return null;
        }
    }
}
