/*
 * Runs the launcher screen. It shows a horizontal list of the saved pictures from
 * ImageUtil.getHairStyleImages, and a tap on one opens DetailPhotoActivity. It also starts a
 * gallery pick whose result opens MainActivity on the chosen photo. Storage permission gates the
 * list: it is requested in onCreate, the list is filled on each resume while it is granted, and it
 * is filled at once when a grant arrives. The pick uses request code 10, and the returned image's
 * path travels to the editor as the "position" extra.
 */
package com.ht.hairstyle.selectphoto;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ht.hairstyle.BaseActivity;
import com.ht.hairstyle.R;
import com.ht.hairstyle.photoedit.HairAdapter;
import com.ht.hairstyle.photoedit.ItemClickListener;
import com.ht.hairstyle.photoedit.MainActivity;
import com.ht.hairstyle.selectphoto.detail.DetailPhotoActivity;
import com.ht.hairstyle.util.ImageUtil;

import java.util.ArrayList;

/**
 * The launcher: lists the pictures saved by the editor, newest first, and picks a photo to edit.
 */
public class SelectPhotoActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * This holds the answer of checkAndRequestPermission and is later replaced by the permission
     * callback's result.
     */
    private boolean canReadStorage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        recyclerView = findViewById(R.id.recycleView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        canReadStorage = ImageUtil.checkAndRequestPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "You need to allow access to storage", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again when the screen comes back, so a picture saved by the editor shows.
        if (canReadStorage) {
            showImages();
        }
    }

    private void showImages() {
        // The list is final so the click listener can index into the very list the adapter was
        // built from.
        final ArrayList<String> images = ImageUtil.getHairStyleImages();
        HairAdapter adapter = new HairAdapter(this, images);
        adapter.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(SelectPhotoActivity.this, DetailPhotoActivity.class);
                intent.putExtra("KEY_DATA", images.get(position));
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void onClickPickPhoto(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Request code 10 is the value onActivityResult checks for.
        startActivityForResult(intent, 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data starts nothing.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // getImagePath turns the picked uri into a path or uri string; BitmapUtils.decodeImage
            // accepts either form.
            intent.putExtra("position", ImageUtil.getImagePath(this, data.getData()));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first grant result decides the outcome, whatever the request code was. An empty
        // result, as from a cancelled request, counts as denied.
        canReadStorage = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (canReadStorage) {
            showImages();
        }
    }
}
