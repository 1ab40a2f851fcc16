package io.selvedex.sdk.constants;

/**
 * Keys of the values kept in the SDK's data registry.
 */
public final class DataKeys {
    /** Notification priority (Notification.PRIORITY_*), long. */
    public static final String LONG_PUSH_DB_PRIORITY = "push_db_priority";
    /** Notification visibility (Notification.VISIBILITY_*), long. */
    public static final String LONG_PUSH_DB_VISIBILITY = "push_db_visibility";
    /** Brand colour as an ARGB int, long. */
    public static final String LONG_PUSH_DB_ARGB = "push_db_argb";
    /** Name of the drawable used as the small icon, string. */
    public static final String STRING_PUSH_DB_SMALL_ICON_NAME = "push_db_small_icon_name";
}
