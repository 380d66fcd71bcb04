/*
 * Wires PlantInfoActivity to its layout: it looks up the search box, the clear button, the plant
 * label and the back icon, stores them in the activity's fields, and forwards editor actions, text
 * changes and clicks to the activity's methods. Each view that gets a listener is also kept here,
 * so unbind can detach exactly those listeners and null the activity's fields. Bind once on the UI
 * thread after the layout is set, and call unbind only once.
 */
package com.example.bottomnavigation.function.plantinfo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.example.bottomnavigation.R;

public class PlantInfoActivity_ViewBinding implements Unbinder {
  private PlantInfoActivity target;

  private View boundSearchEdit;

  private TextWatcher boundSearchEditWatcher;

  private View boundSearchClear;

  private View boundTitleLeftIv;

  @UiThread
  public PlantInfoActivity_ViewBinding(PlantInfoActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlantInfoActivity_ViewBinding(final PlantInfoActivity target, View source) {
    this.target = target;

    View view;
    // The quoted text names the field and methods that need this id, and it appears in the error
    // if the view is missing.
    view = Utils.findRequiredView(source, R.id.title_search_edit, "field 'searchEdit', method 'onEditorAction', and method 'onTextChanged'");
    target.searchEdit = Utils.castView(view, R.id.title_search_edit, "field 'searchEdit'", EditText.class);
    boundSearchEdit = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is forwarded; the activity's boolean tells the TextView whether the
        // action was consumed.
        return target.onEditorAction(p1);
      }
    });
    // Kept in a field because removeTextChangedListener needs this same watcher instance.
    boundSearchEditWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(boundSearchEditWatcher);
    view = Utils.findRequiredView(source, R.id.title_search_clear, "field 'searchClear' and method 'clearSearch'");
    target.searchClear = view;
    boundSearchClear = view;
    // The debouncing listener drops taps that arrive in quick succession, so a burst of taps calls
    // clearSearch once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clearSearch();
      }
    });
    target.plant = Utils.findRequiredViewAsType(source, R.id.plant_text, "field 'plant'", TextView.class);
    view = Utils.findRequiredView(source, R.id.title_left_iv, "field 'titleLeftIv' and method 'back'");
    target.titleLeftIv = Utils.castView(view, R.id.title_left_iv, "field 'titleLeftIv'", ImageView.class);
    boundTitleLeftIv = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlantInfoActivity target = this.target;
    // A second unbind fails here, because the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEdit = null;
    target.searchClear = null;
    target.plant = null;
    target.titleLeftIv = null;

    ((TextView) boundSearchEdit).setOnEditorActionListener(null);
    ((TextView) boundSearchEdit).removeTextChangedListener(boundSearchEditWatcher);
    boundSearchEditWatcher = null;
    boundSearchEdit = null;
    boundSearchClear.setOnClickListener(null);
    boundSearchClear = null;
    boundTitleLeftIv.setOnClickListener(null);
    boundTitleLeftIv = null;
  }
}
