/*
 * An immutable pair of a class and a Kotlin one-argument function, set once in the constructor and
 * read back through a() and b().
 */
package viewmodel;

import kotlin.jvm.functions.Function1;

/**
 * Pairs a ViewModel class (a) with the function that creates it from CreationExtras (b).
 */
public final class ViewModelInitializer {
    private final Class clazz;
    private final Function1 initializer;

    public ViewModelInitializer(Class clazz, Function1 initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Class a() {
        return clazz;
    }

    public final Function1 b() {
        return initializer;
    }
}
