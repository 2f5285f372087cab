/*
 * Stand-in for the tray-notification library, which no registry here serves: the notification
 * types that the program uses.
 */
package com.github.fsmeins.traynotification.notification;

public enum NotificationType {
    ERROR
}
