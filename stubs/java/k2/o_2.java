// Stand-in for Play services' Tasks helper: d = forException.
package k2;

public final class o_2 {
    private o_2() {
    }

    public static l_2 d(Exception exception) {
        m_2 source = new m_2();
        source.setException(exception);
        return source.getTask();
    }

    public static l_2 forResult(Object result) {
        m_2 source = new m_2();
        source.setResult(result);
        return source.getTask();
    }
}
