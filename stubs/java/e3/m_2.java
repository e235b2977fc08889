// Stand-in for kotlin.Result's exceptionOrNull (b), whose JVM name Java can't call: the failure held
// by a boxed Result, or null for a value.
package e3;

import kotlin.Result;

public final class m_2 {
    private m_2() {
    }

    public static Throwable b(Object result) {
        return result instanceof Result.Failure ? ((Result.Failure) result).exception : null;
    }
}
