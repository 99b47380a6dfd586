/*
 * Opens the camera in onResume and frees it in onPause, and starts the preview only once both the
 * camera and the preview surface exist, whichever of onResume and surfaceCreated comes second.
 * Frames arrive through a one-shot callback. onPreviewFrame reads each frame's luminance and
 * decode tries a QR read; a miss asks for the next frame, so only one frame is pending at a time.
 * A hit ends the screen with the text.
 */
package cn.lanroren.control.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import cn.lanroren.control.R;

/**
 * Scans a QR code with the camera and returns its text as the extra "result" (RESULT_OK). Preview
 * frames are decoded one at a time with zxing core. Without a camera the screen says so.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private final MultiFormatReader reader = new MultiFormatReader();
    private Camera camera;
    private SurfaceHolder holder;
    private TextView hintText;
    private int frameWidth, frameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
        // Limiting the reader to QR codes and UTF-8 text means it skips the other barcode formats
        // on every frame.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        reader.setHints(hints);
        hintText = (TextView) findViewById(R.id.capture_hint);
        findViewById(R.id.capture_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open returns null without a back-facing camera and throws when the camera is
            // busy; both cases show the no-camera hint and no preview.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            hintText.setText(R.string.control_no_camera);
            return;
        }
        // The preview size sets the frame layout that onPreviewFrame reads, so it is taken from
        // each newly opened camera.
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        if (holder != null)
            startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera;
            // camera set to null also stops onPreviewFrame from asking for another.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null)
            startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so onResume won't start a preview on a destroyed surface.
        holder = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.setOneShotPreviewCallback(this);
            camera.startPreview();
        } catch (IOException e) {
            // A surface the camera can't draw to is reported like a missing camera.
            hintText.setText(R.string.control_no_camera);
        }
    }

    /** A preview frame (NV21, of the camera's preview size); without a code the next frame is asked for. */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        // The first width × height bytes of an NV21 frame are the luminance plane, which is all
        // the reader needs; the whole frame is scanned, unmirrored.
        LuminanceSource source = new PlanarYUVLuminanceSource(data, frameWidth, frameHeight, 0, 0,
                frameWidth, frameHeight, false);
        if (!decode(source) && camera != null)
            camera.setOneShotPreviewCallback(this);
    }

    private boolean decode(LuminanceSource source) {
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return false;
        } finally {
            // Runs after every frame, found or not, before the next decodeWithState call.
            reader.reset();
        }
        Intent data = new Intent();
        data.putExtra("result", result.getText());
        setResult(RESULT_OK, data);
        // Ending the screen brings onPause, which releases the camera.
        finish();
        return true;
    }
}
