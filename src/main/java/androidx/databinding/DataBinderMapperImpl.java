package androidx.databinding;

import android.view.View;

import binding.DataRowBinding;
import databinding.DtcDetailsBinding;
import databinding.SelfieErrorItemBinding;

/**
 * The app's binding mapper, which DataBindingUtil loads under this name: it gives the hand-written
 * binding of each layout that the pages inflate through DataBindingUtil, and null for any other.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == app.valvono.LayoutIds.dataRow) {
            return new DataRowBinding(bindingComponent, view);
        } else if (layoutId == app.resources.LayoutIds.dtcDetailsContent) {
            return new DtcDetailsBinding(bindingComponent, view);
        } else if (layoutId == com.solvenix.wrphoto.R.layout.selfie_error_item) {
            return new SelfieErrorItemBinding(bindingComponent, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
