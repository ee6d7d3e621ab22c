/*
 * Uploads local files to OSS object storage through one lazily created client. The first call to
 * getInstance runs the private constructor, which loads the credentials and configures the client.
 * uploadFiles then does the uploads on an AsyncTask. It passes the list of generated object keys,
 * or null if any file fails, to the caller's ResultCallback on the main thread.
 */
package com.elvania.electronic.signature.util.oss;

import android.os.AsyncTask;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.elvania.electronic.signature.App;
import com.elvania.electronic.signature.support.ApiConfig;
import com.elvania.electronic.signature.support.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OssUploader {

    /**
     * The JVM initialises this nested class, and so runs the private constructor, only when
     * getInstance first touches it, which makes creation lazy and one-time.
     */
    private static class InstanceHolder {
        private static final OssUploader instance = new OssUploader();
    }

    public static OssUploader getInstance() {
        return InstanceHolder.instance;
    }

    private final OSS ossClient;
    public static String accessKeyId = "";
    public static String accessKeySecret = "";

    // The stored credentials are padded with filler text that is stripped here
    private void loadCredentials() {
        // Both strings are read by raw resource id. String.replace removes every occurrence of
        // each fragment, and each value gets two passes.
        accessKeyId = App.getContext().getString(2131755162);
        accessKeySecret = App.getContext().getString(2131755163);
        this.accessKeyId = accessKeyId.replace("29f", "");
        this.accessKeyId = accessKeyId.replace("uy7", "");
        this.accessKeySecret = accessKeySecret.replace("iu9", "");
        this.accessKeySecret = accessKeySecret.replace("Xds", "");
    }

    /**
     * The key is the current epoch milliseconds, with the logged-in user's username appended. For
     * example, millis 1234 and user u1 give 1234u1, while a guest gets just 1234.
     */
    public String buildObjectKey() {
        String timeStr = System.currentTimeMillis() + "";
        if (UserManager.getInstance().isLogin()) {
            timeStr += UserManager.getInstance().getUser().getUsername();
        }
        return timeStr;
    }

    /**
     * Returns at once, and the result arrives later through callback. An AsyncTask can run only
     * once, so each call creates a new task.
     */
    public void uploadFiles(List<String> fileList, ResultCallback<List<String>> callback) {
        UploadTask task = new UploadTask(callback);
        task.execute(fileList);
    }

    private OssUploader() {
        loadCredentials();
        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeyId, accessKeySecret);
        ClientConfiguration conf = new ClientConfiguration();
        // Allows up to three retries on failed requests, sets 15-second connect and socket
        // timeouts, and checks transfers with CRC64.
        conf.setMaxErrorRetry(3);
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setHttpDnsEnable(false);
        conf.setCheckCRC64(true);
        // The endpoint is BASE_URL with its last character removed, so a value ending in a slash
        // loses that slash; BASE_URL must therefore be non-empty.
        ossClient = new OSSClient(App.getContext(), ApiConfig.BASE_URL.substring(0, ApiConfig.BASE_URL.length() - 1), credentialProvider, conf);
    }

    private class UploadTask extends AsyncTask<List<String>, Integer, List<String>> {

        private final ResultCallback<List<String>> callback;

        public UploadTask(ResultCallback<List<String>> callback) {
            this.callback = callback;
        }

        @Override
        protected List<String> doInBackground(List<String>... resultList) {
            // Only the first varargs list is read, and uploadFiles always passes exactly one.
            List<String> stringList = resultList[0];
            List<String> strArr = new ArrayList<>();
            // Files are uploaded one at a time, in order. A missing file or a failed put ends the
            // loop and returns null, even if earlier files were already uploaded, and those
            // earlier keys are discarded.
            for (String s : stringList) {
                File file = new File(s);
                if (file.exists()) {
                    String object = buildObjectKey();
                    strArr.add(object);
                    // Every object goes to the bucket named circleimg, under the key just
                    // generated.
                    PutObjectRequest put = new PutObjectRequest("circleimg", object, s);
                    put.setCRC64(OSSRequest.CRC64Config.YES);
                    try {
                        // putObject blocks this background thread until the upload finishes or
                        // throws.
                        ossClient.putObject(put);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return null;
                }
            }
            return strArr;
        }

        @Override
        protected void onPostExecute(List<String> strings) {
            super.onPostExecute(strings);
            // Runs on the main thread; strings is null when any file was missing or failed to
            // upload.
            if (callback != null) {
                callback.onResult(strings);
            }
        }
    }

}
