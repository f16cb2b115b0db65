// Stand-in for android.arch.lifecycle.ViewModel (lifecycle viewmodel), which no registry here
// serves.
package android.arch.lifecycle;

/**
 * Base of the objects ViewModelProviders keeps for a fragment or an activity.
 */
public abstract class ViewModel {
}
