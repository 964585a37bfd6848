/*
 * Stand-in for the Umeng feedback SDK: how a new reply would be announced.
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
