/*
 * Downloads an image over HTTP and decodes it into a Bitmap. loadImage calls getImage, which
 * fetches the whole body into memory with Apache's DefaultHttpClient, then decodes the bytes with
 * BitmapFactory. Both steps report failure by returning null rather than throwing.
 */
package com.library.directed.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class BitmapUtils {

  private static final int IO_BUFFER_SIZE = 8 * 1024;

  /**
   * Closing failures are only printed, so cleanup in finally never throws.
   */
  private static void closeStream(final Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (final IOException e) {
        e.printStackTrace();
      }
    }
  }

  private static void copy(final InputStream in, final OutputStream out) throws IOException {
    final byte[] b = new byte[IO_BUFFER_SIZE];
    int read;
    // read returns -1 only at end of stream; writing just the read count avoids copying stale
    // bytes from a partly filled buffer.
    while ((read = in.read(b)) != -1) {
      out.write(b, 0, read);
    }
  }

  private byte[] getImage(String mUrl) {
    byte[] byteImage = null;
    InputStream in = null;
    BufferedOutputStream out = null;
    DefaultHttpClient httpclient = null;

    try {

      httpclient = new DefaultHttpClient();
      HttpGet getMethod = new HttpGet(mUrl);

      HttpParams httpParameters = new BasicHttpParams();
      // 10000 ms caps both connecting and each wait for incoming data, so a stalled server yields
      // null after about ten seconds instead of blocking.
      HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
      HttpConnectionParams.setSoTimeout(httpParameters, 10000);
      httpclient.setParams(httpParameters);

      HttpResponse response = httpclient.execute(getMethod);
      in = new BufferedInputStream(response.getEntity().getContent(), IO_BUFFER_SIZE);
      final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
      out = new BufferedOutputStream(dataStream, IO_BUFFER_SIZE);
      copy(in, out);
      out.flush();
      byteImage = dataStream.toByteArray();
    } catch (SocketTimeoutException e) {
      e.printStackTrace();
    } catch (UnknownHostException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeStream(in);
      closeStream(out);
      if (httpclient != null) {
        httpclient.getConnectionManager().shutdown();
      }
    }
    return byteImage;
  }

  public Bitmap loadImage(String mUrl) {
    Bitmap bitmap = null;
    byte[] byteImage = getImage(mUrl);
    if (byteImage != null) {
      try {
        // decodeByteArray returns null for bytes it cannot decode, so a body that is not an image
        // also ends in null.
        bitmap = BitmapFactory.decodeByteArray(byteImage, 0, byteImage.length);
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
    }
    if (bitmap == null) {
      bitmap = null;
    }
    return bitmap;
  }
}
