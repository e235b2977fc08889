// Stand-in for Play services' OnConnectionFailedListener (handed to a client builder; no member is called).
package Q1;

public interface k_2 {
}
