package com.zenderex.avengers.cleaner;

import android.text.TextUtils;

import com.zenderex.avengers.utils.StorageCipher;

import org.json.JSONObject;

/**
 * One rule from the garbage-record server: a storage-relative path (encoded), its owning package
 * (encoded), and by path type a regex for the files below the path (subPath, type 4) or for the
 * owning packages (regPkgName, type 5).
 */
public class GarbageRecord {
    public int id;
    public int pathType;
    public long latestModification;
    public int subLevel;
    public int contentType;
    public String pathEncrypted;
    public String subPath;
    public String regPkgName;
    public String pkgNameEncrypted;

    public GarbageRecord() {
    }

    /**
     * Reads one server object; its keys are the field names. Missing keys give 0 or "".
     */
    public GarbageRecord(JSONObject json) {
        if (json == null) {
            json = new JSONObject();
        }
        id = json.optInt("id");
        pathType = json.optInt("pathType");
        latestModification = json.optLong("latestModification");
        subLevel = json.optInt("subLevel");
        contentType = json.optInt("contentType");
        pathEncrypted = json.optString("pathEncrypted");
        subPath = json.optString("subPath");
        regPkgName = json.optString("regPkgName");
        pkgNameEncrypted = json.optString("pkgNameEncrypted");
    }

    /**
     * The storage-relative path with its leading "/", e.g. "/foo/logs/".
     */
    public String getPath() {
        return StorageCipher.decodeBase64(pathEncrypted);
    }

    /**
     * The owning package, "" when the record names none.
     */
    public String getPackageName() {
        return StorageCipher.decodeBase64(pkgNameEncrypted);
    }

    /**
     * A record without a path would resolve to the storage root itself.
     */
    public boolean isEnabled() {
        return !TextUtils.isEmpty(getPath());
    }
}
