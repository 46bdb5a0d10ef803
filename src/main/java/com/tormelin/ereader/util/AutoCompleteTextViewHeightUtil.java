/*
 * Caps an AutoCompleteTextView's drop-down height at a given number of rows by using reflection on
 * the platform's private popup internals. It first finds the mPopup field, then calls the popup's
 * buildDropDown to get its available height. Next it reads mDropDownList to measure the first row,
 * multiplies that by the row count and keeps the smaller value. Any failure yields -1 and leaves
 * the height unchanged.
 */
package com.tormelin.ereader.util;

import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoCompleteTextViewHeightUtil {

  /**
   * Example: first row 48px and numberOfItems 5 give 240. If buildDropDown reports 180, the result
   * is 180 and the drop-down is set to 180 + extraHeight. The return value excludes extraHeight.
   */
  public static int adjustDropDownHeight(AutoCompleteTextView autoCompleteTextView, int numberOfItems, int extraHeight) {
    try {
      ListPopupWindow listPopupWindow = getListPopupWindow(autoCompleteTextView);
      if (null == listPopupWindow) return -1;
      int popupHeight = invokeBuildDropDown(listPopupWindow);
      // A negative result, including the -2 reflection-failure value, is treated as unbounded so
      // the row-based height wins.
      popupHeight = popupHeight < 0 ? Integer.MAX_VALUE : popupHeight;
      ListView dropDownListView = getDropDownListView(listPopupWindow);
      if (null == dropDownListView) return -1;
      int expectMaxHeight = getFirstItemHeight(dropDownListView) * numberOfItems;
      expectMaxHeight = Math.min(popupHeight, expectMaxHeight);
      autoCompleteTextView.setDropDownHeight(expectMaxHeight + extraHeight);
      return expectMaxHeight;
    } catch (Exception e) {
      return -1;
    }
  }

  public static int getFirstItemHeight(ListView listView) {
    Adapter adapter = listView.getAdapter();
    if (null == adapter) return -1;
    View firstItem = adapter.getView(0, null, listView);
    // A spec of 0 means UNSPECIFIED with size 0 in both directions, so the row reports its natural
    // height; every row is assumed to be that tall.
    firstItem.measure(0, 0);
    return firstItem.getMeasuredHeight();
  }

  public static ListPopupWindow getListPopupWindow(AutoCompleteTextView autoCompleteTextView) {
    try {
      Field popUp = null;
      Class clazz = autoCompleteTextView.getClass();
      // getDeclaredField sees only one class's own fields, so the loop climbs superclasses; the
      // finally clause sets clazz to null once the field is found, ending the loop.
      while (clazz != null) {
        try {
          popUp = clazz.getDeclaredField("mPopup");
        } catch (NoSuchFieldException e) {    //继续找其父类
          //do nothing
        } finally {
          clazz = popUp == null ? clazz.getSuperclass() : null;
        }
      }
      if (popUp == null) return null;
      popUp.setAccessible(true);
      return (ListPopupWindow) popUp.get(autoCompleteTextView);
    } catch (Exception e) {
      return null;
    }
  }

  public static ListView getDropDownListView(ListPopupWindow listPopupWindow) {
    try {
      // Looked up only on the popup's exact runtime class, not its superclasses.
      Field listView = listPopupWindow.getClass()
          .getDeclaredField("mDropDownList");
      listView.setAccessible(true);
      return (ListView) listView.get(listPopupWindow);
    } catch (NoSuchFieldException | IllegalAccessException e) {
      return null;
    }
  }

  public static int invokeBuildDropDown(@NonNull ListPopupWindow listPopupWindow) {
    try {
      Method buildDropDown = listPopupWindow.getClass()
          .getDeclaredMethod("buildDropDown");
      buildDropDown.setAccessible(true);
      return (int) buildDropDown.invoke(listPopupWindow);
    } catch (NoSuchMethodException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
    // -2 marks a failed reflective call; the caller treats any negative value as no limit.
    return -2;
  }
}
