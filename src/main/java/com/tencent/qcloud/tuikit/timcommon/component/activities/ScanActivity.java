/*
 * QR scanning screen with two inputs: the camera, through DecoratedBarcodeView and CaptureManager,
 * or an image from the system picker. onCreate wires the title bar, whose left group closes the
 * screen and whose right title opens the picker. It shows a torch button only on devices with a
 * flash and starts one camera decode, and the lifecycle methods forward pause, resume, destroy and
 * save to CaptureManager. A picked image comes back in onActivityResult, is loaded as a bitmap and
 * decoded with ZXing's QRCodeReader. A hit returns its text under SCAN_RESULT with RESULT_OK and
 * closes the screen.
 */
package com.tencent.qcloud.tuikit.timcommon.component.activities;


import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.R;
import com.tencent.qcloud.tuikit.timcommon.component.TitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.ITitleBarLayout;
import com.tencent.qcloud.tuikit.timcommon.util.BitmapUtil;
import com.tencent.qcloud.tuikit.timcommon.util.FileUtil;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView.TorchListener;

import java.util.EnumMap;
import java.util.Map;


public class ScanActivity extends AppCompatActivity implements TorchListener {
    private static final String TAG = "ScanActivity";

    private TitleBarLayout titleBarLayout;
    private Button swichLight;
    /**
     * Follows the torch state reported by onTorchOn and onTorchOff, not the button clicks.
     */
    private boolean isLightOn = false;
    private DecoratedBarcodeView mDBV;
    private CaptureManager captureManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);
        titleBarLayout = findViewById(R.id.title_bar);
        titleBarLayout.setTitle("扫码", ITitleBarLayout.Position.MIDDLE);
        titleBarLayout.getLeftGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBarLayout.setTitle("相册", ITitleBarLayout.Position.RIGHT);
        titleBarLayout.getRightIcon().setVisibility(View.GONE);
        titleBarLayout.getRightTitle().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                // The picked image arrives in onActivityResult; EXTRA_MIME_TYPES repeats the
                // image-only filter for pickers that read that extra.
                startActivityForResult(intent, 1);
            }
        });
        swichLight = findViewById(R.id.btn_switch);
        mDBV = findViewById(R.id.dbv_custom);
        mDBV.setTorchListener(this);

        // Hides the toggle when the device lacks FEATURE_CAMERA_FLASH; the click listener below is
        // still attached but cannot be reached.
        if (!hasFlash()) {
            swichLight.setVisibility(View.GONE);
        }

        swichLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only asks the view to switch; isLightOn changes later, when the view
                // calls back onTorchOn or onTorchOff.
                if (isLightOn) {
                    mDBV.setTorchOff();
                } else {
                    mDBV.setTorchOn();
                }
            }
        });

        // initializeFromIntent reads scan options from the launching Intent and any saved state
        // before decode starts.
        captureManager = new CaptureManager(this, mDBV);
        captureManager.initializeFromIntent(getIntent(), savedInstanceState);
        // start decoding a single scan result
        captureManager.decode();
    }

    public static boolean isLightOn(ScanActivity activity) {
        return activity.isLightOn;
    }

    public static DecoratedBarcodeView getDecoratedBarcodeView(ScanActivity activity) {
        return activity.mDBV;
    }

    @Override
    public void onTorchOn() {
        // TorchListener callback registered in onCreate, and the only place the flag becomes true;
        // onTorchOff is the only place it returns to false.
        Toast.makeText(this, "torch on", Toast.LENGTH_LONG).show();
        isLightOn = true;
    }

    @Override
    public void onTorchOff() {
        Toast.makeText(this, "torch off", Toast.LENGTH_LONG).show();
        isLightOn = false;
    }

    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the scanner view first; only keys it does not consume reach the
        // default handling.
        return mDBV.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /**
     * CaptureManager pauses and resumes the camera in step with the activity, so each lifecycle
     * call is forwarded to it.
     */
    @Override
    public void onPause() {
        super.onPause();
        captureManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        captureManager.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        captureManager.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Lets CaptureManager store its state in the bundle that initializeFromIntent later
        // receives as savedInstanceState.
        captureManager.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a null Intent, which ends here without any message to the
        // user.
        if (data == null) {
            return;
        }
        if (TextUtils.isEmpty(data.toString())) {
            Log.e(TAG, "uri is empty");
            return;
        }
        // The MIME type comes from the file name's extension rather than the content itself; an
        // extension such as png maps to image/png, while an unknown or missing extension gives an
        // empty type and stops here.
        String fileName = FileUtil.getFileName(this, data.getData());
        String extension = FileUtil.getFileExtensionFromUrl(fileName);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mimeType)){
            Log.e(TAG, "mimeType is empty.");
            return;
        }
        if (mimeType.contains("image")) {
            String imagePath = BitmapUtil.getPicturePathFromUri(this, data.getData());
            // First decodes from the resolved file path; if that yields no bitmap, it falls back
            // to reading straight from the content URI.
            Bitmap bitmap = BitmapUtil.compressPicture(imagePath);
            if (bitmap == null) {
                bitmap = BitmapUtil.compressPicture(this, data.getData());
            }
            // A null result means no readable QR code; the user gets a toast and the screen stays
            // open so another image can be tried.
            Result qrCodeResult = setZxingResult(bitmap);
            if (qrCodeResult == null) {
                ToastUtil.toastShortMessage("识别失败，请试试其它二维码");
            } else {
                Intent intent = new Intent();
                intent.putExtra("SCAN_RESULT", qrCodeResult.getText());
                setResult(RESULT_OK, intent);
                finish();
            }
            Log.e(TAG, "Send photo path: " + imagePath);
        } else {
            Log.e(TAG, "Send photo or video failed , invalid mimeType : " + mimeType);
        }
    }

    // 将位图转换成Zxing的二进制位图
    private static Result setZxingResult(Bitmap bitmap) {
        // Returns null for a null bitmap and for every decode failure, which the caller reports as
        // no QR code found.
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // One ARGB int per pixel in row order with stride w; a 1000 by 800 bitmap fills 800,000
        // ints, about 3.2 MB.
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // 获得RGBLuminance源
        RGBLuminanceSource source = new RGBLuminanceSource(w, h, pixels);
        // 将Bitmap转换成二进制位图
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        // QRCodeReader recognizes only QR codes, so other barcode formats in the image end in
        // NotFoundException.
        QRCodeReader reader = new QRCodeReader();
        // 扫描结果
        Result result = null;
        // 设置解码格式
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // 设置更多的尝试次数，以获取更好的解码结果
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // Each ZXing failure type is printed and swallowed, leaving result null.
            result = reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
