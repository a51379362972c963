// Stands in for the data-binding runtime: the component handed to every binding (the app declares no binding adapters, so it has no members).
package android.databinding;

public interface DataBindingComponent {
}
