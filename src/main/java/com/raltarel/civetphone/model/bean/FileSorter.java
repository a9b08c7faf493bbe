/*
 * Picks one of four TransferTask comparators by a sort key, for ordering a transfer list. Every
 * comparator first separates running tasks from the rest, and only compares two tasks in the same
 * running state by its own rule: name, endTime, startTime, or extension then base name. The inner
 * comparators are non-static, so they read the enclosing sorter's reverse flag at compare time,
 * and changing reverse or sortKey affects later sorts without rebuilding anything. Callers set the
 * key with setSortKey, then fetch the matching comparator with getComparator.
 */
package com.raltarel.civetphone.model.bean;

import java.util.Comparator;
import java.util.HashMap;

import app.model2.TransferTask;

/**
 * 升序|降序排列
 * 
 */
public class FileSorter {
	/**
	 * Only moves the running group to the end when true; it does not invert the order inside a
	 * group.
	 */
	public boolean reverse;

	public enum SortKey {
		name, size, date, type
	};

	public SortKey sortKey;
	/**
	 * The constructor fills this with all four keys, so getComparator returns null only if sortKey
	 * has been set to null.
	 */
	public HashMap<SortKey, Comparator> comparators = new HashMap<SortKey, Comparator>();
	public Comparator nameComparator = new NameComparator();
	public Comparator sizeComparator = new SizeComparator();
	public Comparator dateComparator = new DateComparator();
	public Comparator typeComparator = new TypeComparator();

	/**
	 * Sorts by name by default.
	 */
	public FileSorter() {
		this.sortKey = SortKey.name;
		this.comparators.put(SortKey.name, nameComparator);
		this.comparators.put(SortKey.size, sizeComparator);
		this.comparators.put(SortKey.date, dateComparator);
		this.comparators.put(SortKey.type, typeComparator);
	}

	public Comparator getComparator() {
		Comparator c = comparators.get(this.sortKey);
		return c;
	}

	public abstract class SortComparator implements Comparator<TransferTask> {
		@Override
		public int compare(TransferTask entry1, TransferTask entry2) {
			// Tasks with the same running state fall through to the subclass rule, and reverse is
			// not applied there.
			if (entry1.running == entry2.running) {
				return compareEntries(entry1, entry2);
			} else
				// running tasks come first unless reversed
				return reverse ? (entry1.running ? 1 : -1)
						: (entry1.running ? -1 : 1);
		}

		abstract public int compareEntries(TransferTask entry1, TransferTask entry2);
	}

	public class NameComparator extends SortComparator {
		@Override
		public int compareEntries(TransferTask entry1, TransferTask entry2) {
			return entry1.name.compareToIgnoreCase(entry2.name);
		}
	}

	public class SizeComparator extends SortComparator {
		@Override
		public int compareEntries(TransferTask entry1, TransferTask entry2) {
			// Compares endTime, not a size field, ascending; signum folds the long difference to
			// -1, 0 or 1, so endTime 500 against 200 gives 1.
			return signum(entry1.endTime - entry2.endTime);
		}
	}

	public class DateComparator extends SortComparator {
		@Override
		public int compareEntries(TransferTask entry1, TransferTask entry2) {
			// The operands are swapped, so a later startTime sorts first: 200 against 100 gives
			// signum(-100), which is -1.
			return signum(entry2.startTime - entry1.startTime);
		}
	}

	public class TypeComparator extends SortComparator {
		@Override
		public int compareEntries(TransferTask entry1, TransferTask entry2) {
			// Extensions compare first, ignoring case, and ties fall back to the base name, so
			// "b.TXT" comes before "a.zip" but after "a.txt".
			int result = getExtension(entry1.name).compareToIgnoreCase(
					getExtension(entry2.name));
			return result != 0 ? result : getBaseName(entry1.name)
					.compareToIgnoreCase(getBaseName(entry2.name));
		}
	}

	public String getExtension(String filePath) {
		String fileName = filePath;
		// A dot at index 0, as in ".profile", yields "profile" as the extension; a name with no
		// dot has no extension.
		int dotPos = fileName.lastIndexOf('.');
		if (0 <= dotPos) {
			return fileName.substring(dotPos + 1, fileName.length());
		}

		return "";
	}

	public static String getBaseName(String filePath) {
		String fileName = filePath;
		int dotPos = fileName.lastIndexOf('.');
		// The last dot is used, so "a.tar.gz" gives "a.tar". A name without a dot is its own base name.
		if (0 <= dotPos) {
			return fileName.substring(0, dotPos);
		}

		return fileName;
	}

	public SortKey getSortKey() {
		return sortKey;
	}

	public void setSortKey(SortKey sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Used so a long difference is never cast straight to int, where a large value could change
	 * its sign.
	 */
	public final int signum(long diff) {
		if (diff > 0) {
			return 1;
		}
		if (diff < 0) {
			return -1;
		}

		return 0;
	}
}
