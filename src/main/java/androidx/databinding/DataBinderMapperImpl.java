package androidx.databinding;

/**
 * The app's merged data-binding mapper, as the Android build writes it: DataBindingUtil looks the
 * data-binding layouts up through it. The app module's mapper brings in the mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new se.tv4.tv4playtab.DataBinderMapperImpl());
  }
}
