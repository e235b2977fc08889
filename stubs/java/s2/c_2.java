// Stand-in for Firebase's Component: a named factory. i = getName (may be null), h = getFactory,
// t = withFactory (a copy with another factory).
package s2;

public final class c_2<T> {
    private final String name;
    private final h_2<T> factory;

    public c_2(String name, h_2<T> factory) {
        this.name = name;
        this.factory = factory;
    }

    public String i() {
        return name;
    }

    public h_2<T> h() {
        return factory;
    }

    public c_2<T> t(h_2<T> factory) {
        return new c_2<>(name, factory);
    }
}
