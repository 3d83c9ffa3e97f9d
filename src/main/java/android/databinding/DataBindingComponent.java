package android.databinding;

/**
 * The data-binding compiler generates this interface in the app with one getter per class that
 * holds instance binding adapters. The app's layouts use no binding adapters, so it is empty.
 */
public interface DataBindingComponent {
}
