/*
 * Suspension screens call AnalyticsUtils' tracking methods through this empty subclass.
 */
package com.lornevan.android.ui.account.suspension;

import com.lornevan.android.shared.utils.AnalyticsUtils;

public final class SuspensionAnalytics extends AnalyticsUtils {
}
