/*
 * The start command's host (see README): runs the app under Robolectric as a phone would. It switches on
 * the stand-ins, launches the manifest's LAUNCHER activity under SmartBraApp, runs the main looper through
 * the splash, prints each screen it reaches (activity class and visible texts) and writes a screenshot of
 * the last one to target/start-screen.png.
 */
package stub.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stub.backend.BackendServer;
import stub.bra.StandInBra;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        BackendServer.start();
        StandInBra.switchOn();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity screen = Phone.start(launcher);
        for (Activity next = screen; next != null; next = Phone.next()) {
            screen = next;
            Phone.run(3000);
            System.out.println(screen.getClass().getName() + ": " + Phone.texts(screen));
        }
        File png = new File("target/start-screen.png");
        Phone.screenshot(screen, png);
        System.out.println("Screenshot: " + png.getPath());
    }
}
