/*
 * Extras container that starts as a copy of existing extras and can be extended with setExtra. The
 * main constructor copies the contents of initialExtras.a() into this object's a() with putAll.
 * The no-argument constructor goes through the default-argument constructor and so starts from
 * CreationExtras.Empty.INSTANCE.
 */
package viewmodel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MutableExtras extends CreationExtras {
   public MutableExtras(CreationExtras initialExtras) {

      Intrinsics.checkNotNullParameter(initialExtras, "initialExtras");
      this.a().putAll(initialExtras.a());
   }

   // default-argument constructor: bit 0 of the mask means initialExtras falls back to the empty extras
   public MutableExtras(CreationExtras initialExtras, int mask, DefaultConstructorMarker marker) {
      this((mask & 1) != 0 ? (CreationExtras)CreationExtras.Empty.INSTANCE : initialExtras);
   }

   public MutableExtras() {
      // With mask 1 the null argument is never used; the empty extras take its place.
      this((CreationExtras)null, 1, (DefaultConstructorMarker)null);
   }

   /**
    * Stores value under key in this object's a(). key is checked for null; value is not.
    */
   public final void setExtra(CreationExtras.Key key, Object value) {

      Intrinsics.checkNotNullParameter(key, "key");
      this.a().put(key, value);
   }
}
