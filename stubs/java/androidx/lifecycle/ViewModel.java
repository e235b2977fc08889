// Stand-in for androidx.lifecycle.ViewModel (AndroidX lifecycle-viewmodel, served only as an AAR):
// the base class of the models a ViewModelProvider.Factory creates.
package androidx.lifecycle;

public abstract class ViewModel {
}
