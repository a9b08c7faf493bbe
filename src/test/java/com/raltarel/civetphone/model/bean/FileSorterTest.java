package com.raltarel.civetphone.model.bean;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.model2.TransferTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Files as the collection screen lists them: running marks a folder, endTime is the size, startTime the date. */
@RunWith(RobolectricTestRunner.class)
public class FileSorterTest {

    private static TransferTask entry(String name, boolean folder, long size, long modified) {
        TransferTask task = new TransferTask();
        task.setName(name);
        task.setRunning(folder);
        task.setEndTime(size);
        task.setStartTime(modified);
        return task;
    }

    private static final List<TransferTask> LISTING = Arrays.asList(
            entry("b.txt", false, 30, 100),
            entry("Docs", true, 2, 50),
            entry("a.pdf", false, 10, 300),
            entry("C.txt", false, 20, 200),
            entry("archive", true, 5, 400));

    @SuppressWarnings("unchecked")
    private static List<String> sorted(FileSorter sorter) {
        List<TransferTask> files = new ArrayList<>(LISTING);
        Collections.sort(files, sorter.getComparator());
        List<String> names = new ArrayList<>();
        for (TransferTask t : files) {
            names.add(t.name);
        }
        return names;
    }

    @Test
    public void foldersComeFirstThenNamesIgnoringCase() {
        assertEquals(Arrays.asList("archive", "Docs", "a.pdf", "b.txt", "C.txt"), sorted(new FileSorter()));
    }

    @Test
    public void sizeSortsSmallestFirstAndDateNewestFirst() {
        FileSorter sorter = new FileSorter();
        sorter.setSortKey(FileSorter.SortKey.size);
        assertEquals(Arrays.asList("Docs", "archive", "a.pdf", "C.txt", "b.txt"), sorted(sorter));
        sorter.setSortKey(FileSorter.SortKey.date);
        assertEquals(Arrays.asList("archive", "Docs", "a.pdf", "C.txt", "b.txt"), sorted(sorter));
    }

    @Test
    public void typeSortsByExtensionThenBaseName() {
        FileSorter sorter = new FileSorter();
        sorter.setSortKey(FileSorter.SortKey.type);
        assertEquals(Arrays.asList("archive", "Docs", "a.pdf", "b.txt", "C.txt"), sorted(sorter));
        assertEquals("gz", sorter.getExtension("a.tar.gz"));
        assertEquals("a.tar", FileSorter.getBaseName("a.tar.gz"));
    }

    @Test
    public void reverseOnlyPutsFoldersLast() {
        FileSorter sorter = new FileSorter();
        sorter.reverse = true;
        assertEquals(Arrays.asList("a.pdf", "b.txt", "C.txt", "archive", "Docs"), sorted(sorter));
    }
}
