/*
 * Supplies the data binding framework's lookup tables for this module, which as built here are
 * empty. No layout tag maps to a layout ID, no layout ID is tagged, and only BR ID 0 has a name.
 * collectDependencies adds the androidx base adapters mapper, so lookups this mapper cannot answer
 * can be served there.
 */
package com.dorrerix.flutter_sdk_ad;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray tagIds;
  static {
    tagIds = new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for an absent key, so with tagIds empty the tag check is
    // skipped and null is returned.
    if(tagIds.get(layoutId) > 0) {
       if (view.getTag() == null) {
           throw new RuntimeException("view must have a tag");
       }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIds.get(tag);
    // An unknown tag yields 0, just like a null one, since the layoutIds map is empty.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views != null && views.length != 0 && tagIds.get(layoutId) > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get gives null for any ID other than 0, which maps to "_all".
    String tmpVal = BrIds.brIdStrings.get(localId);
    return tmpVal;
  }

  public static class LayoutIds {
    public static final HashMap<String, Integer> layoutIds;
    static {
      layoutIds = new HashMap<String, Integer>(0);
    }
  }

  public static class BrIds {
    public static final SparseArray<String> brIdStrings;
    static {
      brIdStrings = new SparseArray<String>(1);
      brIdStrings.put(0, "_all");
    }
  }
}
