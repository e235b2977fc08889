// Stand-in for Play services' AppSetIdClient: a = getAppSetIdInfo, a task of L1.c_2.
package L1;

public interface b_2 {
    k2.l_2 a();
}
