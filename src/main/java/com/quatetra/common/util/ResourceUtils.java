/*
 * Thin typed wrappers around Resources.getIdentifier. Each public method fixes the resource type,
 * and all of them resolve the name in the package returned by context.getPackageName().
 */
package com.quatetra.common.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the host application's package, so the SDK code does not
 * depend on a generated R class. Returns 0 when no resource of that name and type exists.
 */
public class ResourceUtils {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDimen(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getMipmap(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }

    /**
     * The name is the bare entry name, such as "qy2_toast_gift_not_received". The type string
     * selects the resource kind, so the same name can give different ids for "string" and
     * "layout".
     */
    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
