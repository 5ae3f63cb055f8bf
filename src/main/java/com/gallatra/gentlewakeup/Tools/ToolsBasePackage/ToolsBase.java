/*
 * Process-wide shared values: a debug log capped at 1000 entries, time constants in milliseconds
 * and a test-data switch.
 */
package com.gallatra.gentlewakeup.Tools.ToolsBasePackage;

public class ToolsBase {
    public static DebugLogger debugLogger = new DebugLogger(1000);
    public static final long dayInMillis = 86400000L;
    public static final long minuteInMillis = 60000L;
    public static boolean useWeatherForecastTestData = false;
}
