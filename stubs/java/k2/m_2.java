// Stand-in for Play services' TaskCompletionSource: the producer side of a k2.l_2 task.
package k2;

public final class m_2 {
    private final l_2 task = new l_2();

    public l_2 getTask() {
        return task;
    }

    public boolean setResult(Object result) {
        return task.finish(result, null, false);
    }

    public boolean setException(Exception exception) {
        return task.finish(null, exception, false);
    }

    void copyFrom(l_2 source) {
        if (source.l()) task.finish(null, null, true);
        else if (source.j() != null) setException(source.j());
        else setResult(source.getResult());
    }
}
