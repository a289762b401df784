/*
 * A base fragment whose toggleEditMode returns false, reporting no edit mode unless a subclass
 * overrides it.
 */
package nat.geo.play2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base fragment class
 */
public class _BaseFragment extends Fragment {

    // Public API
    // ----------------------------------------
    public boolean toggleEditMode() {
        return false;
    }

    // Inherited methods
    // ----------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
