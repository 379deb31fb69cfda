/*
 * Supplies the data-binding mapper for this module. It maps no layouts of its own and lists the
 * base adapters mapper as its only dependency. Both getDataBinder overloads return null, so a
 * binding can come only from a dependency.
 */
package com.fenrotec.appbase;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;

import java.util.ArrayList;
import java.util.List;

/**
   * com.fenrotec.appbase.DataBinderMapperImpl
 **/
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Holds no entries and nothing in this class adds any, so get returns 0 for every layout id and
   * neither getDataBinder throws.
   */
  private static final SparseIntArray emptyLayoutIds = new SparseIntArray(0);
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (emptyLayoutIds.get(layoutId) > 0 && view.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
       int layoutId) {
    if (views == null || views.length == 0) {
      return null;
    }

    if (emptyLayoutIds.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }
}
