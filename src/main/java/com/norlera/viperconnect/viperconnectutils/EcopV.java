/*
 * Parses a binary frame into a list of bitmaps; the frame is a 15-byte header followed by
 * length-prefixed JPEG images. getImages reads the image count, end code and time delay from the
 * header, saves the delay in shared preferences, then walks the payload and decodes each image.
 * The single instance keeps its results in shared fields, and each call overwrites them. If
 * parsing fails, endCode becomes EndCode_IsLast and images keeps its previous value, which is null
 * before the first successful parse.
 */
package com.norlera.viperconnect.viperconnectutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norlera.viperconnect.ViperHomeApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class EcopV {

    private static EcopV mEcopV;
    ArrayList<Bitmap> images;
    int imageCount;
    EndCode endCode;
    int kEndCodesCount = 4;

    public static EcopV getInstance() {
        if (mEcopV == null) {
            mEcopV = new EcopV();
            return mEcopV;
        } else {
            return mEcopV;
        }
    }

    public enum EndCode {
        EndCode_NotLast(0x00),
        EndCode_IsLast(0x01),
        EndCode_StreamStoppedDueToClip(0x02),
        EndCode_StreamStoppedDueToPriority(0x03);

        @SuppressLint("UseSparseArrays")
        private static final Map<Integer, EndCode> intToTypeMap = new HashMap<Integer, EndCode>();

        static {
            EndCode[] allpageNumbersEnum = values();
            for (EndCode endCodes : allpageNumbersEnum)
                intToTypeMap.put(endCodes.value, endCodes);
        }

        private int value;

        EndCode(int value) {
            this.value = value;
        }

        /**
         * Indexes by declaration order, which matches each constant's value, so a byte of 2 gives
         * EndCode_StreamStoppedDueToClip. Callers must keep the byte between 0 and 3.
         */
        public static EndCode convert(byte value) {
            return values()[value];
        }
    }

    public ArrayList<Bitmap> getImages(byte[] ecopVBytes) {
        try
        {
            // get first 8 byte header
            byte[] bs = new byte[ecopVBytes.length];
            bs = Arrays.copyOfRange(ecopVBytes, 0, 8);
            String headerTag = new String(bs, "UTF-8");

            // images count (2 bytes)
            bs = Arrays.copyOfRange(ecopVBytes, 8, 10);
            // The header fields are ASCII hex text, not binary: bytes 8-9 give the image count and
            // bytes 11-14 give the delay. Byte 10, between them, is the raw end code byte.
            String headerImgCount = new String(bs, "UTF-8");

            // time delay as hex string (4 bytes)
            bs = Arrays.copyOfRange(ecopVBytes, 11, 15);
            String headerTagLength = new String(bs, "UTF-8");

            //Save to shared preferences
            Context context = ViperHomeApplication.getAppContext();
            SharedPreferences preference = context.getSharedPreferences("viperhome_credentials", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            // For example, the text "000A" parses to 10 and is stored as the string "10". A
            // non-hex value throws and sends the method to the catch block.
            int delay = Integer.parseInt(headerTagLength, 16);
            editor.putString("TimeDelay", String.valueOf(delay));
            editor.commit();

            // end code value (0x00 -> keepRunning, 0x01 -> isLast, 0x02 -> clipEnded, 0x03 -> stopDueToPriority)
            bs = Arrays.copyOfRange(ecopVBytes, 10, 11);
            // Masking with 0xFF treats the byte as unsigned, so values from 4 to 255 fall back to
            // EndCode_IsLast instead of indexing past the enum.
            if ((bs[0] & 0xFF) < kEndCodesCount) {
                endCode = EndCode.convert(bs[0]);
            } else {
                endCode = EndCode.EndCode_IsLast;
            }

            // hex string to int
            imageCount = Integer.parseInt(headerImgCount, 16);

            int offsetIndex = 15;

            bs = new byte[ecopVBytes.length];
            int imgTagInt = 0;

            // read the image data
            ArrayList<Bitmap> tmpJpgs = new ArrayList<Bitmap>();
            for (int i = 0; i < imageCount; i++) {
                // Each image starts with an 8-character hex length. With "00000400" at offset 15,
                // the JPEG spans bytes 23 to 1047 and the next length starts at 1047.
                byte[] protoByteArray = Arrays.copyOfRange(ecopVBytes, offsetIndex, (offsetIndex + 8));

                String protoString = new String(protoByteArray, "UTF-8");
                // if there is no more data break from loop
                imgTagInt = Integer.parseInt(protoString, 16);
                // A zero or negative length ends the loop early, even if fewer than imageCount
                // images have been read.
                if (imgTagInt < 1) {
                    break;
                }
                // offset the buffer reader
                offsetIndex += 8;
                // this chunk is the JPEG data

                int jpegLength = Math.min(imgTagInt, ecopVBytes.length - offsetIndex);
                // The length is clamped to the bytes left, so a truncated frame still decodes the
                // data it contains. Data that fails to decode is skipped, and the loop carries on.
                byte[] jpegData = Arrays.copyOfRange(ecopVBytes, offsetIndex, (offsetIndex + jpegLength));

                if (jpegData != null) {
                    Bitmap jpegBitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegLength);
                    if (jpegBitmap != null) {
                        tmpJpgs.add(jpegBitmap);
                    }
                }
                // offset to the next header
                offsetIndex += imgTagInt;

            }
            // we've found a valid response and parsed the data
            images = tmpJpgs;
        } catch (Exception e) {
            endCode = EndCode.EndCode_IsLast;
            e.printStackTrace();
        }
        return images;

    }

}
