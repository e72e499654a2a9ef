/*
 * Connects CPMedicineActivity to its layout for ButterKnife. bind runs the base binding, sets
 * mDropDownMenu from the required dropDownMenu view, and, when a nav_menu_icon view exists, sends
 * its debounced clicks to target.click(). unbind runs the base unbind and then clears that field.
 */
package com.obneren.jinjiadoctor.ui.main.classic.cpMedicine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.obneren.jinjiadoctor.R;
import com.obneren.jinjiadoctor.base.BaseActivity$$ViewBinder;
import com.yyydjk.library.DropDownMenu;

public class CPMedicineActivity$$ViewBinder<T extends CPMedicineActivity> extends BaseActivity$$ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        super.bind(finder, target, source);

        View view;
        view = (View) finder.findRequiredView(source, R.id.dropDownMenu, "field 'mDropDownMenu'");
        target.mDropDownMenu = (DropDownMenu) finder.castView(view, R.id.dropDownMenu, "field 'mDropDownMenu'");

        // findOptionalView gives null when the layout has no view with this id, so the click
        // listener is attached only when the icon is present.
        view = (View) finder.findOptionalView(source, R.id.nav_menu_icon, null);
        if (view != null) {
            view.setOnClickListener(
                    new DebouncingOnClickListener() {
                        @Override
                        public void doClick(View p0) {
                            target.click();
                        }
                    });
        }

    }

    @Override
    public void unbind(T target) {
        super.unbind(target);

        target.mDropDownMenu = null;
    }
}
