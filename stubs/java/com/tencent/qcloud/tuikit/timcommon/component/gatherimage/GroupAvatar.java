// Replaces the chat UI kit's gathered group avatar: a group without its own avatar shows its first members' avatars
// (up to nine) in a grid, made once per set of members and kept on disk (AvatarDiskCache); the rows that wait for one
// group share its making (AvatarTaskRunner).
package com.tencent.qcloud.tuikit.timcommon.component.gatherimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class GroupAvatar {
    private static final int SIZE = 144;
    private static final AvatarTaskRunner<File> RUNNER = new AvatarTaskRunner<>(2);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private GroupAvatar() {
    }

    /** Shows groupID's gathered avatar in view; a member without an avatar shows memberIcon. */
    public static void load(ImageView view, String groupID, int memberIcon) {
        view.setTag(groupID);
        V2TIMManager.getGroupManager().getGroupMemberList(groupID, 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult result) {
                List<String> faces = new ArrayList<>();
                for (V2TIMGroupMemberFullInfo member : result.getMemberInfoList()) {
                    if (faces.size() < 9) faces.add(member.getFaceUrl() == null ? "" : member.getFaceUrl());
                }
                String signature = sha256(String.join("\n", faces));
                Context app = view.getContext().getApplicationContext();
                File dir = new File(app.getCacheDir(), "group_avatars");
                dir.mkdirs();
                AvatarDiskCache cache = new AvatarDiskCache(dir, groupID);
                RUNNER.submit(groupID + signature, () -> cache.persist(signature, dest -> draw(app, faces, memberIcon, dest)),
                        new AvatarTaskRunner.Callback<File>() {
                            @Override
                            public void onResult(File file) {
                                MAIN.post(() -> {
                                    if (file != null && groupID.equals(view.getTag())) view.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                                });
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
            }

            @Override
            public void onError(int code, String desc) {
            }
        });
    }

    private static void draw(Context context, List<String> faces, int memberIcon, File dest) throws java.io.IOException {
        int columns = faces.size() <= 1 ? 1 : faces.size() <= 4 ? 2 : 3;
        int cell = SIZE / columns;
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(221, 226, 232));
        for (int i = 0; i < faces.size(); i++) {
            int left = i % columns * cell;
            int top = i / columns * cell;
            Bitmap face = null;
            if (!TextUtils.isEmpty(faces.get(i))) {
                try (InputStream in = new URL(faces.get(i)).openStream()) {
                    face = BitmapFactory.decodeStream(in);
                } catch (java.io.IOException | RuntimeException ignored) { // shown as a member without an avatar
                }
            }
            if (face != null) {
                canvas.drawBitmap(face, null, new android.graphics.Rect(left + 1, top + 1, left + cell - 1, top + cell - 1), null);
            } else {
                Drawable icon = ContextCompat.getDrawable(context, memberIcon);
                icon.setBounds(left + 1, top + 1, left + cell - 1, top + cell - 1);
                icon.draw(canvas);
            }
        }
        try (FileOutputStream out = new FileOutputStream(dest)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
