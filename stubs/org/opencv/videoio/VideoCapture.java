// Stands in for a camera: each read hands out the next image file named in the system property camera.<index>.
package org.opencv.videoio;

import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;

public class VideoCapture {

    // main makes a new VideoCapture for every frame, so the place in the list is kept across them
    private static int next = 0;

    private final String[] files;

    public VideoCapture(int index) {
        files = System.getProperty("camera." + index, "").split(",");
    }

    public boolean read(Mat image) {
        Imgcodecs.imread(files[next++ % files.length]).copyTo(image);
        return !image.empty();
    }

    public void release() {
    }
}
