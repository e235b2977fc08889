/*
 * Checks that InitializerViewModelFactory.create builds through the initializer registered for the
 * requested class and hands it the extras. It also checks that create throws
 * IllegalArgumentException naming the class when no initializer is registered for it.
 */
package viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import androidx.lifecycle.ViewModel;

import org.junit.Test;

public class InitializerViewModelFactoryTest {
    static class Counter extends ViewModel {
        final Object start;

        Counter(Object start) {
            this.start = start;
        }
    }

    static class Other extends ViewModel {
    }

    @Test
    public void createsThroughTheMatchingInitializerAndThrowsForNone() {
        CreationExtras.Key<Integer> startKey = new CreationExtras.Key<Integer>() {
        };
        MutableExtras extras = new MutableExtras();
        extras.setExtra(startKey, 5);
        InitializerViewModelFactory factory = new InitializerViewModelFactory(
                new ViewModelInitializer(Other.class, e -> new Other()),
                new ViewModelInitializer(Counter.class, e -> new Counter(((CreationExtras) e).a().get(startKey))));

        // Other's initializer is listed first but skipped; Counter's reads startKey from the
        // extras, which holds 5.
        assertEquals(5, ((Counter) factory.create(Counter.class, extras)).start);
        try {
            // This fails even though both registered classes extend ViewModel, so the lookup goes
            // by the requested class itself, not by subtype.
            factory.create(ViewModel.class, extras);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("No initializer set for given class androidx.lifecycle.ViewModel", expected.getMessage());
        }
    }
}
