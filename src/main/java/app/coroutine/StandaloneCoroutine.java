package app.coroutine;

final class StandaloneCoroutine extends AbstractCoroutine {
    private final h3.d_2 coroutine;

    public StandaloneCoroutine(h3.g_2 context, q3.p_2 block) {
        super(context, false);
        this.coroutine = i3.b_2.a(block, this, this);
    }

    @Override
    protected void onStart() {
        // The block built in the constructor is only started here, when onStart runs.
        G3.a_2.b(this.coroutine, this);
    }
}
