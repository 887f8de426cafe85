package com.jaldatro.pavanbangalala.weatherbycity;

/**
 * The values of one weather answer. Temperature (Kelvin) and humidity are kept as the server sends
 * them; icon is the icon's full URL.
 */
public class Weather {

    private String main;
    private String description;
    private int id;
    private String temperature;
    private String humidity;
    private String icon;

    public String getMain() {
        return main;
    }

    public void setMain(String main) {
        this.main = main;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
