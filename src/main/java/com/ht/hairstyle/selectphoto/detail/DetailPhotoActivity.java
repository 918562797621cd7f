/*
 * Shows one photo from a string path passed in the launching intent under "KEY_DATA", loading it
 * with Picasso, and offers a share button that sends that same string, parsed as a Uri, through an
 * image send intent. Nothing is loaded or shared when the path is null or empty.
 */
package com.ht.hairstyle.selectphoto.detail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ht.hairstyle.BaseActivity;
import com.ht.hairstyle.R;
import com.squareup.picasso.Picasso;

public class DetailPhotoActivity extends BaseActivity {
    private ImageView photoView;
    private ImageView shareButton;

    private void shareImage(String uri) {
        if (!TextUtils.isEmpty(uri)) {
            Uri imageUri = Uri.parse(uri);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The wildcard image type lets any app that accepts images of any format receive the
            // stream.
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            startActivity(shareIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_photo);

        photoView = findViewById(R.id.imgPhotoView);
        shareButton = findViewById(R.id.btnShare);

        // This local is captured by the click listener below, so it must stay effectively final.
        String photoPath = getIntent().getStringExtra("KEY_DATA");

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImage(photoPath);
            }
        });

        if(!TextUtils.isEmpty(photoPath)) Picasso.with(this).load(photoPath).into(photoView);
    }
}
