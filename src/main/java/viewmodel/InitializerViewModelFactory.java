/*
 * Builds ViewModels from a fixed array of initializers, each matched against the requested class.
 * The two-argument create scans every initializer. When the value of an initializer's a() equals
 * modelClass, it invokes that initializer's b() with the extras and keeps the result only if it is
 * a ViewModel.
 */
package viewmodel;

import androidx.lifecycle.E_2;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
   private final ViewModelInitializer[] initializers;

   public InitializerViewModelFactory(ViewModelInitializer... initializers) {

      Intrinsics.checkNotNullParameter(initializers, "initializers");
      this.initializers = initializers;
   }

   @Override
   public ViewModel create(Class modelClass) {

      return E_2.a(this, modelClass);
   }

   @Override
   public ViewModel create(Class modelClass, CreationExtras extras) {

      Intrinsics.checkNotNullParameter(modelClass, "modelClass");
      Intrinsics.checkNotNullParameter(extras, "extras");
      ViewModelInitializer[] allInitializers = this.initializers;
      ViewModel result = null;

      // the last initializer registered for the class wins
      for(ViewModelInitializer initializer : allInitializers) {
         if (Intrinsics.areEqual(initializer.a(), modelClass)) {
            Object created = initializer.b().invoke(extras);
            // If two initializers match, both are invoked and the second result is kept. If that
            // second result is not a ViewModel, result goes back to null and the exception below
            // follows, even though the first call succeeded.
            ViewModel viewModel = (ViewModel)(created instanceof ViewModel ? (ViewModel)created : null);
            result = viewModel;
         }
      }

      // No match, or a last match that produced no ViewModel, ends in an IllegalArgumentException
      // naming the class.
      if (result == null) {
         throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
      } else {
         return result;
      }
   }
}
