// Stand-in for an auto-cycling image slider library: shows an adapter's pages one at a time (the
// current page's itemView is the only child) and, with auto cycle on, moves to the next page
// (wrapping) every few seconds on the main looper while attached to a window.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SliderView extends FrameLayout {
    private static final long CYCLE_MILLIS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getCount();
            if (count > 1) {
                position = (position + 1) % count;
                showPage();
            }
            handler.postDelayed(this, CYCLE_MILLIS);
        }
    };
    private SliderViewAdapter<?> adapter;
    private int position;
    private boolean autoCycle;

    public SliderView(Context context) {
        super(context);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows page 0 of the adapter (nothing when it has no pages). */
    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        if (this.adapter != null && this.adapter.sliderView == this) {
            this.adapter.sliderView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.sliderView = this;
        }
        position = 0;
        showPage();
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
        updateCycle();
    }

    /** Rebuilds the current page, its position clamped to the adapter's count. */
    void showPage() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            position = 0;
            return;
        }
        position = Math.min(position, count - 1);
        addView(bind(adapter, position));
    }

    private <VH extends SliderViewAdapter.ViewHolder> android.view.View bind(
            SliderViewAdapter<VH> adapter, int position) {
        VH holder = adapter.onCreateViewHolder(this);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private void updateCycle() {
        handler.removeCallbacks(cycle);
        if (autoCycle && isAttachedToWindow()) {
            handler.postDelayed(cycle, CYCLE_MILLIS);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
