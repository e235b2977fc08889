// Stand-in for the obfuscated androidx.lifecycle.E_2 (AndroidX lifecycle-viewmodel's shared Factory
// helper, served only as an AAR): a factory that creates only from extras refuses the plain form.
package androidx.lifecycle;

public final class E_2 {
    private E_2() {
    }

    public static ViewModel a(ViewModelProvider.Factory factory, Class modelClass) {
        throw new UnsupportedOperationException(
                "Factory.create(Class) is not supported: create " + modelClass.getName() + " with CreationExtras");
    }
}
