/*
 * Shows the weather for an origin airport and a destination airport in two matching panels.
 * prepareUrlVariables takes both airport codes from the intent as oriAirport and desAirport, and
 * onCreate calls the inherited executeWithProgressDialog. onTaskEnd fills the two panels from the
 * returned WeatherDto and loads each icon through the shared ImageLoader.
 */
package com.obdelia.aps.news.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.aps.R;
import com.obdelia.aps.comm.activity.ApiActivity;
import com.obdelia.aps.news.dto.WeatherDto;

import java.util.Map;

import roboguice.inject.InjectView;

public class WeatherActivity extends ApiActivity<WeatherDto> {

    @InjectView(R.id.news_from_weather_ico)
    private ImageView weatherIco;
    @InjectView(R.id.news_from_weather_date)
    private TextView weatherDate;
    @InjectView(R.id.news_from_airport_name)
    private TextView airportName;
    @InjectView(R.id.news_from_airport_temp)
    private TextView airportTemp;
    @InjectView(R.id.news_from_airport_weather)
    private TextView weather;

    @InjectView(R.id.news_to_weather_ico)
    private ImageView toWeatherIco;
    @InjectView(R.id.news_to_weather_date)
    private TextView toWeatherDate;
    @InjectView(R.id.news_to_airport_name)
    private TextView toAirportName;
    @InjectView(R.id.news_to_airport_temp)
    private TextView toAirportTemp;
    @InjectView(R.id.news_to_airport_weather)
    private TextView toWeather;

    public static final String ORIAIRPORT_EXTRA = "WeatherActivity.ORIAIRPORT_EXTRA";
    /**
     * The string value differs from the constant's name, so senders must pass this constant rather
     * than retyping the key.
     */
    public static final String DESTAIRPORT_EXTRA = "WeatherActivity.DESAIRPORT_EXTRA";


    public WeatherActivity() {
        super(WeatherDto.class);
    }

    ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_weathers);
        mBtnTopLeft.setVisibility(View.VISIBLE);
        mBtnTopRight.setVisibility(View.INVISIBLE);
        mTextTitle.setText(R.string.news_airport_weather);
        // Obtained before executeWithProgressDialog so the loader is ready when onTaskEnd displays
        // the icons.
        imageLoader = ImageLoader.getInstance();
        executeWithProgressDialog(R.string.comm_msg_waiting);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void prepareUrlVariables(Map<String, String> urlVariables) {
        String oriAirport = getIntent().getStringExtra(ORIAIRPORT_EXTRA);
        String desAirport = getIntent().getStringExtra(DESTAIRPORT_EXTRA);
        urlVariables.put("oriAirport", oriAirport);
        urlVariables.put("desAirport", desAirport);
    }

    @Override
    public void onTaskBegin() {

    }

    @Override
    public void onTaskEnd(WeatherDto result) {
        // A null result or one with an error text leaves every view unchanged; both panels show
        // the same nowDate.
        if (result != null && TextUtils.isEmpty(result.error)) {
            imageLoader.displayImage(result.oriIcon, weatherIco);
            weatherDate.setText(result.nowDate);
            airportName.setText(result.oriAirportName);
            // Temperatures are shown low to high, so a low of 12 and a high of 20 give "12℃ -
            // 20℃".
            airportTemp.setText(result.oriLowTemp + "℃" + " - " + result.oriHighTemp + "℃");
            weather.setText(result.oriWeather);

            imageLoader.displayImage(result.desIcon, toWeatherIco);
            toWeatherDate.setText(result.nowDate);
            toAirportName.setText(result.desAirportName);
            toAirportTemp.setText(result.desLowTemp + "℃" + " - " + result.desHighTemp + "℃");
            toWeather.setText(result.desWeather);
        }
    }
}
