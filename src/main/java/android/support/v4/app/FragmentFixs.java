/*
 * Sits in the support library's package so it can reach the fragment manager's package-private
 * members. The static helpers mark state as not saved, and do nothing for a null fragment, a
 * fragment with no manager, or a manager of another type. Each created view is detached from any
 * old parent before it is returned.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class FragmentFixs extends Fragment{
    public static void noteStateNotSaved(Fragment fragment) {
        if(fragment!=null && fragment.mFragmentManager!=null)
            fragment.mFragmentManager.noteStateNotSaved();
    }
    public static void noteStateNotSaved(FragmentManager manager){
        if(manager!=null && manager instanceof FragmentManagerImpl)
            ((FragmentManagerImpl)manager).noteStateNotSaved();
    }
    public void onStateNotSaved() {
        noteStateNotSaved(this);
    }

    @Override
    View performCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=super.performCreateView(inflater, container, savedInstanceState);
        // Adding a view that still has a parent throws IllegalStateException, so a view reused
        // from an earlier creation is removed from its old parent first.
        if(v!=null){
            ViewParent parent=v.getParent();
            if(parent!=null && parent instanceof ViewGroup)
                ((ViewGroup)parent).removeView(v);
        }
        return v;
    }
}
