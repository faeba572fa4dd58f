/*
 * Reads frames from camera 0 without end and looks for round, bright, nearly colourless blobs in
 * each one. Each frame is resampled, median-blurred, converted to HSV and thresholded, then Hough
 * circle detection runs on the mask and the circles found are drawn on the original frame.
 */
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.highgui.HighGui;
import org.opencv.imgproc.Imgproc;
import org.opencv.videoio.VideoCapture;

public class BallFinder {

    public static void main(String[] args) {

        String[] img = {"FTC 2016.jpg", "minerals.jpg", "minerals1.jpg", "minerals2.jpg", "minerals3.jpg"};

        nu.pattern.OpenCV.loadLocally();//Load correct library for this system and its bitness


        while (true) {
            // The camera is opened and released on every pass, and a failed read just skips that
            // frame.
            VideoCapture cap = new VideoCapture(0);
            Mat RGBsource = new Mat();
            if (cap.read(RGBsource)) {
                detectBalls(RGBsource);
            }
            cap.release();
        }
    }

    public static void detectBalls(Mat source){

        Mat resizeimage = new Mat();
        // This sets the height to 300 and keeps the aspect ratio, so a 640x480 frame becomes
        // 400x300.
        Size sz = new Size(source.cols()*(300/(float)source.rows()),300);

        Imgproc.resize(source,resizeimage,sz );

        Mat destinationMat = new Mat();
        Size sz2 = new Size(source.cols(),source.rows());
        // Scaling back to the source size keeps circle coordinates valid for drawing on source.
        Imgproc.resize(resizeimage,destinationMat,sz2 );


        Mat blurredMat = new Mat();

        Imgproc.medianBlur(destinationMat, blurredMat,9);

        Mat hsvMat = new Mat();

        Imgproc.cvtColor(blurredMat, hsvMat,
                Imgproc.COLOR_BGR2HSV);

        Mat rangeMat =  new Mat();
        // The mask keeps pixels with value of at least 170 and saturation of at most 50, whatever
        // their hue.
        Core.inRange(hsvMat, new Scalar(0,0,170), new Scalar(255,50,255),
                rangeMat);

        HighGui.imshow("detected circles", rangeMat);
        // With no argument, this blocks until a key is pressed.
        HighGui.waitKey();

        Mat circles = new Mat();
        // For a frame 640 pixels wide, centres must be at least 20 pixels apart, and radii range
        // from 2 to 70.
        Imgproc.HoughCircles(rangeMat,circles, Imgproc.CV_HOUGH_GRADIENT, 1.0 , rangeMat.cols() / 32.0, 30, 12.0, 2,70);

        System.out.println(circles.cols());
        System.out.println(circles.rows());

        //Draw a circle around detected balls
        for( int x = 0; x < circles.cols(); x++ )
        {
            // Each column holds x, y and radius.
            double[] c = circles.get(0, x);
            Point center = new Point(Math.round(c[0]), Math.round(c[1]));


            // circle center
            Imgproc.circle( source, center, 1, new Scalar(0,100,100), 3, 8, 0 );
            // circle outline
            int radius = (int) Math.round(c[2]);
            Imgproc.circle( source, center, radius, new Scalar(255,0,255), 3, 8, 0 );
        }
        HighGui.imshow("detected circles", source);
        HighGui.waitKey();

    }
}
