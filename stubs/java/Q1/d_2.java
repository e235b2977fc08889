// Stand-in for Play services' ConnectionCallbacks (handed to a client builder; no member is called).
package Q1;

public interface d_2 {
}
