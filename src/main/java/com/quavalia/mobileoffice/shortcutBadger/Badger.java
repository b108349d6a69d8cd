/*
 * Contract for launcher badge writers: executeBadge sets an icon's count, and getSupportLaunchers
 * lists the launchers handled.
 */
package com.quavalia.mobileoffice.shortcutBadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public interface Badger {
  void executeBadge(final Context context, ComponentName componentName, final int badgeCount) throws ShortcutBadgeException;

  List<String> getSupportLaunchers();
}
