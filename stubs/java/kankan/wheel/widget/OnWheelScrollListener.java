// Stand-in for android-wheel's kankan.wheel.widget.OnWheelScrollListener (not served).
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
