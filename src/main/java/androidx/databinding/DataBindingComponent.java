package androidx.databinding;

/**
 * The data-binding component interface that the binding compiler generates for an app; this app
 * declares no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
