/*
 * Section fragment with no view of its own; its factory only attaches the given menu item to a new
 * instance and returns it.
 */
package cz.brirotix.mobile.fragments.nativeSections;

import cz.brirotix.mobile.fragments.menuFragments.SectionFragment;
import cz.brirotix.mobile.menu.VOs.menuItem.MenuItem;

public class TestNativeFragment extends SectionFragment{


    public static TestNativeFragment newInstance(MenuItem menuItem) {

        TestNativeFragment fragment = new TestNativeFragment();
        fragment.menuItem = menuItem;

        return fragment;
    }


}
