/*
 * Resolves names to string values through Resources.getIdentifier, scoped to one package found
 * once at construction.
 */
package common.internal;

import R.ResourceIds;
import android.content.Context;
import android.content.res.Resources;

/**
 * Looks up string resources by name in the package that owns ResourceIds.resourceId.
 */
public class ResourceStrings {
    private final String packageName;
    private final Resources resources;

    public ResourceStrings(Context context) {
        Preconditions.checkNotNull(context);
        this.resources = context.getResources();
        // The package name is computed once from a known resource id and reused for every lookup.
        this.packageName = this.resources.getResourcePackageName(ResourceIds.resourceId);
    }

    public String getStringByName(String name) {
        int resId = this.resources.getIdentifier(name, "string", this.packageName);
        // getIdentifier returns 0 for an unknown name, which maps to null rather than an
        // exception.
        return resId == 0 ? null : this.resources.getString(resId);
    }
}
