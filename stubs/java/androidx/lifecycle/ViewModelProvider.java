// Stand-in for androidx.lifecycle.ViewModelProvider (AndroidX lifecycle-viewmodel, served only as an
// AAR): only its Factory interface, whose two create forms a factory implements.
package androidx.lifecycle;

import viewmodel.CreationExtras;

public class ViewModelProvider {

    public interface Factory {
        default ViewModel create(Class modelClass) {
            return E_2.a(this, modelClass);
        }

        default ViewModel create(Class modelClass, CreationExtras extras) {
            return create(modelClass);
        }
    }
}
