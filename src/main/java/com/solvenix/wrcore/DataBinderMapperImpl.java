/*
 * Maps layout resource ids to the generated binding classes for four layouts, so that a binding
 * can be created for an inflated view. A static table turns each layout id into a small local
 * index. The single-view getDataBinder looks up that index, checks the root view's tag against the
 * exact tag string expected for that layout, and builds the matching binding; a missing or wrong
 * tag throws. collectDependencies returns the base adapters mapper alongside this one. The array
 * overload only checks the first view's tag and returns null on every path that does not throw.
 */
package com.solvenix.wrcore;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.ui2.LayoutIds;

import bindings.DocumentMrzPortraitViewBinding;
import bindings.DocumentSummaryDataViewBinding;
import bindings.ImageTextButtonBinding;
import bindings.SelfieErrorMessageViewBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * SparseIntArray.get returns 0 for an absent key, so the local indices start at 1 and 0 means
   * the layout is not one of these four.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(4);

  static {
    layoutIds.put(LayoutIds.wr_document_mrz_portrait_view, 1);
    layoutIds.put(LayoutIds.wr_document_summary_data_view, 2);
    layoutIds.put(LayoutIds.wr_image_text_button, 3);
    layoutIds.put(LayoutIds.wr_selfie_error_message_view, 4);
  }

  @Override
  public List collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, a layout id not in the table yields 0, the whole block is skipped and the
    // method returns null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // Every known layout needs a tagged root view; an untagged view is an error rather than a
      // null result.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      } else {
        switch (localizedLayoutId) {
          case  1: {
            // The tag must equal this string exactly; any other tag for a known layout throws
            // instead of falling through to another case.
            if ("layout/wr_document_mrz_portrait_view_0".equals(tag)) {
              return new DocumentMrzPortraitViewBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for wr_document_mrz_portrait_view is invalid. Received: " + tag);
          }
          case  2: {
            if ("layout/wr_document_summary_data_view_0".equals(tag)) {
              return new DocumentSummaryDataViewBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for wr_document_summary_data_view is invalid. Received: " + tag);
          }
          case  3: {
            if ("layout/wr_image_text_button_0".equals(tag)) {
              return new ImageTextButtonBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for wr_image_text_button is invalid. Received: " + tag);
          }
          case  4: {
            if ("layout/wr_selfie_error_message_view_0".equals(tag)) {
              return new SelfieErrorMessageViewBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for wr_selfie_error_message_view is invalid. Received: " + tag);
          }
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Null or empty arrays return null before any lookup, so views[0] below is never read from an
    // empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      // Only the first view's tag is checked; a known layout with a tag still falls through to
      // return null.
      final Object tag = views[0].getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
