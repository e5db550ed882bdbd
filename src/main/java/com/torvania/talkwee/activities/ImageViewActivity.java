/*
 * Full-screen image viewer: it loads the URL passed as the "image" extra with Picasso and shows an
 * optional title passed as "titlte".
 */
package com.torvania.talkwee.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvania.talkwee.R;
import com.squareup.picasso.Picasso;

public class ImageViewActivity extends AppCompatActivity {
    private ImageView imageView;
    private String imgPath,my_title;
    private TextView title;

    /**
     * Public and takes a View, so it can act as a click handler. It simply closes the screen.
     */
    public void  finsishthis(View view){
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        imageView=findViewById(R.id.img);
        title=findViewById(R.id.txttitle);
        imgPath=getIntent().getStringExtra("image");
        // The title is set only when the extra is non-empty. Otherwise the layout's default text
        // stays.
        if(!TextUtils.isEmpty(my_title=getIntent().getStringExtra("titlte"))){
            title.setText(my_title);
        }
        // If the image fails to load, the app icon drawable is shown instead.
        Picasso.get().load(imgPath).error(R.drawable.mainicon).into(imageView);
    }
}
