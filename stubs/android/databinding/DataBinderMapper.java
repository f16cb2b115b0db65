// Stand-in for android.databinding.DataBinderMapper (data binding runtime library), which no
// registry here serves. Each module's generated DataBinderMapperImpl extends it.
package android.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Maps a module's layouts to their binding classes.
 */
public abstract class DataBinderMapper {

    /**
     * Returns the binding for the inflated layout, or null if the layout is not this module's.
     */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

    /**
     * Returns the layout id for a root tag such as "layout/name_0", or 0 if it is unknown.
     */
    public abstract int getLayoutId(String tag);

    public abstract String convertBrIdToString(int id);

    /**
     * The mappers of the modules this one depends on.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
