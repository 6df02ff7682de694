/*
 * Collects a feedback text and the picked pictures and posts them to the server's "feedback"
 * endpoint through CloudClient. The picked paths live in PictureGridAdapter's static selection:
 * onCreate empties it, PicturePickerActivity fills it, and onActivityResult and send read it back.
 * Adding pictures needs the storage read permission. When StringUtil.hasPermission returns false,
 * the picker opens only from onRequestPermissionsResult. send writes the multipart body in a
 * CloudClient.Body, one writePart call per part, and closes the screen only when a non-null answer
 * arrives.
 */
package com.priratia.svwentrynaviapp.about;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priratia.svwentrynaviapp.R;
import com.priratia.svwentrynaviapp.about.userfeedback.PictureGridAdapter;
import com.priratia.svwentrynaviapp.about.userfeedback.PicturePickerActivity;
import com.priratia.svwentrynaviapp.base.BaseActivity;
import com.priratia.svwentrynaviapp.util.CloudClient;
import com.priratia.svwentrynaviapp.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * User feedback: a text and a few pictures (PicturePickerActivity), sent to the server as
 * multipart/form-data.
 */
public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that links this screen's storage permission request to
     * onRequestPermissionsResult; results for any other code are ignored there.
     */
    private static final int PICTURE_PERMISSION_CODE = 104;

    private EditText feedbackText;

    private LinearLayout picturesLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        setStatusBarMargin(findViewById(R.id.common_title), this);
        ((TextView) findViewById(R.id.tv_common_title_text)).setText(R.string.layout_about_feedback);
        feedbackText = findViewById(R.id.edt_feedback);
        picturesLayout = findViewById(R.id.ll_feedback_pictures);
        findViewById(R.id.ll_common_title_back).setOnClickListener(this);
        findViewById(R.id.btn_feedback_add).setOnClickListener(this);
        findViewById(R.id.btn_feedback_send).setOnClickListener(this);
        // A new feedback starts with no pictures.
        PictureGridAdapter.getSelectedPictures().clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_common_title_back:
                finish();
                break;
            case R.id.btn_feedback_add:
                // When the permission is already held, the picker opens at once. Otherwise it
                // opens only from onRequestPermissionsResult, when results come back for
                // PICTURE_PERMISSION_CODE and all of them are granted.
                if (StringUtil.hasPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PICTURE_PERMISSION_CODE)) {
                    openPicker();
                }
                break;
            case R.id.btn_feedback_send:
                send();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PICTURE_PERMISSION_CODE && StringUtil.isAllGranted(grantResults)) {
            openPicker();
        }
    }

    private void openPicker() {
        // onActivityResult reads the shared selection rather than the returned Intent, so request
        // code 0 carries no data.
        startActivityForResult(new Intent(this, PicturePickerActivity.class), 0);
    }

    /** Shows the picked pictures as thumbnails. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The thumbnail row is rebuilt from scratch on each return, so a picture deselected in the
        // picker also disappears here.
        picturesLayout.removeAllViews();
        // Thumbnails are 72 dp square; at density 3.0 this gives (int)(72 * 3.0) = 216 pixels per
        // side.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at a quarter of the width and height (1/16 of the pixels) keeps camera-size
        // photos small in memory; CENTER_CROP then fills the square.
        options.inSampleSize = 4;
        for (String path : PictureGridAdapter.getSelectedPictures()) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageBitmap(BitmapFactory.decodeFile(path, options));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(4, 4, 4, 4);
            picturesLayout.addView(image, params);
        }
    }

    private void send() {
        // Leading and trailing whitespace is dropped, so a text of only spaces counts as empty and
        // nothing is sent.
        final String text = feedbackText.getText().toString().trim();
        if (StringUtil.isEmpty(text)) {
            StringUtil.showToast(this, StringUtil.getString(this, R.string.feedback_empty_toast));
            return;
        }
        // A copy of the selection, so later changes to the shared list do not change what the body
        // writes.
        final List<String> pictures = new ArrayList<String>(PictureGridAdapter.getSelectedPictures());
        // A multipart boundary must not occur inside any part; the time-based suffix also makes it
        // differ from one send to the next.
        final String boundary = "feedback" + System.currentTimeMillis();
        CloudClient.request(this, "feedback", "multipart/form-data; boundary=" + boundary, new CloudClient.Body() {
            @Override
            public void writeTo(OutputStream out) throws IOException {
                // The text is the first part. It is encoded as UTF-8 and has no Content-Type
                // header of its own.
                writePart(out, boundary, "name=\"text\"", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
                for (String path : pictures) {
                    File file = new File(path);
                    // Each picture is streamed from its file under the same field name "picture",
                    // so the server sees one repeated field; the filename is the last segment of
                    // the path.
                    writePart(out, boundary, "name=\"picture\"; filename=\"" + file.getName() + "\"", new FileInputStream(file));
                }
                // The closing delimiter is the boundary followed by two dashes; without it a
                // multipart parser cannot tell where the body ends.
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            }
        }, new CloudClient.Callback() {
            @Override
            public void onAnswer(String answer) {
                // A null answer is shown as a connection failure, and the screen stays open with
                // the text kept.
                if (answer == null) {
                    StringUtil.showToast(UserFeedbackActivity.this, StringUtil.getString(UserFeedbackActivity.this, R.string.LANG_NETWORK_CONNECTION_FAILS_TOAST_Text));
                } else {
                    StringUtil.showToast(UserFeedbackActivity.this, StringUtil.getString(UserFeedbackActivity.this, R.string.feedback_sent_toast));
                    finish();
                }
            }
        });
    }

    /**
     * Writes one part: the delimiter line, a Content-Disposition header, a blank line, the content
     * copied in 8 KB chunks, then the CRLF that ends the part. It closes content after copying, so
     * each part needs a fresh stream.
     */
    private static void writePart(OutputStream out, String boundary, String disposition, InputStream content) throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        byte[] buffer = new byte[8192];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = content.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        content.close();
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }
}
