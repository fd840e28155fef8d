/* Part of the photo picker stand-in (see PickConfig): lists the pictures in the device's Pictures
 * and DCIM folders; a tap picks one (up to the max size), "完成" returns them. */
package com.wq.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.wq.photo.widget.PickConfig;

import java.io.File;
import java.util.ArrayList;

public class MediaChoseActivity extends Activity {
    private final ArrayList<String> mPicked = new ArrayList<String>();
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMax = getIntent().getIntExtra(PickConfig.EXTRA_MAX_SIZE, 1);
        final ArrayList<String> files = new ArrayList<String>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith();
            }
        });
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, files));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPicked.add(files.get(position));
                if (mPicked.size() >= mMax) {
                    finishWith();
                }
            }
        });
        root.addView(done);
        root.addView(list);
        setContentView(root);
    }

    private void collect(File dir, ArrayList<String> out) {
        File[] kids = dir == null ? null : dir.listFiles();
        if (kids == null) {
            return;
        }
        for (File f : kids) {
            String n = f.getName().toLowerCase();
            if (f.isDirectory()) {
                collect(f, out);
            } else if (n.endsWith(".jpg") || n.endsWith(".jpeg") || n.endsWith(".png") || n.endsWith(".gif")) {
                out.add(f.getAbsolutePath());
            }
        }
    }

    private void finishWith() {
        if (mPicked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", mPicked));
        }
        finish();
    }
}
