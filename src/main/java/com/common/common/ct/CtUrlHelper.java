package com.common.common.ct;

import android.content.Context;

import com.common.common.UserAppHelper;

/** Looks up resources by type and name in the app's own package. */
public class CtUrlHelper {

    /** The resource id of type ("layout", "id", "drawable" …) and name, or 0 when unknown. */
    public static int getIdByName(String type, String name) {
        Context ctx = UserAppHelper.curApp();
        if (ctx == null) {
            return 0;
        }
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }
}
