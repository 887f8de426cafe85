/*
 * Looks up the current weather for a typed city name and shows it on screen. A tap on the Go
 * button, or the keyboard's Go or Done action, reads the text field and, if it is not empty,
 * queues a GET request on the shared Volley queue. The JSON response is parsed into a Weather
 * object and pushed into the views, which start hidden and become visible only after a successful
 * parse. Clearing the text field hides the details again and resets the top background.
 * ButterKnife fills the view fields in onCreate, so every other method relies on that bind having
 * run first.
 */
package com.jaldatro.pavanbangalala.weatherbycity;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own text watcher and editor-action listener for the city field. Only
 * afterTextChanged and onEditorAction do any work.
 */
public class MainActivity extends AppCompatActivity implements TextWatcher, TextView.OnEditorActionListener {

    @BindView(R.id.etCityName)
    EditText etCityName;

    @BindView(R.id.btnGo)
    Button btnGo;

    @BindView(R.id.tvMain)
    TextView tvMain;
    @BindView(R.id.tv_desc_val)
    TextView tvDescription;
    @BindView(R.id.tv_humidity_val)
    TextView tvHumidity;
    @BindView(R.id.tv_temp_val)
    TextView tvTemperature;
    @BindView(R.id.imvStatus)
    ImageView imvStatus;

    @BindView(R.id.top_container)
    ConstraintLayout topContainer;
    @BindView(R.id.main_container)
    LinearLayout lMainContainer;
    @BindView(R.id.description_container)
    LinearLayout lDescContainer;
    @BindView(R.id.temp_container)
    LinearLayout lTempContainer;
    @BindView(R.id.humidity_container)
    LinearLayout lHumidityContainer;

    /**
     * Ends in "q=", so the encoded city name is appended directly after it.
     */
    private final String URL = "http://api.openweathermap.org/data/2.5/weather?q=";
    private final String IMAGE_URL = "http://openweathermap.org/img/w/";
    /**
     * Subtracted from the returned temperature before display, so a value of 300 is shown as
     * 26.85.
     */
    private final double TEMP_KELVIN = 273.15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before showHideAllDetails, which reads the bound view fields.
        ButterKnife.bind(this);

        // Details stay hidden until the first successful response arrives.
        showHideAllDetails(false);

