/*
 * Builds object URLs from an endpoint, a bucket and a key, and fetches them through the shared
 * ApiConfig.client. Results are reported in two ways. asyncGetImg and asyncGetVideo post a Message
 * to the Handler given by setHandler. downloadVideo instead updates one CloudVideoAdapter row and
 * the cloud download callback holder. A result that arrives while no handler is set is dropped, so
 * setHandler should come before the async fetches.
 */
package cn.sylato.oss;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;

import cn.sylato.bean.FileInfo;
import cn.sylato.widget.CloudVideoAdapter;

import com.cysatec.api.ApiConfig;
import com.cysatec.callback.CloudDownloadCallbackHolder;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.File;

/**
 * Reads cloud recordings (thumbnails and clips) from object storage with plain GETs of
 * <endpoint>/<bucket>/<key>. ApiConfig's OSS endpoint setting, when set, replaces the endpoint.
 * Results go to the handler: 5 = thumbnail loaded, 256 = clip saved, 4 = clip failed; obj is the FileInfo.
 */
public class OssService {
    private final String endPoint;
    private final String bucketName;
    /**
     * handler may be null or replaced at any time, and send checks it on every call.
     */
    private Handler handler;

    public OssService(Context context, String endPoint, String bucketName) {
        this.endPoint = endPoint;
        this.bucketName = bucketName;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * getOssEndpoint must not return null, since isEmpty is called on it. Example: with an empty
     * override, endpoint E, bucket b and key k give E/b/k. A non-empty override replaces only the
     * E part.
     */
    public String url(String key) {
        String endpoint = ApiConfig.getOssEndpoint();
        return (endpoint.isEmpty() ? endPoint : endpoint) + "/" + bucketName + "/" + key;
    }

    private void send(int what, FileInfo info) {
        if (handler != null) {
            // obtainMessage packs the code and the FileInfo into one Message, which is delivered
            // on the handler's thread.
            handler.obtainMessage(what, info).sendToTarget();
        }
    }

    public void asyncGetImg(final FileInfo info) {
        ApiConfig.client.get(url(info.getFileImgCloudPath()), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] data) {
                // If the bytes cannot be decoded, decodeByteArray returns null, so the thumbnail
                // becomes null and code 5 is still sent.
                info.setThumbnailImg(BitmapFactory.decodeByteArray(data, 0, data.length));
                send(5, info);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] data, Throwable error) {
            }
        });
    }

    /** Saves the clip under /UBellPlus/cloudVideo/ by its file name. */
    public void asyncGetVideo(final FileInfo info, Context context) {
        File dir = new File(Environment.getExternalStorageDirectory(), "UBellPlus/cloudVideo");
        // The result of mkdirs is not checked; it returns false when the folder already exists,
        // and the download goes ahead.
        dir.mkdirs();
        ApiConfig.client.get(url(info.getFileCloudPath()), new FileAsyncHttpResponseHandler(new File(dir, info.getFileName())) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                send(256, info);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                // A failed transfer deletes the partly written file before the failure is
                // reported.
                file.delete();
                send(4, info);
            }
        });
    }

    /**
     * Saves the clip to the album as "UBellPlus_Cloud_<file name>", reporting percent, then 100, or -1; the player's
     * download callback hears 256 when it is saved, 4 when it failed.
     */
    public void downloadVideo(Context context, FileInfo info, final int position, final CloudVideoAdapter adapter) {
        // Saves to a different folder than asyncGetVideo and adds a name prefix.
        File dir = new File(Environment.getExternalStorageDirectory(), "UBellPlus Album");
        dir.mkdirs();
        ApiConfig.client.get(url(info.getFileCloudPath()),
                new FileAsyncHttpResponseHandler(new File(dir, "UBellPlus_Cloud_" + info.getFileName())) {
                    @Override
                    public void onProgress(int written, int total) {
                        // A value is sent only while written is strictly below total, so 100 comes
                        // only from onSuccess. The long multiply avoids int overflow: written
                        // 30000000 of total 60000000 gives 3000000000 / 60000000 = 50, where an
                        // int product would overflow.
                        if (total > 0 && written < total) {
                            adapter.updateDownloadState(position, (int) (written * 100L / total));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // The adapter row is set to 100 before the callback holder hears 256.
                        adapter.updateDownloadState(position, 100);
                        CloudDownloadCallbackHolder.getInstance().OnCloudVideoDownloadState(256, 100);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable error, File file) {
                        file.delete();
                        // -1 marks failure in the adapter row and matches the -1 passed with code
                        // 4.
                        adapter.updateDownloadState(position, -1);
                        CloudDownloadCallbackHolder.getInstance().OnCloudVideoDownloadState(4, -1);
                    }
                });
    }
}
