/*
 * Tests BallFinder against synthetic frames instead of a camera. frame draws a dark image with a
 * filled gold square and, optionally, two white balls, and count measures exact-colour pixels in a
 * region. setUp loads OpenCV and starts a background thread that keeps releasing HighGui.latch so
 * window waits end. One test checks that detectBalls marks both balls in magenta and leaves the
 * gold square alone; the other feeds image paths through the camera.0 property and reads main's
 * console output.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.locks.LockSupport;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.highgui.HighGui;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

// main never returns, so its test runs last, when detectBalls is done with HighGui's windows
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BallFinderTest {

    static final Scalar GOLD = new Scalar(0, 200, 255);

    @BeforeClass
    public static void setUp() {
        nu.pattern.OpenCV.loadLocally();
        // Presses a key for every HighGui.waitKey()
        Thread keys = new Thread(() -> {
            while (true) {
                if (HighGui.latch != null) {
                    HighGui.latch.countDown();
                }
                // 20,000,000 ns, so the latch is counted down every 20 ms.
                LockSupport.parkNanos(20000000);
            }
        });
        keys.setDaemon(true);
        keys.start();
    }

    // A dark frame with a saturated gold square and, if asked, two white balls
    static Mat frame(boolean balls) {
        Mat frame = new Mat(240, 320, CvType.CV_8UC3, new Scalar(20, 20, 20));
        // Thickness -1 fills the square, and both corners are inclusive, so it covers 41 by 41
        // pixels.
        Imgproc.rectangle(frame, new Point(140, 100), new Point(180, 140), GOLD, -1);
        if (balls) {
            Imgproc.circle(frame, new Point(70, 120), 20, new Scalar(255, 255, 255), -1);
            Imgproc.circle(frame, new Point(250, 120), 20, new Scalar(255, 255, 255), -1);
        }
        return frame;
    }

    static int count(Mat frame, Scalar colour, Rect area) {
        Mat mask = new Mat();
        // Equal lower and upper bounds mean only pixels of exactly this colour are counted.
        Core.inRange(frame.submat(area), colour, colour, mask);
        return Core.countNonZero(mask);
    }

    @Test
    public void detectBallsOutlinesBallsOnly() {
        Mat frame = frame(true);
        BallFinder.detectBalls(frame);
        Scalar magenta = new Scalar(255, 0, 255);
        // The ball at (70,120) with radius 20 spans x 50..90 and y 100..140, inside this 60-pixel
        // box.
        assertTrue(count(frame, magenta, new Rect(40, 90, 60, 60)) > 0);
        assertTrue(count(frame, magenta, new Rect(220, 90, 60, 60)) > 0);
        // All 1681 gold pixels must survive, so nothing was drawn over the square.
        assertEquals(41 * 41, count(frame, GOLD, new Rect(140, 100, 41, 41)));
    }

    @Test(timeout = 20000)
    public void mainPrintsCountAndRowsForEachFrame() throws Exception {
        File balls = File.createTempFile("balls", ".png");
        File empty = File.createTempFile("empty", ".png");
        Imgcodecs.imwrite(balls.getPath(), frame(true));
        Imgcodecs.imwrite(empty.getPath(), frame(false));
        // Comma-separated paths for the capture to read in turn; the middle one names no real
        // file.
        System.setProperty("camera.0", balls + ",missing.png," + empty);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(out, true));
        // main runs on a daemon thread because it never returns, and the JVM can still exit after
        // the test.
        Thread program = new Thread(() -> BallFinder.main(null));
        program.setDaemon(true);
        program.start();
        // Waits for the eight characters the assertion compares.
        while (out.size() < 8) {
            Thread.sleep(50);
        }
        System.setOut(console);
        assertEquals("2\n1\n0\n0\n", out.toString().substring(0, 8));
    }
}
