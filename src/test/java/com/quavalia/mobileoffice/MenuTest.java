/*
 * Drives MainActivity's options menu and its finish() through a fake RoboMenu. The menu is filled
 * by onCreateOptionsMenu, and items are found by title. "关于" shows the version in a toast and
 * leaves the process running. "退出" kills the process. finish() only moves the task back unless the
 * static isExitApp flag is set.
 */
package com.quavalia.mobileoffice;

import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @Test
    public void aboutToastsTheVersionAndExitEndsTheProcess() {
        Page page = new Page();
        // RoboMenu is a Robolectric fake menu, so the activity fills real MenuItems that the test
        // can select.
        Menu menu = new RoboMenu(page.activity);
        page.activity.onCreateOptionsMenu(menu);

        assertTrue(page.activity.onOptionsItemSelected(item(menu, "关于")));
        assertEquals("当前系统版本为：1.0.0", ShadowToast.getTextOfLatestToast());
        // This checks that the process is still alive before exit is chosen, so the later kill can
        // be tied to the exit item alone.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        assertTrue(page.activity.onOptionsItemSelected(item(menu, "退出")));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void finishOnlyMovesTheTaskBackUnlessExitWasAsked() {
        Page page = new Page();
        page.activity.finish();
        // Without the flag, finish() sends the task to the back and the activity does not finish.
        assertTrue(shadowOf(page.activity).isTaskMovedToBack());
        assertFalse(page.activity.isFinishing());

        // The static flag changes what the next finish() does: the activity really finishes.
        MainActivity.isExitApp = true;
        page.activity.finish();
        assertTrue(page.activity.isFinishing());
    }

    private static MenuItem item(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals is used because getTitle returns a CharSequence, not always a String.
            if (title.contentEquals(menu.getItem(i).getTitle())) return menu.getItem(i);
        }
        // A missing title fails the test with its name instead of returning null.
        throw new AssertionError("no menu item " + title);
    }
}
