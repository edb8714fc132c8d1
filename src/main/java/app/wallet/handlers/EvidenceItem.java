package app.wallet.handlers;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 单张证据的封装.
 *
 * <p>uploadState: 0 = 上传中, 2 = 上传失败, 其它 = 已上传, 提交时携带 uploadId.
 * 提交前按 uploadState 分组, 决定是阻止提交还是放行.</p>
 */
public final class EvidenceItem {
    /**
     * uri is fixed at construction. The other fields may change as the upload proceeds.
     */
    public final Uri   uri;
    public       Bitmap thumbnail;
    public       int    uploadState;
    public       String uploadId;
    public       int    progress;

    public EvidenceItem(Uri uri) { this.uri = uri; }
}
