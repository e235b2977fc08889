// Stand-in for Play services' ClientSettings (handed to a client builder; no member is called).
package R1;

public final class d_2 {
}
