// Stand-in for android.databinding.DataBindingComponent, which the data binding build step
// generates for an app. The app declares no binding adapters, so it has no members.
package android.databinding;

public interface DataBindingComponent {
}
