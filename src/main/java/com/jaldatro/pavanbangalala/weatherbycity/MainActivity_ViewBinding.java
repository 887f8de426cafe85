/*
 * Wires MainActivity's annotated view fields and its Go click handler, and undoes that wiring. The
 * constructor finds each view by id under the given root and writes it into the activity's fields.
 * unbind nulls those fields and detaches the click listener, and it may succeed only once per
 * binding object.
 */
package com.jaldatro.pavanbangalala.weatherbycity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View btnGoView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the root for all view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing under the root or the view has another
    // type.
    target.etCityName = Utils.findRequiredViewAsType(source, R.id.etCityName, "field 'etCityName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnGo, "field 'btnGo' and method 'onClickGo'");
    target.btnGo = Utils.castView(view, R.id.btnGo, "field 'btnGo'", Button.class);
    // Kept so that unbind can remove the click listener later.
    btnGoView = view;
    // The debouncing listener drops rapid repeat taps, so quick double taps do not fire onClickGo
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGo();
      }
    });
    target.tvMain = Utils.findRequiredViewAsType(source, R.id.tvMain, "field 'tvMain'", TextView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tv_desc_val, "field 'tvDescription'", TextView.class);
    target.tvTemperature = Utils.findRequiredViewAsType(source, R.id.tv_temp_val, "field 'tvTemperature'", TextView.class);
    target.tvHumidity = Utils.findRequiredViewAsType(source, R.id.tv_humidity_val, "field 'tvHumidity'", TextView.class);
    target.imvStatus = Utils.findRequiredViewAsType(source, R.id.imvStatus, "field 'imvStatus'", ImageView.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.top_container, "field 'topContainer'", ConstraintLayout.class);
    target.lMainContainer = Utils.findRequiredViewAsType(source, R.id.main_container, "field 'lMainContainer'", LinearLayout.class);
    target.lDescContainer = Utils.findRequiredViewAsType(source, R.id.description_container, "field 'lDescContainer'", LinearLayout.class);
    target.lTempContainer = Utils.findRequiredViewAsType(source, R.id.temp_container, "field 'lTempContainer'", LinearLayout.class);
    target.lHumidityContainer = Utils.findRequiredViewAsType(source, R.id.humidity_container, "field 'lHumidityContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second call to unbind fails here because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etCityName = null;
    target.btnGo = null;
    target.tvMain = null;
    target.tvDescription = null;
    target.tvTemperature = null;
    target.tvHumidity = null;
    target.imvStatus = null;
    target.topContainer = null;
    target.lMainContainer = null;
    target.lDescContainer = null;
    target.lTempContainer = null;
    target.lHumidityContainer = null;

    // Removes the listener so the button no longer holds a reference to the activity.
    btnGoView.setOnClickListener(null);
    btnGoView = null;
  }
}
