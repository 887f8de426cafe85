/*
 * Drives MainActivity under Robolectric through its city lookup, with an in-process HTTP server
 * answering each request with whatever JSON the current test put in answer. setUp starts the
 * server, routes the JVM's HTTP traffic to it, builds the activity and records every event of the
 * shared Volley queue. A test then calls lookUp, which types a city, taps Go and idles the main
 * looper through waitFor until one more request has finished. Only then does it check views,
 * background, icon and toasts.
 */
package com.jaldatro.pavanbangalala.weatherbycity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs MainActivity against a weather server on 127.0.0.1, the JVM's HTTP proxy: 404 for a null answer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The first slot is the weather id, which picks the background; the second is the icon code,
     * which ends up in the icon URL. A temp of 293.15 K is shown as 20.00, since 293.15 - 273.15 =
     * 20.00.
     */
    private static final String ANSWER = "{\"weather\":[{\"id\":%d,\"main\":\"Clouds\","
            + "\"description\":\"overcast clouds\",\"icon\":\"%s\"}],\"main\":{\"temp\":293.15,\"humidity\":81}}";

    /**
     * The server thread and Volley's threads write these while the test thread reads them, hence
     * copy-on-write lists and a volatile answer.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private volatile String answer;
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws IOException {
        // Fixes the default locale so formatted numbers keep a decimal point, matching the
        // asserted "20.00" on any machine.
        Locale.setDefault(Locale.US);
        // Port 0 lets the system pick a free port, which is read back for the proxy setting below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String url = exchange.getRequestURI().toString();
            requests.add(url);
            // Only weather URLs receive answer, and a null answer falls through to a 404 with a
            // JSON body. Only an icon URL ending in /10d.png gets real PNG bytes, taken from the
            // launcher icon.
            String weather = url.contains("/weather?") ? answer : null;
            boolean found = weather != null || url.endsWith("/10d.png");
            byte[] body = url.endsWith("/10d.png") ? Files.readAllBytes(Paths.get("src/main/res/mipmap-mdpi/ic_launcher.png"))
                    : (found ? weather : "{\"cod\":\"404\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // HttpURLConnection honours these properties, so the app's absolute URLs arrive here. They
        // must be set before the activity is built and can send anything.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The listener goes on after setup, so events holds only what the tests themselves
        // trigger.
        VolleySingleton.getInstance(activity).getRequestQueue().addRequestEventListener((request, event) -> events.add(event));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Idles the main looper, moving its clock, until done holds. */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each round moves the looper clock 250 ms and then sleeps 10 ms of real time so network
        // threads can run. After 300 rounds, about 75 s of looper time and 3 s of sleep, the test
        // fails.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** Types city, taps Go and waits until Volley has delivered json as the server's answer. */
    private void lookUp(String city, String json) throws InterruptedException {
        answer = json;
        // Counts earlier finishes first, because a test can call lookUp several times and all
        // events stay in the list.
        int finished = finished();
        activity.etCityName.setText(city);
        activity.btnGo.performClick();
        waitFor(() -> finished() > finished);
    }

    private int finished() {
        return Collections.frequency(events, RequestQueue.RequestEvent.REQUEST_FINISHED);
    }

    private int background() {
        // Gives the resource id the container's background drawable was created from, so it can be
        // compared with R.drawable values.
        return shadowOf(activity.topContainer.getBackground()).getCreatedFromResId();
    }

    /**
     * visible applies to the main text and status icon, and gone to the three detail containers,
     * matching the two states the screen takes.
     */
    private void assertResultsShown(int visible, int gone) {
        assertEquals(visible, activity.tvMain.getVisibility());
        assertEquals(visible, activity.imvStatus.getVisibility());
        assertEquals(gone, activity.lDescContainer.getVisibility());
        assertEquals(gone, activity.lTempContainer.getVisibility());
        assertEquals(gone, activity.lHumidityContainer.getVisibility());
    }

    @Test
    public void startShowsActionBarFieldAndGoWithResultsHidden() {
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Go", activity.btnGo.getText().toString());
        assertTrue(activity.etCityName.isShown());
        assertEquals(View.VISIBLE, activity.lMainContainer.getVisibility());
        assertResultsShown(View.INVISIBLE, View.GONE);
    }

    @Test
    public void goShowsTheWeatherOfTheTypedCity() throws InterruptedException {
        lookUp("New York", String.format(ANSWER, 804, "10d"));

        // The space in the city reaches the server encoded as %20.
        assertTrue(requests.contains("http://api.openweathermap.org/data/2.5/weather?q=New%20York&appid=YOUR_API_KEY"));
        assertResultsShown(View.VISIBLE, View.VISIBLE);
        assertEquals("Clouds", activity.tvMain.getText().toString());
        assertEquals("overcast clouds", activity.tvDescription.getText().toString());
        assertEquals("20.00", activity.tvTemperature.getText().toString());
        assertEquals("81", activity.tvHumidity.getText().toString());
        assertEquals(R.drawable.cloudy, background());
        // The icon loads separately after the text is shown, so it needs its own wait.
        waitFor(() -> activity.imvStatus.getDrawable() != null);
        assertTrue(requests.contains("http://openweathermap.org/img/w/10d.png"));
        assertNotEquals(R.mipmap.ic_launcher, shadowOf(activity.imvStatus.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void goWithAnEmptyFieldSendsNothing() throws InterruptedException {
        activity.btnGo.performClick();
        // A single idle step lets any posted work run before checking that nothing reached the
        // queue.
        waitFor(() -> true);
        assertTrue(events.isEmpty());
    }

    @Test
    public void backgroundAndIconFollowTheAnswer() throws InterruptedException {
        // Each pair is a weather id and the background expected for it. One lookUp per pair is
        // done in this order, so each answer replaces the last.
        int[][] backgrounds = {{501, R.drawable.rain}, {200, R.drawable.clear_sky}, {721, R.drawable.mist},
                {800, R.drawable.clear_sky}, {802, R.drawable.few_clouds}};
        for (int[] background : backgrounds) {
            lookUp("Bergen", String.format(ANSWER, background[0], "50n"));
            assertEquals(background[1], background());
        }
        // 50n is not served: the launcher icon stands in. Picasso lives for the whole run and a
        // load that another test left running can hold its URL, so no other test asks for 50n.
        waitFor(() -> activity.imvStatus.getDrawable() != null);
        assertEquals(R.mipmap.ic_launcher, shadowOf(activity.imvStatus.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void keyboardGoOrDoneHidesTheKeyboardAndLooksUp() throws InterruptedException {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        TextView.OnEditorActionListener keyboard = shadowOf(activity.etCityName).getOnEditorActionListener();
        imm.showSoftInput(activity.etCityName, 0);
        // With an empty field, GO is consumed and the keyboard is hidden, yet no request is
        // queued.
        assertTrue(keyboard.onEditorAction(activity.etCityName, EditorInfo.IME_ACTION_GO, null));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(events.isEmpty());

        answer = String.format(ANSWER, 804, "01n");
        activity.etCityName.setText("Paris");
        // SEARCH is not handled, so it returns false and sends nothing. DONE then looks up Paris,
        // and finished reaching 1 shows exactly one request.
        assertFalse(keyboard.onEditorAction(activity.etCityName, EditorInfo.IME_ACTION_SEARCH, null));
        assertTrue(events.isEmpty());
        assertTrue(keyboard.onEditorAction(activity.etCityName, EditorInfo.IME_ACTION_DONE, null));
        waitFor(() -> finished() == 1);
        assertEquals("Clouds", activity.tvMain.getText().toString());
    }

    @Test
    public void clearingTheFieldHidesTheResults() throws InterruptedException {
        lookUp("Bergen", String.format(ANSWER, 501, "01n"));
        // Clearing the text resets the screen without a request and puts back the clear_sky
        // background.
        activity.etCityName.setText("");
        assertResultsShown(View.INVISIBLE, View.GONE);
        assertEquals(R.drawable.clear_sky, background());
    }

    @Test
    public void failedOrMalformedAnswersKeepTheShownResults() throws InterruptedException {
        lookUp("Bergen", String.format(ANSWER, 804, "01n"));

        // A null answer makes the server reply 404, which surfaces as a ClientError toast. The
        // three JSON bodies below each lack a needed part, and none may change what Bergen's first
        // answer put on screen.
        lookUp("Atlantis", null);
        assertEquals("com.android.volley.ClientError", ShadowToast.getTextOfLatestToast());
        for (String json : new String[] {"{\"main\":{}}", "{\"weather\":[{}]}", "{\"weather\":[],\"main\":{}}"}) {
            lookUp("Bergen", json);
        }
        assertResultsShown(View.VISIBLE, View.VISIBLE);
        assertEquals("Clouds", activity.tvMain.getText().toString());
        assertEquals("20.00", activity.tvTemperature.getText().toString());
        assertEquals(R.drawable.cloudy, background());
    }

    @Test
    public void unbindClearsTheFieldsOnce() {
        Button go = activity.btnGo;
        // Binding again yields a fresh Unbinder. Its first unbind nulls the bound fields and
        // removes Go's click listener; a second unbind throws.
        Unbinder unbinder = ButterKnife.bind(activity);
        unbinder.unbind();

        assertNull(activity.etCityName);
        assertNull(activity.btnGo);
        assertNull(activity.lHumidityContainer);
        assertFalse(go.hasOnClickListeners());
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }
}
