/*
 * Stand-in for pl.droidsonroids.gif.AnimationListener (android-gif-drawable), whose native GIF
 * decoder cannot load under Robolectric. Only the member the app calls.
 */
package pl.droidsonroids.gif;

public interface AnimationListener {
    /**
     * Called each time the animation finishes a loop.
     * @param loopNumber 0-based number of the loop just finished
     */
    void onAnimationCompleted(int loopNumber);
}
