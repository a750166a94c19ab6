/*
 * Collects identifiers for installed packages and for entries under the storage roots, posts each
 * set as a URL-encoded form, and turns the JSON array replies into GarbageRecord objects.
 * queryCleanRecords drives this. listInstalledPackages and listRootPaths build the two lists,
 * putPackageHashes and putRootHashes each turn one into a single form field, and
 * fetchGarbageRecords posts through postForm, encodeForm and FormEncoder and parses the reply.
 * Each value sent passes through a StorageCipher method, and each latestModification sent is 0.
 * Network and parse failures are printed and skipped, so the result can hold records from one
 * request, both, or neither.
 */
package com.zenderex.avengers.cleaner;

import android.content.pm.PackageInfo;

import com.zenderex.avengers.BaseApplication;
import com.zenderex.avengers.utils.AppManager;
import com.zenderex.avengers.utils.StorageCipher;
import com.zenderex.walkr.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GarbageRecordSync {
	public static class PackageRecord {
		public final long latestModification;
		public final String pkgNameMd5;

		public PackageRecord(String pkgNameMd5, long latestModification) {
			this.pkgNameMd5 = pkgNameMd5;
			this.latestModification = latestModification;
		}
	}

	/**
	 * Builds form text: pairs joined by &, with key and value each URL-encoded as UTF-8. Example:
	 * pairs a with x y and b with 1 give a=x+y&b=1.
	 */
	private static class FormEncoder {
		private StringBuilder builder = null;

		public void append(String key, String value) throws UnsupportedEncodingException {
			// The builder is created on the first pair, so that pair gets no leading & and an
			// encoder with no pairs keeps a null builder.
			if (builder == null) {
				builder = new StringBuilder();
			} else {
				builder.append('&');
			}

			builder.append(URLEncoder.encode(key, "UTF-8"));
			builder.append('=');
			builder.append(URLEncoder.encode(value, "UTF-8"));
		}

		public byte[] toBytes() throws UnsupportedEncodingException {
			byte[] arrayOfByte;

			// No pairs yields an empty body, which postBytes sends with a length of 0.
			if (builder == null) {
				arrayOfByte = new byte[0];
			} else {
				arrayOfByte = builder.toString().getBytes("UTF-8");
			}

			return arrayOfByte;
		}
	}

	public static class RootPathRecord {
		public final long latestModification;
		public final String path;

		public RootPathRecord(String path, long latestModification) {
			this.path = path;
			this.latestModification = latestModification;
		}
	}

	/**
	 * Relative paths that isExcludedPath compares whole and case-insensitively; scanRootPath looks
	 * inside these folders instead of reporting them.
	 */
	private static final String[] SKIP_PATHS = { "/android", "/android/data", "/tencent", "/sina", "/miui",
			"/pictures", "/netease", "/dcim", "/baidu", "/appgame" };

	/**
	 * POST表单信息给服务端
	 * 
	 * @param url
	 *            接口地址
	 * @param params
	 *            参数
	 * @return HTTP响应内容
	 * @throws IOException
	 *             HTTP连接失败或状态码不是200
	 */
	public static String postForm(String url, Map<String, String> params) throws IOException {
		// encodeForm builds the body, and a null or empty map posts an empty body.
		return postBytes(url, encodeForm(params), "application/x-www-form-urlencoded;charset=utf-8");
	}

	/**
	 * Sends the bytes as a fixed-length POST body, so the declared length equals the array length
	 * and the body is streamed without buffering; the output stream is closed before the status is
	 * read. Any status other than 200 becomes an IOException with the code and message; otherwise
	 * the body is read with FileUtils.readString.
	 */
	public static String postBytes(String paramString, byte[] paramArrayOfByte, String paramString2)
			throws IOException {
		HttpURLConnection localHttpURLConnection = (HttpURLConnection) new URL(paramString).openConnection();

		localHttpURLConnection.setDoInput(true);
		localHttpURLConnection.setDoOutput(true);
		localHttpURLConnection.setRequestMethod("POST");
		localHttpURLConnection.setRequestProperty("Content-Type", paramString2);
		localHttpURLConnection.setFixedLengthStreamingMode(paramArrayOfByte.length);

		OutputStream localOutputStream = localHttpURLConnection.getOutputStream();

		try {
			localOutputStream.write(paramArrayOfByte);
		} finally {
			FileUtils.closeQuietly(localOutputStream);
		}

		int responseCode = localHttpURLConnection.getResponseCode();

		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException(String.format("status %d %s", Integer.valueOf(responseCode),
					localHttpURLConnection.getResponseMessage()));
		}

		String str;
		InputStream localInputStream = localHttpURLConnection.getInputStream();

		try {
			str = FileUtils.readString(localInputStream);
		} finally {
			FileUtils.closeQuietly(localInputStream);
		}

		return str;
	}

	/**
	 * Sends at most two requests, one for packages and one for storage paths. One map is reused
	 * and cleared before each, so each form carries a single field, and an empty list skips its
	 * request.
	 */
	public static List<GarbageRecord> queryCleanRecords() {
		ArrayList<GarbageRecord> localArrayList = new ArrayList<GarbageRecord>();

		List<PackageRecord> packages = listInstalledPackages();
		List<RootPathRecord> rootPaths = listRootPaths();
		Map<String, String> params = new HashMap<String, String>(1);

		if (packages != null && !packages.isEmpty()) {
			params.clear();
			putPackageHashes(params, packages);
			fetchGarbageRecords(params, localArrayList);
		}

		if (rootPaths != null && !rootPaths.isEmpty()) {
			params.clear();
			putRootHashes(params, rootPaths);
			fetchGarbageRecords(params, localArrayList);
		}

		return localArrayList;
	}

	// Walks down through the root and the excluded folders and records every other folder below them.
	private static List<RootPathRecord> scanRootPath(String path, String rootPath) {
		// Paths outside the root give null, and so do paths that do not exist; callers treat null
		// as no records.
		if (!path.startsWith(rootPath)) {
			return null;
		} else {
			File localFile = new File(path);

			if (!localFile.exists() && !localFile.isDirectory()) {
				return null;
			} else {
				// Only the part after the root is compared and sent. Example: with root /mnt/s,
				// /mnt/s/Android gives /Android, which matches /android, so its children are
				// visited; /mnt/s/Music gives /Music and becomes one record.
				String str = path.substring(rootPath.length());
				if (path.equals(rootPath) || isExcludedPath(str)) {
					// listFiles returns null when the folder cannot be listed, which ends this
					// branch with no records.
					File[] arrayOfFile = localFile.listFiles();

					if (arrayOfFile == null) {
						return null;
					} else {
						// Stays null when no child yields records, so an empty folder adds
						// nothing.
						ArrayList<RootPathRecord> localArrayList = null;
						int i = arrayOfFile.length;

						for (int j = 0; j < i; ++j) {
							File localSubFile = arrayOfFile[j];
							List<RootPathRecord> localList = scanRootPath(localSubFile.getAbsolutePath(), rootPath);

							if (localList != null) {
								if (localArrayList == null) {
									localArrayList = new ArrayList<RootPathRecord>();
								}

								localArrayList.addAll(localList);
							}
						}

						return localArrayList;
					}
				} else {
					// Any entry not excluded is recorded, file or folder, without looking inside
					// it, and its time is sent as 0.
					ArrayList<RootPathRecord> localArrayList = new ArrayList<RootPathRecord>();
					RootPathRecord localRootPathRecord = new RootPathRecord(StorageCipher.encodePath(str), 0L);

					localArrayList.add(localRootPathRecord);
					return localArrayList;
				}
			}
		}
	}

	/**
	 * Parses the reply as a JSON array and appends one GarbageRecord per element from the last
	 * element to the first, so records arrive in reverse response order. Any exception, including
	 * a non-200 status from postBytes, is printed and the method returns, keeping whatever it has
	 * already appended.
	 */
	private static void fetchGarbageRecords(Map<String, String> params, List<GarbageRecord> records) {
		try {
			String fetchUrl = StorageCipher.getListUrl();
			String responseText = postForm(fetchUrl, params);
			JSONArray jsonArray = new JSONArray(responseText);

			for (int index = jsonArray.length() - 1; index >= 0; --index) {
				JSONObject jsonObject = jsonArray.optJSONObject(index);
				records.add(new GarbageRecord(jsonObject));
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Matches whole strings only, ignoring case, so /Android/data is excluded but /Android/data/x
	 * is not.
	 */
	public static boolean isExcludedPath(String path) {
		boolean isExcluded = false;

		for (String excludedPath : SKIP_PATHS) {
			if (path.equalsIgnoreCase(excludedPath)) {
				isExcluded = true;
				break;
			}
		}

		return isExcluded;
	}

	/**
	 * A null or empty map produces an empty byte array.
	 */
	private static byte[] encodeForm(Map<String, String> params) throws UnsupportedEncodingException {
		GarbageRecordSync.FormEncoder formEncoder = new GarbageRecordSync.FormEncoder();
		if (params != null && !params.isEmpty()) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formEncoder.append(entry.getKey(), entry.getValue());
			}
		}

		return formEncoder.toBytes();
	}

	/**
	 * Returns a new list with one record per package from AppManager.getInstalledPackages, so it
	 * is never null.
	 */
	private static List<PackageRecord> listInstalledPackages() {
		List<PackageRecord> localList = new ArrayList<PackageRecord>();
		List<PackageInfo> packages = AppManager.getInstalledPackages();

		for (PackageInfo info : packages) {
			String packageEncoded = StorageCipher.encodeBase64(info.packageName);
			PackageRecord record = new PackageRecord(packageEncoded, 0L);
			localList.add(record);
		}

		return localList;
	}

	/**
	 * Puts a JSON array string under pkgNameMd5s, each element an object like {pkgNameMd5: value,
	 * latestModification: 0}. An element whose put throws JSONException is left out and the rest
	 * are still sent; a null or empty list leaves the map untouched.
	 */
	private static void putPackageHashes(java.util.Map<String, String> paramMap, List<PackageRecord> paramList) {
		if (paramList != null && !paramList.isEmpty()) {
			JSONArray localJSONArray = new JSONArray();
			Iterator<PackageRecord> iterator = paramList.iterator();

			while (true) {
				if (!iterator.hasNext()) {
					paramMap.put("pkgNameMd5s", localJSONArray.toString());
					break;
				}

				PackageRecord localPackageRecord = (PackageRecord) iterator.next();
				JSONObject localJSONObject = new JSONObject();

				try {
					localJSONObject.put("pkgNameMd5", localPackageRecord.pkgNameMd5);
					localJSONObject.put("latestModification", localPackageRecord.latestModification);
					localJSONArray.put(localJSONObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Starts each scan at the root itself, so that root's direct children are examined; a null
	 * root list gives an empty result.
	 */
	private static List<GarbageRecordSync.RootPathRecord> listRootPaths() {
		List<RootPathRecord> records = new ArrayList<RootPathRecord>();
		List<String> rootPaths = FileUtils.getStoragePaths(BaseApplication.getInstance());

		if (rootPaths != null) {
			for (String rootPath : rootPaths) {
				List<RootPathRecord> found = scanRootPath(rootPath, rootPath);
				if (found != null) {
					records.addAll(found);
				}
			}
		}

		return records;
	}

	/**
	 * Same shape as putPackageHashes, under rootPathMd5s, with rootPathMd5 holding the encoded
	 * relative path.
	 */
	private static void putRootHashes(Map<String, String> paramMap, List<RootPathRecord> paramList) {
		if ((paramList != null) && (!paramList.isEmpty())) {
			JSONArray jsonArray = new JSONArray();
			Iterator<RootPathRecord> localIterator = paramList.iterator();

			while (true) {
				if (!localIterator.hasNext()) {
					paramMap.put("rootPathMd5s", jsonArray.toString());
					break;
				}

				RootPathRecord localRootPathRecord = (RootPathRecord) localIterator.next();
				JSONObject localJSONObject = new JSONObject();

				try {
					localJSONObject.put("rootPathMd5", localRootPathRecord.path);
					localJSONObject.put("latestModification", localRootPathRecord.latestModification);
					jsonArray.put(localJSONObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
