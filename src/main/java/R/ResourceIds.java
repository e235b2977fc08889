/*
 * Holds one mutable static integer resource identifier that any code can read or overwrite.
 */
package R;

public abstract class ResourceIds {
    public static int resourceId = 2131624139;
}
