/*
 * Row callbacks: a tap with its view and position, or a long press.
 */
package com.torvania.talkwee.Interface;

import android.view.View;

public interface ItemClickListener1 {
    void onPositionClicked(View v, int position);

    void onLongClicked(int position);
}