        etCityName.addTextChangedListener(this);
        etCityName.setOnEditorActionListener(this);
    }

    @OnClick(R.id.btnGo)
    public void onClickGo() {
        String strCityName = etCityName.getText().toString();
        // Empty text sends no request. Whitespace-only text is not empty, so it is still sent.
        if (!TextUtils.isEmpty(strCityName)) {
            getWeatherDetailsForCity(strCityName);
        }
    }

    private void getWeatherDetailsForCity(String cityName) {
        // Uri.encode escapes the city name, so "New York" is sent as "New%20York".
        String query = URL + Uri.encode(cityName) + "&appid=" + "YOUR_API_KEY";
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                query,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // getString on the "weather" array returns its JSON text, which is
                            // parsed back into an array below.
                            String info = response.getString("weather");
                            String details = response.getString("main");

                            JSONArray jsonArray = new JSONArray(info);
                            // Only the first weather entry is used. An empty array throws
                            // JSONException here, which is caught below.
                            JSONObject weatherObject = jsonArray.getJSONObject(0);
                            JSONObject detailsObject = new JSONObject(details);
                            Weather weather = new Weather();
                            weather.setMain(weatherObject.getString("main"));
                            weather.setDescription(weatherObject.getString("description"));
                            weather.setId(weatherObject.getInt("id"));
                            weather.setTemperature(detailsObject.getString("temp"));
                            weather.setHumidity(detailsObject.getString("humidity"));

                            String iconUrl = IMAGE_URL + weatherObject.getString("icon") + ".png";

                            weather.setIcon(iconUrl);
                            updateWeatherDetails(weather);
                        } catch (JSONException e) {
                            // A missing key or a wrong type only logs the stack trace. Whatever
                            // was shown before stays on screen.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors only raise a toast. Previously shown results
                        // stay on screen. An HTTP error such as 404 carries no message, so the
                        // toast names the error itself.
                        Toast.makeText(MainActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // Volley delivers both listeners on the main thread, so they can update views directly.
        VolleySingleton.getInstance(this).getRequestQueue().add(jsonObjectRequest);
    }

    private void updateWeatherDetails(Weather weather) {
        showHideAllDetails(true);

        // The one-argument getDrawable is used up to LOLLIPOP. Later versions use the overload
        // that takes a theme, here null.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            topContainer.setBackground(getResources().getDrawable(getBackgroundImage(weather.getId())));
        } else {
            topContainer.setBackground(getResources().getDrawable(getBackgroundImage(weather.getId()), null));
        }

        tvMain.setText(weather.getMain());
        tvDescription.setText(weather.getDescription());
        // String.format follows the default locale, so 26.85 may appear as "26,85".
        tvTemperature.setText(String.format("%.2f", (Double.parseDouble(weather.getTemperature()) - TEMP_KELVIN)));
        // Humidity is shown as the raw string from the response, with no unit added.
        tvHumidity.setText(weather.getHumidity());
        // If the icon fails to load, the launcher icon is shown instead. fit() scales the image to
        // the view's bounds.
        Picasso.with(this).load(weather.getIcon()).error(R.mipmap.ic_launcher).fit().into(imvStatus);
    }

    /**
     * Maps a weather id to a background drawable. For example, 521 gives rain and 802 gives
     * few_clouds, while any unlisted id, such as 500, falls through to clear_sky.
     */
    private int getBackgroundImage(int id) {
        int backgroundDrawable = R.drawable.clear_sky;
        switch (id) {

            case 501:   // Rain
            case 521:
                backgroundDrawable = R.drawable.rain;
                break;

            case 701:
            case 721:
                backgroundDrawable = R.drawable.mist;
                break;
            case 800:
                backgroundDrawable = R.drawable.clear_sky;
                break;
            case 801:
            case 802: // Clouds
            case 803:
                backgroundDrawable = R.drawable.few_clouds;
                break;
            case 804:
                backgroundDrawable = R.drawable.cloudy;
                break;
            default:
                backgroundDrawable = R.drawable.clear_sky;
                break;
        }

        return backgroundDrawable;
    }

    /**
     * Shows or hides the result views together. lMainContainer is never toggled here.
     */
    private void showHideAllDetails(boolean show) {
        if (show) {
            tvMain.setVisibility(View.VISIBLE);
            imvStatus.setVisibility(View.VISIBLE);
            imvStatus.setVisibility(View.VISIBLE);
            lTempContainer.setVisibility(View.VISIBLE);
            lDescContainer.setVisibility(View.VISIBLE);
            lHumidityContainer.setVisibility(View.VISIBLE);
        } else {
            // When hidden, tvMain and the icon keep their layout space, while the three detail
            // rows are removed from the layout entirely.
            tvMain.setVisibility(View.INVISIBLE);
            imvStatus.setVisibility(View.INVISIBLE);
            lTempContainer.setVisibility(View.GONE);
            lDescContainer.setVisibility(View.GONE);
            lHumidityContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Empty implementations required by TextWatcher.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String strCurrentText = editable.toString();

        // Reacts only when the field becomes empty. Editing to other text leaves the current
        // results visible until a new search.
        if (TextUtils.isEmpty(strCurrentText)) {
            showHideAllDetails(false);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                topContainer.setBackground(getResources().getDrawable(getBackgroundImage(R.drawable.clear_sky)));
            } else {
                topContainer.setBackground(getResources().getDrawable(getBackgroundImage(R.drawable.clear_sky), null));
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Other editor actions are ignored and fall through to return false.
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE) {

            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the soft keyboard before starting the request.
            imm.hideSoftInputFromWindow(etCityName.getWindowToken(), 0);

            String strCityName = etCityName.getText().toString();

            if (!TextUtils.isEmpty(strCityName)) {
                getWeatherDetailsForCity(strCityName);
            }
            // Consumes Go and Done even when the field is empty, so the default action does not
            // run.
            return true;
        }
        return false;
    }
}
