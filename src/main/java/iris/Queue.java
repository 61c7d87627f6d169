/*
 * Starts and stops a queue in the native Iris library through two static calls.
 */
package iris;

public class Queue {
    public static native void _start();

    public static native void _stop();

    static {
        System.loadLibrary("Iris");
    }

}
