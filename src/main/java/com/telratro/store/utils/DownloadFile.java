/*
 * Downloads the URL in the first argument to the file path in the second, publishing progress and
 * returning DOWNLOAD_OK, DOWNLOAD_FAILED or DOWNLOAD_CANCELLED.
 */
package com.telratro.store.utils;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadFile extends AsyncTask<String, Integer, Integer> {
    private static final int BUFFER_SIZE = 32 * 1024;
    public static final int DOWNLOAD_CANCELLED = -2;
    public static final int DOWNLOAD_FAILED = -1;
    public static final int DOWNLOAD_OK = 0;
    /**
     * There is one buffer per task instance, so each read takes at most 32768 bytes.
     */
    private byte[] buffer = new byte[BUFFER_SIZE];

    @Override
    protected Integer doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            File file = new File(params[1]);

            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.connect();

            FileOutputStream fos = new FileOutputStream(file);
            InputStream is = c.getInputStream();

            // The content length is -1 when the server does not send it, so the reported total can
            // be unknown.
            int size = c.getContentLength();
            int downloaded = 0;
            int count = 0;            
            while (!isCancelled()) {
                count = is.read(buffer);
                if (count <= 0) {
                    break;
                }
                downloaded += count;
                // Progress reports bytes so far and the total, e.g. after two full reads it
                // reports 65536 and the size.
                publishProgress(downloaded, size);
                fos.write(buffer, 0, count);
            }

            is.close();
            fos.close();

            // A cancelled download leaves a partial file behind, so it is deleted before
            // returning.
            if (isCancelled()) {
                file.delete();
                return DOWNLOAD_CANCELLED;
            }
        }
        catch (Exception e) {
            return DOWNLOAD_FAILED;
        }
        return DOWNLOAD_OK;
    }
}
