/*
 * Checked exception carrying a message, declared by Badger.executeBadge.
 */
package com.quavalia.mobileoffice.shortcutBadger;

@Deprecated
public class ShortcutBadgeException extends Exception{

  public ShortcutBadgeException(String message) {
    super(message);
  }

}
