// Stand-in for the SwipeListView library (47deg): listener for taps on a row's front and back views.
package com.fortysevendeg.swipelistview;

/**
 * Only the click callbacks exist here; the library class also has onOpened, onClosed and more.
 */
public class BaseSwipeListViewListener {
    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}
