/*
 * Wraps an HTTP response with its status code, an error code, its headers and its body stream. The
 * constructor that takes headers copies them into a case-insensitive map. When Content-Encoding
 * contains gzip, it wraps the body in a GZIPInputStream, and if the gzip header cannot be read it
 * falls back to the raw bytes. getContent() reads the stream to the end, caches the bytes in b,
 * then sets Content-Length to the cached size and removes Content-Encoding so the headers match
 * the cached body. If reading fails, it caches an empty body and sets ERR_READ_STREAM.
 */
package com.velnodex.admanagement.net;

import com.velnodex.admanagement.Constant;
import com.velnodex.admanagement.util.YoLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

public final class HttpResponse {
    public static final List f;
    // status code
    public final int statusCode;
    public Constant.ResponseErrorCode errorCode = Constant.ResponseErrorCode.NONE;
    // headers, keys compared case-insensitively
    public TreeMap c;
    // body stream, unzipped when the response is gzip encoded
    public InputStream a;
    // body, filled on the first call of getContent()
    public byte[] b;

    static {
        f = Collections.singletonList("Transfer-Encoding");
    }

    /**
     * Error-only path: headers c and stream a stay null, so getContent() then fails its read, returns an
     * empty body and sets ERR_READ_STREAM.
     */
    public HttpResponse(int statusCode, String statusText) {
        this.statusCode = statusCode;
    }

    public HttpResponse(Map headers, InputStream inputStream, int statusCode, String statusText) {
        this(statusCode, statusText);
        // With CASE_INSENSITIVE_ORDER, get, put and remove on "Content-Encoding" or
        // "Content-Length" match the header whatever case the server used.
        this.c = new TreeMap(String.CASE_INSENSITIVE_ORDER);

        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
            //noinspection ConstantConditions
            if (entry.getKey() != null) {
                this.c.put(entry.getKey(), entry.getValue());
            }
        }

        final TreeMap headerMap = this.c;

        final List encodingHeaders = headerMap == null
                ? null
                : (List) headerMap.get("Content-Encoding");

        // Only the first Content-Encoding value is checked, with a lowercase contains test, so
        // "GZIP" or "x-gzip" also count as gzip.
        boolean isGzipped = encodingHeaders != null && ((String) encodingHeaders.get(0)).toLowerCase().contains("gzip");

        if (isGzipped) {
            final BufferedInputStream buffered = new BufferedInputStream(inputStream);
            // The mark covers the bytes GZIPInputStream reads while checking the gzip header, so
            // reset() can return to the first byte.
            buffered.mark(65536);
            try {
                this.a = new GZIPInputStream(buffered);
            } catch (IOException e) {
                // Rewind so the bytes read while checking the gzip header stay in the body.
                try {
                    buffered.reset();
                } catch (IOException ignored) {
                }
                this.a = buffered;
            }
        } else {
            this.a = inputStream;
        }
    }

    public HttpResponse(Constant.ResponseErrorCode errorCode, int statusCode, String statusText) {
        this(statusCode, statusText);
        this.errorCode = errorCode;
    }

    public byte[] getContent() {
        // After the first call, even a failed one that stored an empty array, later calls return
        // the same array and do not read again.
        if (this.b != null) {
            return this.b;
        }

        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            int bytesRead;
            final byte[] buffer = new byte[65536];

            InputStream inputStream = this.a;
            // This reads chunks of up to 65536 bytes until read returns -1 at the end of the
            // stream.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                inputStream = this.a;
            }

            outputStream.flush();
            this.b = outputStream.toByteArray();
            outputStream.close();

            // OK we have a physical length
            this.c.put("Content-Length", Collections.singletonList(Integer.toString(this.b.length)));
            this.c.remove("Content-Encoding");
        } catch (Exception exc) {
            YoLog.logChunked("getContent exception: " + exc.getMessage());
            this.errorCode = Constant.ResponseErrorCode.ERR_READ_STREAM;
            this.b = new byte[0];
        }
        return this.b;
    }

    public boolean isSuccessful() {
        // Any 2xx code counts as success: 204 passes, while 304 and 199 do not.
        return 200 <= this.statusCode && this.statusCode < 300;
    }
}
