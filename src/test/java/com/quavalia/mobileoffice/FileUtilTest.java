/*
 * Tests FileUtil's helpers, whose paths are relative to a kyee directory. Each test sets
 * Robolectric's external storage state first. With MEDIA_REMOVED the files live under
 * LocalStatic.getDeviceRootURL(), and with MEDIA_MOUNTED they live under the external storage
 * directory. writeAndRead runs the same create, append, read and overwrite steps in both modes.
 * The third test checks that names climbing out of kyee are refused and leave outside files
 * untouched.
 */
package com.quavalia.mobileoffice;

import android.os.Environment;

import com.quavalia.mobileoffice.statics.LocalStatic;
import com.quavalia.mobileoffice.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** FileUtil: the app's files under kyee, on external storage when mounted, else in its own storage. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Before
    public void start() {
        // Building a Page starts the app and MainActivity before FileUtil is used; the Page itself
        // is not kept.
        new Page();
    }

    @Test
    public void createsAppendsReadsListsAndDeletesInTheAppsOwnStorage() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File notes = new File(LocalStatic.getDeviceRootURL(), "kyee/notes");
        writeAndRead();
        // The directory "notes/2024" is created along the way, so listing "notes" then returns
        // both the subdirectory name and a.txt.
        assertTrue(FileUtil.createFile("notes/2024", "b.txt", "旧", false));
        // The names are sorted first because the order of a directory listing is not guaranteed.
        assertEquals("[2024, a.txt]", sorted(FileUtil.getFilesName("notes")));
        assertTrue(new File(notes, "a.txt").isFile());

        // notes holds a file and a subdirectory, so the delete must be recursive, and it must
        // leave the kyee parent in place.
        assertTrue(FileUtil.deleteDirectory("notes"));
        assertFalse(notes.exists());
        assertTrue(notes.getParentFile().isDirectory());
    }

    @Test
    public void usesKyeeOnExternalStorageWhenMounted() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "kyee/notes/a.txt");
        writeAndRead();
        assertArrayEquals(new String[] {"a.txt"}, FileUtil.getFilesName("notes"));
        assertTrue(file.isFile());
        // In mounted mode nothing may appear in the app's own storage.
        assertFalse(new File(LocalStatic.getDeviceRootURL(), "kyee/notes").exists());

        // deleteFile takes an absolute path, unlike the kyee-relative helpers, and returns false
        // once the file is already gone.
        assertTrue(FileUtil.deleteFile(file.getAbsolutePath()));
        assertFalse(file.exists());
        assertFalse(FileUtil.deleteFile(file.getAbsolutePath()));
        assertTrue(FileUtil.deleteDirectory("notes"));
        assertFalse(file.getParentFile().exists());
    }

    @Test
    public void pathsLeavingKyeeAreRefused() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        File root = new File(LocalStatic.getDeviceRootURL());
        File secret = new File(root, "secret.txt");
        // The root is created so secret.txt can sit beside kyee, outside it.
        FileUtil.createDirs(root.getPath());
        Files.write(secret.toPath(), "密".getBytes(StandardCharsets.UTF_8));

        assertFalse(FileUtil.createFile("..", "x.txt", "x", false));
        assertFalse(FileUtil.createFile("notes", "../../x.txt", "x", false));
        // "../kyee2" names a sibling whose name starts with "kyee", so a simple string-prefix
        // check on the path would not refuse it.
        assertFalse(FileUtil.createFile("../kyee2", "x.txt", "x", false));
        assertFalse(new File(root, "x.txt").exists() || new File(root, "kyee2").exists());
        // A refused read answers "" rather than null, while a refused listing answers null, both
        // for ".." and for the empty name.
        assertEquals("", FileUtil.readFile("..", "secret.txt"));
        assertNull(FileUtil.getFilesName(".."));
        assertNull(FileUtil.getFilesName(""));
        assertFalse(FileUtil.deleteDirectory(".."));
        assertTrue(secret.exists());
    }

    /** Writes notes/a.txt, appends to it, reads it, then overwrites it. */
    private static void writeAndRead() throws IOException {
        assertTrue(FileUtil.createFile("notes", "a.txt", "签到", false));
        // Passing true appends, so "签到" followed by "提醒" reads back joined, and the next call with
        // false replaces the whole content.
        assertTrue(FileUtil.createFile("notes", "a.txt", "提醒", true));
        assertEquals("签到提醒", FileUtil.readFile("notes", "a.txt"));
        assertTrue(FileUtil.createFile("notes", "a.txt", "拜访", false));
        assertEquals("拜访", FileUtil.readFile("notes", "a.txt"));
    }

    private static String sorted(String[] names) {
        // The sort is done in place on the array that FileUtil returned.
        Arrays.sort(names);
        return Arrays.toString(names);
    }
}
