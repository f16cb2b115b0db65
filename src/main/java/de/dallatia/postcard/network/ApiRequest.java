/*
 * Uploads a multipart form, made of text fields and one zip file, with an HTTP POST on a
 * background thread and hands the server's reply to a listener. Callers fill the shared
 * MultipartEntityBuilder through addParameter and addAttachment, optionally set a listener and a
 * ProgressDialog, then execute the task, so every part must be added before execution. The
 * background step builds the entity, buffers it to bytes and writes it in chunks while publishing
 * a percentage. It then reads the response body, which onPostExecute forwards; if the task is
 * cancelled, onCancelled notifies the listener instead.
 */
package de.dallatia.postcard.network;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class ApiRequest extends AsyncTask<Void, Integer, String> {
    private ResultListener listener;
    private ProgressDialog progress;
    /**
     * Cleared by onCancelled and checked by the write loop alongside isCancelled().
     */
    private volatile boolean running = true;
    private String url;
    private final MultipartEntityBuilder builder = MultipartEntityBuilder
            .create();

    public ApiRequest() {
        super();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // The system property postcard.upload.url overrides the built-in default endpoint.
        url = System.getProperty("postcard.upload.url", "https://api.postcard-service.example/uploadPostkarte2.php");
    }

    public void setOnResultListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        return request();
    }

    @Override
    protected void onPostExecute(String output) {
        // AsyncTask only calls this when the task was not cancelled; request() returns the body
        // text or "" on failure.
        Log.d(getClass().getName(), String.valueOf(output));
        if (listener != null) {
            listener.onResult(output);
        }
    }

    private String request() {
        try {

            // Built from every part added so far; parts added after execute are not sent.
            HttpEntity entity = builder.build();

            HttpURLConnection connection = (HttpURLConnection) new URL(url)
                    .openConnection();

            // Set some headers
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;");
            connection.setRequestProperty("Content-length",
                    "" + entity.getContentLength());
            // The entity's content type carries the multipart boundary, and setRequestProperty
            // replaces the earlier Content-Type value with it.
            connection.setRequestProperty(
                    entity.getContentType().getName(),
                    entity.getContentType().getValue());

            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setChunkedStreamingMode(-1);

            // Copy entity to stream and convert it to bytes
            final ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // The whole body is held in memory so its total length is known for the progress
            // percentage.
            entity.writeTo(byteStream);
            byteStream.close();
            final byte[] bytes = byteStream.toByteArray();

            OutputStream output = connection.getOutputStream();

            int bytesToWrite, totalBytes = bytes.length, writtenBytes = 0, maxBytesPerChunk = 2000;
            double progress;

            // Cancelling stops writing but still falls through to read a response from the partly
            // sent body. isCancelled() turns true at cancel(); onCancelled, which clears running,
            // only runs after this method has returned.
            while (running && !isCancelled() && writtenBytes < totalBytes) {

                // For example, a 4500-byte body is written as 2000, 2000 and 500 bytes.
                bytesToWrite = totalBytes - writtenBytes;
                if (bytesToWrite > maxBytesPerChunk) {
                    bytesToWrite = maxBytesPerChunk;
                }

                output.write(bytes, writtenBytes, bytesToWrite);
                writtenBytes += bytesToWrite;

                // With 4500 bytes total, the writes report 2000/4500 → 44, 4000/4500 → 89 and then
                // 100.
                progress = writtenBytes / (double) totalBytes;
                progress *= 100.0;
                progress = Math.round(progress);

                publishProgress((int) progress);

            }

            BufferedReader reader;
            try {
                // If getInputStream throws FileNotFoundException on an error status, the error
                // stream's body is read instead.
                reader = new BufferedReader(new InputStreamReader(
                        connection.getInputStream()));
            } catch (FileNotFoundException e) {
                reader = new BufferedReader(new InputStreamReader(
                        connection.getErrorStream()));
            }
            final StringBuilder response = new StringBuilder();
            String inputLine;
            // Lines are joined without separators, so the returned text has no line breaks.
            while ((inputLine = reader.readLine()) != null) {
                response.append(inputLine);
            }
            output.close();
            reader.close();
            return response.toString();

        } catch (Exception e) {
            // Any failure while building, sending or reading leads to the "" result below.
            e.printStackTrace();
        }

        return "";
    }

    public void addParameter(String name, String value) {
        // Each call adds a separate UTF-8 text part; a repeated name adds a second part rather
        // than replacing the first.
        builder.addTextBody(name, value,
                ContentType.create("text/plain", "UTF-8"));
    }

    public void addAttachment(File file) {
        // The file goes under the form field "zipfile" and keeps its own file name.
        builder.addBinaryBody("zipfile", file, ContentType.create("application/zip"), file.getName());
    }

    public void setProgress(ProgressDialog progress) {
        this.progress = progress;
    }

    @Override
    protected void onCancelled() {
        running = false;
        if (listener != null) {
            listener.onCanceled();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        Log.d(getClass().getName(), "progress: " + progress[0]);
        if (this.progress != null) {
            // The value is a whole percentage from 0 to 100, as computed in request().
            this.progress.setProgress(progress[0]);
        }
    }

    public interface ResultListener {
        void onResult(String result);

        void onCanceled();
    }
}
