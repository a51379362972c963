/*
 * Holds one compile-time int constant, contentViewId, which the compiler inlines where it is used.
 */
package app.res.ids;

public final class ResourceIds {
    public static final int contentViewId = 2131296332;
}
