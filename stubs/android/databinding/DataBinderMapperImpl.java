// Stand-in for android.databinding.DataBinderMapperImpl, the class the data binding build step
// generates in the app so that DataBindingUtil finds the app's mapper and, through it, the
// mappers of the libraries it uses.
package android.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new de.dallatia.postcard.DataBinderMapperImpl());
    }
}
