// Stand-in for Firebase's ComponentFactory: a = create, given the component container.
package s2;

public interface h_2<T> {
    T a(Object container);
}
