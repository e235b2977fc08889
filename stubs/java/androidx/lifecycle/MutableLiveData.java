// Stand-in for androidx.lifecycle.MutableLiveData (AndroidX lifecycle, served only as an AAR):
// holds the last value set.
package androidx.lifecycle;

public class MutableLiveData {
    private volatile Object value;

    /**
     * Unlike LiveData, this setValue neither requires the main thread nor notifies any observer.
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
