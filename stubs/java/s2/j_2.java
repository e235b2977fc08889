// Stand-in for Firebase's ComponentRegistrarProcessor: a = processRegistrar, the components to register.
package s2;

import com.google.firebase.components.ComponentRegistrar;

import java.util.List;

public interface j_2 {
    List a(ComponentRegistrar registrar);
}
