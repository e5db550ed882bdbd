/*
 * Plays a bundled intro video stretched to the screen size and moves on to Connect1Activity when
 * playback completes or when the user flings left across it. On start it also reads the adcount
 * value from the realtime database once, shows it in txtcountry and writes it back incremented by
 * one as a string. Touches on the video go to a GestureDetector whose SwipeDetector decides which
 * flings count.
 */
package com.torvania.talkwee;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.torvania.talkwee.activities.Connect1Activity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class IntroVideoActivity extends AppCompatActivity {
    TextView txtcountry;

    /**
     * Fling thresholds: horizontal travel over 120 px, vertical drift no more than 250 px,
     * horizontal speed over 200 px per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_video);
        txtcountry=findViewById(R.id.txtcountry);

        FirebaseDatabase.getInstance().getReference().child("adcount").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                txtcountry.setText(snapshot.getValue().toString());

                // The stored value is parsed as a long, so it must be numeric text; "41" is
                // written back as "42".
                FirebaseDatabase.getInstance().getReference().child("adcount").setValue((Long.parseLong(snapshot.getValue().toString())+1)+"");

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

        gestureDetector = new GestureDetector(this, new SwipeDetector());


        VideoView videoview = findViewById(R.id.videoview);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The cast requires the VideoView's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                videoview.getLayoutParams();
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro);
        // Width and height are set to the screen's pixel size taken from the display metrics
        // above.
        params.width = metrics.widthPixels;
        params.height = metrics.heightPixels;
        videoview.setDrawingCacheEnabled(true);
        videoview.setVideoURI(video);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                startActivity(new Intent(IntroVideoActivity.this, Connect1Activity.class));
                finish();

            }
        });

        videoview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                gestureDetector.onTouchEvent(event);

                // Returning true consumes every touch, so only the gesture detector sees them.
                return true;
            }
        });
    }
    /**
     * Same navigation as on completion; finish removes the intro from the back stack so Back does
     * not return to it.
     */
    public void onSwipeLeft()
    {
        startActivity(new Intent(IntroVideoActivity.this, Connect1Activity.class));
        finish();


    }

    public class SwipeDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Example: a fling that drifts 300 px vertically exceeds 250 and is ignored.
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            // left to right swipe
            if (e2.getX() > e1.getX()
                    && e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX)> SWIPE_THRESHOLD_VELOCITY) {
                // A left-to-right fling is recognised and consumed but triggers nothing.
                return true;
            }

            else if (e1.getX() > e2.getX()
                    && e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX)> SWIPE_THRESHOLD_VELOCITY) {
                // Example: x from 500 to 300 is 200 px, above 120, and a velocity of -800 has
                // magnitude above 200, so the screen advances.
                onSwipeLeft();
                return true;
            }
            return false;
        }
    }


}
