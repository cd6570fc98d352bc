/*
 * Binds the fragment_small_functions_layout resource: sixteen MenuView fields, btn1 to btn16,
 * under a LinearLayout root. The inflate overloads build the tree and hand it to bind, which finds
 * each MenuView by id, throws on the first missing one, and otherwise passes all sixteen to the
 * private constructor. Field declarations, constructor parameters and lookups all run in text
 * order, btn1, btn10 to btn16, then btn2 to btn9, so a view added to the layout needs a matching
 * field, parameter and lookup in that same position.
 */
package com.ve.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ve.demo.R;
import com.ve.demo.ui.MenuView;

public final class FragmentSmallFunctionsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MenuView btn1;

  @NonNull
  public final MenuView btn10;

  @NonNull
  public final MenuView btn11;

  @NonNull
  public final MenuView btn12;

  @NonNull
  public final MenuView btn13;

  @NonNull
  public final MenuView btn14;

  @NonNull
  public final MenuView btn15;

  @NonNull
  public final MenuView btn16;

  @NonNull
  public final MenuView btn2;

  @NonNull
  public final MenuView btn3;

  @NonNull
  public final MenuView btn4;

  @NonNull
  public final MenuView btn5;

  @NonNull
  public final MenuView btn6;

  @NonNull
  public final MenuView btn7;

  @NonNull
  public final MenuView btn8;

  @NonNull
  public final MenuView btn9;

  /**
   * All sixteen parameters share the MenuView type, so the compiler cannot catch two swapped
   * arguments in the call from bind; position in this list, not name, decides which field receives
   * which view.
   */
  private FragmentSmallFunctionsLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull MenuView btn1, @NonNull MenuView btn10, @NonNull MenuView btn11,
      @NonNull MenuView btn12, @NonNull MenuView btn13, @NonNull MenuView btn14,
      @NonNull MenuView btn15, @NonNull MenuView btn16, @NonNull MenuView btn2,
      @NonNull MenuView btn3, @NonNull MenuView btn4, @NonNull MenuView btn5,
      @NonNull MenuView btn6, @NonNull MenuView btn7, @NonNull MenuView btn8,
      @NonNull MenuView btn9) {
    this.rootView = rootView;
    this.btn1 = btn1;
    this.btn10 = btn10;
    this.btn11 = btn11;
    this.btn12 = btn12;
    this.btn13 = btn13;
    this.btn14 = btn14;
    this.btn15 = btn15;
    this.btn16 = btn16;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSmallFunctionsLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSmallFunctionsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so the layout root itself is returned; attaching is done by
    // hand below and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_small_functions_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSmallFunctionsLayoutBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // Lookups follow text order, not numeric order: btn10 is checked second and btn2 ninth, so
      // if both are missing the exception names btn10.
      id = R.id.btn1;
      // findViewById searches the root and its descendants; its generic result is cast to
      // MenuView, so a view with this id but another type throws ClassCastException instead of
      // being reported as missing.
      MenuView btn1 = rootView.findViewById(id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn10;
      MenuView btn10 = rootView.findViewById(id);
      if (btn10 == null) {
        break missingId;
      }

      id = R.id.btn11;
      MenuView btn11 = rootView.findViewById(id);
      if (btn11 == null) {
        break missingId;
      }

      id = R.id.btn12;
      MenuView btn12 = rootView.findViewById(id);
      if (btn12 == null) {
        break missingId;
      }

      id = R.id.btn13;
      MenuView btn13 = rootView.findViewById(id);
      if (btn13 == null) {
        break missingId;
      }

      id = R.id.btn14;
      MenuView btn14 = rootView.findViewById(id);
      if (btn14 == null) {
        break missingId;
      }

      id = R.id.btn15;
      MenuView btn15 = rootView.findViewById(id);
      if (btn15 == null) {
        break missingId;
      }

      id = R.id.btn16;
      MenuView btn16 = rootView.findViewById(id);
      if (btn16 == null) {
        break missingId;
      }

      id = R.id.btn2;
      MenuView btn2 = rootView.findViewById(id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn3;
      MenuView btn3 = rootView.findViewById(id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn4;
      MenuView btn4 = rootView.findViewById(id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn5;
      MenuView btn5 = rootView.findViewById(id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn6;
      MenuView btn6 = rootView.findViewById(id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn7;
      MenuView btn7 = rootView.findViewById(id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn8;
      MenuView btn8 = rootView.findViewById(id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn9;
      MenuView btn9 = rootView.findViewById(id);
      if (btn9 == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; the cast requires the root to be a
      // LinearLayout.
      return new FragmentSmallFunctionsLayoutBinding((LinearLayout) rootView, btn1, btn10, btn11,
          btn12, btn13, btn14, btn15, btn16, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9);
    }
    // id still holds the failed lookup, so the message carries that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
