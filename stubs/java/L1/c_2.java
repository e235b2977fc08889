// Stand-in for Play services' AppSetIdInfo: the app set id and its scope (1 app, 2 developer).
package L1;

public final class c_2 {
    private final String id;
    private final int scope;

    public c_2(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }

    public int getScope() {
        return scope;
    }
}
