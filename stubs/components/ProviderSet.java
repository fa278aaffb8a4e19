// Stand-in for the Firebase components' lazy provider set; Firebase can't be had here.
package components;

import java.util.HashSet;
import java.util.Set;

public class ProviderSet {
    public Set<Object> values;
    public final Set<providers.ValueProvider> pending = new HashSet<>();
}
