/*
 * Stand-in for com.gbtrayicon.WindowsTrayIcon, the Windows tray icon library that cannot be had here.
 * WelviBexGUI only declares a field of this type (it uses java.awt.TrayIcon), so the type alone is enough.
 */
package com.gbtrayicon;

public class WindowsTrayIcon {
}
