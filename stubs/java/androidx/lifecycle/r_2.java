// Stand-in for the obfuscated androidx.lifecycle.r_2 (MutableLiveData of AndroidX lifecycle,
// served only as an AAR): holds the last value set; h(value) is the obfuscated setValue.
package androidx.lifecycle;

public class r_2 {
    private volatile Object value;

    /** setValue. */
    public void h(Object value) {
        this.value = value;
    }
}
