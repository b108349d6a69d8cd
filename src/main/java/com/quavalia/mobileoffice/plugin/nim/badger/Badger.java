package com.quavalia.mobileoffice.plugin.nim.badger;

import com.quavalia.mobileoffice.ECApplication;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * 桌面角标
 */
public class Badger {

    /**
     * Shows count on the launcher icon; 0 or less removes the badge. Launchers without badge
     * support leave it unchanged.
     */
    public static void updateBadgerCount(int count) {
        if (count > 0) {
            ShortcutBadger.applyCount(ECApplication.mContext, count);
        } else {
            ShortcutBadger.removeCount(ECApplication.mContext);
        }
    }
}
