/*
 * Coordinates a storage scan and a cleanup, and reports both to registered listeners. startScan
 * posts a sync runnable and then five ScanTask subclasses to one background HandlerThread. Each
 * task posts progress (what 100) and found items (what 103) to a Handler bound to the thread that
 * called init, where the state, the item list and the per-type maps are updated and listeners are
 * called. startClean runs clean() on the selected items in a thread pool and posts progress (101)
 * and completion (102) back to that same Handler. init creates every list, map and handler, so it
 * must run before the methods that use them; state moves from INIT through SCANNING and SCANNED to
 * CLEANING and CLEANED.
 */
package com.zenderex.avengers.cleaner;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.SparseIntArray;

import com.zenderex.avengers.settings.PrefsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class CleanManager {
	public enum State {
		INIT, SCANNING, SCANNED, CLEANING, CLEANED
	}

	/**
	 * Base for one scan category: a subclass implements scan() and calls reportProgress and
	 * reportItem. Those post messages to the handler passed in, so the handling runs on that
	 * handler's thread and not on the scanning thread. type is sent as arg1 with each progress
	 * message and is the key under which CleanManager averages progress.
	 */
	public static abstract class ScanTask implements Runnable {
		public boolean enabled;
		private Handler handler;
		/**
		 * Last percentage passed to reportProgress; CleanManager's totals come from
		 * progressByType, not from this field.
		 */
		public int progress;
		public int type;

		public ScanTask(Handler paramHandler, int paramInt) {
			this.enabled = true;
			this.handler = paramHandler;
			this.progress = 0;
			this.type = paramInt;
		}

		protected abstract void scan();

		protected final void reportProgress(int paramInt) {
			this.progress = paramInt;
			// what 100 carries the task type in arg1 and the percentage in arg2, and
			// onScanProgress reads them back in that order.
			this.handler.sendMessage(this.handler.obtainMessage(100, type,
					paramInt));
		}

		protected final void reportItem(CleanItem paramCleanItem) {
			// what 103 carries the item object itself; onItemFound adds it to the list on the
			// handler thread.
			this.handler.sendMessage(this.handler.obtainMessage(103,
					paramCleanItem));
		}

		@Override
		public final void run() {
			scan();
		}
	}

	/**
	 * A found entry. selected starts true, so everything found counts as chosen for cleaning until
	 * it is deselected; the base clean() has an empty body.
	 */
	public static class CleanItem {
		public int type;
		public long size = 0L;
		public String label = "";
		public String path = "";
		public boolean selected = true;

		public void clean() {
		}
	}

	/**
	 * Every callback has an empty body, so a listener overrides only the events it needs.
	 * CleanManager holds listeners through weak references, so the caller must keep its own strong
	 * reference or the callbacks stop once the listener is collected.
	 */
	public static class ScanListener {
		public void onProgress(int paramInt) {
		}

		public void onTypeProgress(int paramInt1, int paramInt2, long paramLong) {
		}

		public void onSizeUpdated(int paramInt, long paramLong) {
		}

		public void onScanFinished(long paramLong) {
		}

		public void onItemFound(CleanItem paramCleanItem) {
		}

		public void onCleaned(long paramLong) {
		}
	}

	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message paramMessage) {
			// Codes 100 to 103 are scan progress, clean progress, clean finished and item found.
			// Case 103 breaks out of the switch and reaches the onItemFound call below, while
			// unknown codes return without action.
			switch (paramMessage.what) {
			default:
				return;
			case 100:
				onScanProgress(paramMessage);
				return;
			case 101:
				onProgress(paramMessage);
				return;
			case 102:
				onCleanFinished(paramMessage);
				return;
			case 103:
			}
			onItemFound(paramMessage);
		}
	}

	/**
	 * Created in init with the calling thread's Looper, so every listener callback, and every
	 * change that message handling makes to items and the type maps, runs on that thread.
	 */
	private MessageHandler uiHandler;
	/**
	 * Backed by a single HandlerThread, so the sync runnable and all scan tasks run one after
	 * another in the order they were posted.
	 */
	private Handler workHandler;
	/**
	 * Pool of 10 threads, used only by startClean.
	 */
	private ScheduledExecutorService executor;
	private State state;
	private List<WeakReference<ScanListener>> listeners;
	/**
	 * Latest percentage per scan type, keyed by ScanTask.type and cleared at each startScan.
	 */
	private SparseIntArray progressByType;
	/**
	 * Every reported item in arrival order. The three maps below hold merged copies of types 6, 1
	 * and 2 keyed by path, so one path can appear several times here but only once per map.
	 */
	private List<CleanItem> items;
	private List<ScanTask> scanTasks;
	/**
	 * Sum of the sizes of the selected items removed by the last onCleanFinished.
	 */
	private long totalCleaned;
	private Map<String, CleanItem> apkItems;
	private Map<String, CleanItem> typeOneItems;
	private Map<String, CleanItem> typeTwoItems;
	private GarbageDatabase database;
	// Refreshes the stored garbage records from the server at most once a day.
	private Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			PrefsManager localPrefsManager = PrefsManager.getInstance();
			// The stored sync time defaults to 0, so the first run always goes ahead; a run within
			// one day of the last stored sync returns at once.
			if (System.currentTimeMillis()
					- localPrefsManager.getLong("KEY_GARBAGE_SYNC", 0L) <= DateUtils.DAY_IN_MILLIS) {
				return;
			}
			List<GarbageRecord> localList = GarbageRecordSync
					.queryCleanRecords();
			// An empty result leaves the timestamp unchanged and keeps the existing rows, because
			// clearing comes after this check; the next scan then asks the server again instead of
			// waiting a day.
			if (localList.size() <= 0) {
				return;
			}
			localPrefsManager.setLong("KEY_GARBAGE_SYNC",
					System.currentTimeMillis());
			// Old rows are deleted before the inserts, so the table holds only the records from
			// this response.
			database.clearGarbage();
			// Wrapping the inserts in one transaction commits them together rather than one commit
			// per row.
			database.getWritableDatabase().beginTransaction();
			Iterator<GarbageRecord> iterator1 = localList.iterator();

			while (true) {
				if (!iterator1.hasNext()) {
					break;
				}

				GarbageRecord localGarbageRecord = (GarbageRecord) iterator1
						.next();
				database.insertGarbage(localGarbageRecord);
			}

			database.getWritableDatabase().setTransactionSuccessful();
			database.getWritableDatabase().endTransaction();
		}
	};

	/**
	 * Records one task's percentage, then sends each live listener that type's progress and size
	 * plus the overall average and total size. Example: with five tasks at 100, 100, 50, 0 and 0,
	 * getProgress returns 250 / 5 = 50.
	 */
	private void onScanProgress(Message paramMessage) {
		if (this.listeners == null) {
			return;
		}
		this.progressByType.put(paramMessage.arg1, paramMessage.arg2);
		int iProgress = getProgress();
		long iTotalSize = getTotalSize();
		Iterator<WeakReference<ScanListener>> iterator = this.listeners
				.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				break;
			}
			WeakReference<ScanListener> localWeakReference = (WeakReference<ScanListener>) iterator
					.next();
			// A listener that has been collected is skipped, and its cleared reference stays in
			// the list.
			if (localWeakReference.get() == null) {
				continue;
			}
			(localWeakReference.get())
					.onTypeProgress(paramMessage.arg1, paramMessage.arg2,
							getSizeByType(paramMessage.arg1));
			(localWeakReference.get()).onSizeUpdated(iProgress, iTotalSize);
		}
		// The integer average reaches 100 only when the sum equals 100 times the task count. If no
		// task reports above 100, that means every task has reported 100, and only then is the
		// scan marked SCANNED and onScanFinished sent.
		if (iProgress != 100) {
			return;
		}
		this.state = State.SCANNED;
		Iterator<WeakReference<ScanListener>> iterator2 = this.listeners
				.iterator();
		while (true) {
			if (!iterator2.hasNext()) {
				break;
			}
			WeakReference<ScanListener> localWeakReference2 = (WeakReference<ScanListener>) iterator2
					.next();
			if (localWeakReference2.get() == null) {
				continue;
			}
			(localWeakReference2.get()).onScanFinished(iTotalSize);
		}
		return;
	}

	/**
	 * Drops each entry still marked selected, matching the items onCleanFinished has just removed
	 * from the main list, and keeps the deselected ones.
	 */
	private void removeCleanedItems(Map<String, CleanItem> map) {
		Iterator<Map.Entry<String, CleanItem>> localIterator = map.entrySet()
				.iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;
			if (((CleanItem) ((Map.Entry<?,?>) (localIterator.next()))
					.getValue()).selected) {
				localIterator.remove();
			}
		}
	}

	/**
	 * Adds an item to a type map under its path, summing sizes when the path repeats; example:
	 * items for path P of 10 and 30 bytes give one entry of 40. A new entry is a fresh copy with
	 * selected at its default true, so selection changes must update both the list and the map, as
	 * setTypeSelected and setItemSelected do.
	 */
	private void mergeItem(java.util.Map<String, CleanItem> paramMap,
			CleanItem paramCleanItem) {
		CleanItem localCleanItem = (CleanItem) paramMap.get(paramCleanItem.path);
		if (localCleanItem != null) {
			localCleanItem.size += paramCleanItem.size;
		} else {
			localCleanItem = new CleanItem();
			localCleanItem.label = paramCleanItem.label;
			localCleanItem.type = paramCleanItem.type;
			localCleanItem.size = paramCleanItem.size;
			localCleanItem.path = paramCleanItem.path;
		}
		// For an existing path this puts the same object back; for a new path it is what stores
		// the copy.
		paramMap.put(paramCleanItem.path, localCleanItem);
	}

	/**
	 * Runs on the uiHandler thread. The item joins the list before the listeners are called, so
	 * getSizeByType and getTotalSize already include it when they hear of it.
	 */
	private void onItemFound(Message paramMessage) {
		CleanItem localCleanItem = (CleanItem) paramMessage.obj;
		this.items.add(localCleanItem);
		// Only types 6, 1 and 2 get a per-path map; items of any other type live in the list
		// alone.
		if (localCleanItem.type == 6) {
			mergeItem(this.apkItems, localCleanItem);
		} else if (localCleanItem.type == 1) {
			mergeItem(this.typeOneItems, localCleanItem);
		} else if (localCleanItem.type == 2) {
			mergeItem(this.typeTwoItems, localCleanItem);
		}
		if (this.listeners == null) {
			return;
		}
		Iterator<WeakReference<ScanListener>> localIterator = this.listeners
				.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				return;
			}
			WeakReference<ScanListener> localWeakReference = (WeakReference<ScanListener>) localIterator
					.next();
			if (localWeakReference.get() == null) {
				continue;
			}
			(localWeakReference.get()).onItemFound(localCleanItem);
		}
	}

	/**
	 * obj is the Integer percentage posted by the runnable in startClean.
	 */
	private void onProgress(Message paramMessage) {
		if (this.listeners == null) {
			return;
		}
		int iObj = ((Integer) paramMessage.obj).intValue();
		Iterator<WeakReference<ScanListener>> localIterator = this.listeners
				.iterator();
		while (true) {
			if (!localIterator.hasNext())
				return;
			WeakReference<ScanListener> localWeakReference = (WeakReference<ScanListener>) localIterator
					.next();
			if (localWeakReference.get() == null) {
				continue;
			}
			(localWeakReference.get()).onProgress(iObj);
		}
	}

	/**
	 * Rebuilds the total from zero as the sum of the selected item sizes and removes those items
	 * through the iterator, so the loop can go on. The maps are then pruned the same way and
	 * listeners get the total. Example: selected items of 5 and 7 bytes plus a deselected one of 9
	 * give onCleaned(12) and leave only the 9-byte item.
	 */
	private void onCleanFinished(Message paramMessage) {
		this.state = State.CLEANED;
		this.totalCleaned = 0L;
		Iterator<CleanItem> localIterator = this.items.iterator();
		while (true) {
			if (!localIterator.hasNext()) {
				removeCleanedItems(this.apkItems);
				removeCleanedItems(this.typeOneItems);
				removeCleanedItems(this.typeTwoItems);
				if (this.listeners == null) {
					break;
				}
				Iterator<WeakReference<ScanListener>> iterator1 = this.listeners
						.iterator();
				while (iterator1.hasNext()) {
					WeakReference<ScanListener> localWeakReference1 = (WeakReference<ScanListener>) iterator1
							.next();
					if (localWeakReference1.get() == null) {
						continue;
					}
					(localWeakReference1.get())
							.onCleaned(this.totalCleaned);
				}
				break;
			} else {
				CleanItem localCleanItem = (CleanItem) localIterator.next();
				if (localCleanItem.selected) {
					this.totalCleaned += localCleanItem.size;
					localIterator.remove();
				}
			}
		}
		return;
	}

	/**
	 * Ignored while a scan or a clean is under way. Otherwise every result of the previous scan is
	 * discarded, and a new set of tasks is created with uiHandler as their message target.
	 */
	public void startScan() {
		if (this.state == State.SCANNING) {
			return;
		}
		if (this.state == State.CLEANING) {
			return;
		}
		this.state = State.SCANNING;
		this.progressByType.clear();
		this.items.clear();
		this.apkItems.clear();
		this.typeOneItems.clear();
		this.typeTwoItems.clear();
		this.scanTasks.clear();
		this.scanTasks.add(new AppCacheCleanTask(this.uiHandler));
		this.scanTasks.add(new RegexFileCleanTask(this.uiHandler));
		this.scanTasks.add(new LeftoverCleanTask(this.uiHandler));
		this.scanTasks.add(new CacheCleanTask(this.uiHandler));
		this.scanTasks.add(new ApkCleanTask(this.uiHandler));
		// The sync runnable is posted first, so on the single work thread it finishes before any
		// scan task starts.
		this.workHandler.post(this.syncRunnable);
		Iterator<ScanTask> iterator = this.scanTasks.iterator();
		while (iterator.hasNext()) {
			ScanTask localScanTask = (ScanTask) iterator.next();
			this.workHandler.post(localScanTask);
		}
		return;
	}

	/**
	 * Must run on a thread that has a Looper, because MessageHandler uses the no-argument Handler
	 * constructor.
	 */
	public void init(Context paramContext) {
		this.uiHandler = new MessageHandler();
		HandlerThread localHandlerThread = new HandlerThread(
				CleanManager.class.getName());
		localHandlerThread.start();
		this.workHandler = new Handler(localHandlerThread.getLooper());
		this.executor = Executors.newScheduledThreadPool(10);
		this.database = new GarbageDatabase(paramContext);
		this.state = State.INIT;
		this.totalCleaned = 0L;
		this.listeners = new ArrayList<WeakReference<ScanListener>>();
		this.items = new ArrayList<CleanItem>();
		this.scanTasks = new ArrayList<ScanTask>();
		this.apkItems = new HashMap<String, CleanItem>();
		this.typeOneItems = new HashMap<String, CleanItem>();
		this.typeTwoItems = new HashMap<String, CleanItem>();
		this.progressByType = new SparseIntArray();
	}

	/**
	 * Holds only a weak reference; a listener added twice gets every callback twice.
	 */
	public void addListener(ScanListener paramScanListener) {
		this.listeners.add(new WeakReference(paramScanListener));
	}

	/**
	 * Acts on the first task whose type matches, then returns; with no matching task, as before
	 * the first scan, nothing changes. It sets that task's enabled flag and the selected flag of
	 * every listed item of that type, and for types 6, 1 and 2 the merged map entries as well.
	 */
	public void setTypeSelected(boolean paramBoolean, int paramInt) {
		Iterator<ScanTask> iterator = this.scanTasks.iterator();
		while (true) {
			if (!iterator.hasNext())
				return;
			ScanTask localScanTask = (ScanTask) iterator.next();
			if (localScanTask.type != paramInt)
				continue;
			localScanTask.enabled = paramBoolean;
			Iterator<CleanItem> iterator1 = this.items.iterator();
			while (true) {
				if (iterator1.hasNext()) {
					CleanItem localCleanItem = (CleanItem) iterator1.next();
					if (localCleanItem.type == paramInt) {
						localCleanItem.selected = paramBoolean;
					}
					continue;
				}
				if (paramInt == 6) {
					Iterator<CleanItem> iterator4 = this.apkItems.values()
							.iterator();
					while (true) {
						if (!iterator4.hasNext())
							return;
						CleanItem localCleanItem3 = (CleanItem) iterator4.next();
						localCleanItem3.selected = paramBoolean;
					}
				}
				if (paramInt == 1) {
					Iterator<CleanItem> iterator3 = this.typeOneItems.values()
							.iterator();
					while (iterator3.hasNext()) {
						CleanItem localCleanItem2 = (CleanItem) iterator3.next();
						localCleanItem2.selected = paramBoolean;
					}
				} else {
					if (paramInt != 2)
						return;
					Iterator<CleanItem> iterator2 = this.typeTwoItems.values()
							.iterator();
					while (iterator2.hasNext()) {
						CleanItem localCleanItem1 = (CleanItem) iterator2
								.next();
						localCleanItem1.selected = paramBoolean;
					}
				}
				return;
			}
		}
	}

	/**
	 * Every listed item with this type and path is set, since one path can be reported more than
	 * once. Then, for types 6, 1 and 2, the merged entry for that path is set if it exists.
	 */
	public void setItemSelected(boolean paramBoolean, int paramInt,
			String paramString) {
		Iterator<CleanItem> localIterator = this.items.iterator();
		while (true) {
			if (localIterator.hasNext()) {
				CleanItem localCleanItem1 = (CleanItem) localIterator.next();
				if ((localCleanItem1.type != paramInt)
						|| (!localCleanItem1.path.equals(paramString))) {
					continue;
				}
				localCleanItem1.selected = paramBoolean;
				continue;
			}
			if (paramInt == 6) {
				CleanItem localCleanItem3 = (CleanItem) this.apkItems
						.get(paramString);
				if (localCleanItem3 == null) {
					return;
				}
				localCleanItem3.selected = paramBoolean;
			} else if (paramInt == 1) {
				CleanItem localCleanItem2 = (CleanItem) this.typeOneItems
						.get(paramString);
				if (localCleanItem2 == null) {
					return;
				}
				localCleanItem2.selected = paramBoolean;
			} else {
				if (paramInt != 2) {
					return;
				}
				CleanItem localCleanItem1 = (CleanItem) this.typeTwoItems
						.get(paramString);
				if (localCleanItem1 == null)
					return;
				localCleanItem1.selected = paramBoolean;
				return;
			}
			return;
		}
	}

	/**
	 * Returns the enabled flag of the first task of that type, or true when no task matches, so
	 * every type reads as selected before a scan.
	 */
	public boolean isTypeSelected(int paramInt) {
		Iterator<ScanTask> localIterator = this.scanTasks.iterator();
		do {
			if (!localIterator.hasNext())
				return true;
			ScanTask localScanTask = localIterator.next();
			if (localScanTask.type != paramInt) {
				continue;
			}
			return localScanTask.enabled;
		} while (true);
	}

	/**
	 * Walks the whole list, so it also covers types that have no merged map.
	 */
	public long getSizeByType(int paramInt) {
		long l = 0L;
		Iterator<CleanItem> iterator = this.items.iterator();
		while (iterator.hasNext()) {
			CleanItem localCleanItem = (CleanItem) iterator.next();
			if (localCleanItem.type != paramInt) {
				continue;
			}
			l += localCleanItem.size;
		}
		return l;
	}

	/**
	 * Runs only after a scan or a previous clean has finished, so it cannot start during a scan or
	 * overlap another clean.
	 */
	public void startClean() {
		if (this.state != State.SCANNED && this.state != State.CLEANED) {
			return;
		}
		this.state = State.CLEANING;
		this.executor.execute(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				Iterator<CleanItem> iterator = items.iterator();
				while (iterator.hasNext()) {
					CleanItem localCleanItem = (CleanItem) iterator.next();
					if (localCleanItem.selected)
						localCleanItem.clean();
					// Progress counts every item, selected or not; with three items the posts are
					// 33, 66 and 100.
					i++;
					uiHandler.sendMessage(uiHandler.obtainMessage(101,
							Integer.valueOf(i * 100 / items.size())));
				}
				// what 102 runs onCleanFinished on the uiHandler thread, where the totals and
				// lists are updated.
				uiHandler.sendMessage(uiHandler.obtainMessage(102));
				return;
			}
		});
	}

	/**
	 * Compares by identity and removes only the first match. The loop stops right after removing
	 * through the list, because calling next() on this iterator after that change would throw
	 * ConcurrentModificationException.
	 */
	public void removeListener(ScanListener paramScanListener) {
		Iterator<WeakReference<ScanListener>> localIterator = this.listeners
				.iterator();
		while (localIterator.hasNext()) {
			WeakReference<ScanListener> localWeakReference = (WeakReference<ScanListener>) localIterator
					.next();
			if (localWeakReference.get() == paramScanListener) {
				this.listeners.remove(localWeakReference);
				break;
			}
		}
	}

	public GarbageDatabase getDatabase() {
		return this.database;
	}

	/**
	 * Returns the live map, not a copy, for types 6, 1 and 2, and null for any other type; changes
	 * made through it alter the manager's own state.
	 */
	public Map<String, CleanItem> getItemsByType(int paramInt) {
		if (paramInt == 6) {
			return this.apkItems;
		}
		if (paramInt == 1) {
			return this.typeOneItems;
		}
		if (paramInt == 2) {
			return this.typeTwoItems;
		}
		return null;
	}

	/**
	 * With no tasks, as before the first scan, this reports 100. Otherwise it is the integer
	 * average of progressByType over the task list, where a type not yet reported counts as 0.
	 */
	public int getProgress() {
		if (this.scanTasks.isEmpty())
			return 100;
		int i = 0;
		Iterator<ScanTask> iterator = this.scanTasks.iterator();
		while (iterator.hasNext()) {
			ScanTask localScanTask = (ScanTask) iterator.next();
			i += this.progressByType.get(localScanTask.type);
		}
		return i / this.scanTasks.size();
	}

	public long getTotalSize() {
		long l = 0L;
		Iterator<CleanItem> iterator = this.items.iterator();
		while (iterator.hasNext()) {
			CleanItem localCleanItem = (CleanItem) iterator.next();
			l += localCleanItem.size;
		}
		return l;
	}

	/**
	 * Sums the selected items only, while getTotalSize counts them all.
	 */
	public long getSelectedSize() {
		long l = 0L;
		Iterator<CleanItem> iterator = this.items.iterator();
		while (iterator.hasNext()) {
			CleanItem localCleanItem = (CleanItem) iterator.next();
			if (!localCleanItem.selected)
				continue;
			l += localCleanItem.size;
		}
		return l;
	}

	public long getTotalCleaned() {
		return this.totalCleaned;
	}

	public State getState() {
		return this.state;
	}
}
