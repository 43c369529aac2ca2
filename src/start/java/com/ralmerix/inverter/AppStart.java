/*
 * One JUnit method launches a child JVM running InverterStandIn and reads the port from its first
 * output line. It sets the base URL property before the activity is built, so RetrofitHelper picks
 * it up. It loads fake scan results, drains the main looper in timed rounds, then walks and draws
 * the view tree. The child process is destroyed in finally, whatever fails.
 */
package com.ralmerix.inverter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralmerix.inverter.ui.activity.WifiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: it runs the app in Robolectric, its host here (mvn -q test -Pstart). It starts the
 * inverter stand-in as its own process, points RetrofitHelper at it (system property inverter.baseUrl),
 * launches WifiActivity (the manifest's MyApplication runs first), prints the texts on screen and writes
 * target/screen-wifi.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // java.home and java.class.path make the child run on the same JVM with this run's
        // classpath, and its stderr goes to this console.
        Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "com.ralmerix.inverter.stub.InverterStandIn", "0")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // This blocks until the child prints a line. If the child exits first, readLine
            // returns null and trim throws.
            String port = new BufferedReader(new InputStreamReader(standIn.getInputStream())).readLine().trim();
            System.setProperty("inverter.baseUrl", "http://127.0.0.1:" + port + "/");

            // The host's Wi-Fi: two of the device's access points and one other network in range.
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> scan = new ArrayList<>();
            for (String ssid : new String[] {"SSE_INV_01", "HomeNet", "SSE_INV_02"}) {
                ScanResult result = new ScanResult();
                result.SSID = ssid;
                // Signal levels fall by 10 per entry: -40, -50 and -60, in the order listed.
                result.level = -40 - 10 * scan.size();
                scan.add(result);
            }
            shadowOf(wifi).setScanResults(scan);

            WifiActivity activity = Robolectric.buildActivity(WifiActivity.class).setup().get();
            // Five rounds of a 300 ms sleep followed by idling, about 1.5 s in all, let replies
            // from background threads be posted and then run on the main looper.
            for (int i = 0; i < 5; i++) {
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
            }

            View decor = activity.getWindow().getDecorView();
            printTexts(decor);
            // setup has already laid out the decor view, so its size covers the whole screen, and
            // NATIVE graphics mode makes draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream png = new FileOutputStream("target/screen-wifi.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            }
            System.out.println("Wrote target/screen-wifi.png");
        } finally {
            standIn.destroy();
        }
    }

    /**
     * Prints non-empty TextView texts in tree order. A view that is not shown ends the walk for
     * its whole subtree.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
