/*
 * Rebuilds the registrar's component list in its original order. Components whose i() is null pass
 * through unchanged; each other one is replaced by t(...) with a lambda that pushes that i()
 * string onto Tracer, calls original.h().a(container), and pops in a finally block so the stack
 * stays balanced even when the call throws.
 */
package tracing;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import s2.c_2;
import s2.j_2;

public class TraceComponentRegistrar implements j_2 {
    @Override
    public List a(ComponentRegistrar componentRegistrar) {
        List<c_2<?>> components = componentRegistrar.getComponents();
        List<c_2<?>> tracedComponents = new ArrayList<>(components.size());
        for (c_2<?> component : components) {
            final String intf = component.i();
            if (intf != null) {
                final c_2 original = component;
                component = original.t(container -> {
                    try {
                        Tracer.push(intf);
                        return original.h().a(container);
                    } finally {
                        Tracer.pop();
                    }
                });
            }
            tracedComponents.add(component);
        }
        return tracedComponents;
    }
}
