/*
 * Prepares a chat file for upload on a worker thread and hands the result to a ResizeCallback, to
 * which the listener is cast. GIFs, videos and sounds are read whole and passed on unchanged with
 * code 0. Other images are decoded with subsampling toward 480 by 800 and turned upright from the
 * EXIF orientation. They are then re-encoded as JPEG until they fit a size limit from the app
 * config, written to the file's real path and passed on. Any other type, or an image that cannot
 * be read or decoded, is reported with code 1.
 */
package chat.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.valbenix.norbezo.DKApplication;
import com.valbenix.norbezo.model.DKFile;

import base.util.ViewUtil;

import app.chat.ui.AppUtils;

import d.i.a.callback.ResizeListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageResizeTask implements Runnable {
   public final DKFile file;
   public final ResizeListener callback;

   public ImageResizeTask(CosFileTransfer transfer, DKFile file, ResizeListener callback) {
      this.file = file;
      this.callback = callback;
   }

   public void run() {
      this.file.fileExisting();
      // The config values are in kilobytes, so a value of 200 gives a limit of 204800 bytes. Files
      // whose getFileFrom() is "avatar" use the avatar limit instead.
      long maxBytes = ViewUtil.getConfig().getSubject_img_size() * 1024;
      if (this.file.getFileFrom().equals("avatar")) {
         maxBytes = ViewUtil.getConfig().getUser_avatar_size() * 1024;
      }

      Bitmap bitmap = null;
      if (this.file.getType().equals("image")) {
         // GIFs skip decoding, which would keep only one frame, and are not written back to the
         // real path.
         if (this.file.getExtension().contentEquals("gif")) {
            String path = AppUtils.resolvePath(this.file.getPath());
            File f = new File(path);
            byte[] bytes = ViewUtil.readBytes(f);
            ((CosFileTransfer.ResizeCallback)this.callback).onResized(bytes, 0, "ss");
            return;
         }

         String realPath = AppUtils.resolvePath(this.file.getPath());
         Bitmap img;
         if (!TextUtils.isEmpty(realPath)) {
            Uri uri = Uri.fromFile(new File(realPath));
            Bitmap decoded = null;

            try {
               InputStream boundsStream = DKApplication.getInstance().getContentResolver().openInputStream(uri);
               BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
               // This first pass reads only the dimensions, without allocating pixels. The stream
               // is then closed and a new one opened for the real decode, because the first one
               // has been consumed.
               boundsOptions.inJustDecodeBounds = true;
               boundsOptions.inDither = true;
               boundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
               BitmapFactory.decodeStream(boundsStream, null, boundsOptions);
               boundsStream.close();
               int imageWidth = boundsOptions.outWidth;
               int imageHeight = boundsOptions.outHeight;
               // outWidth and outHeight stay -1 when the data can't be decoded, and that ends in a
               // code 1 report.
               if (imageWidth != -1 && imageHeight != -1) {
                  String exifPath;

                  try {
                     // ExifInterface needs a file path, not a Uri; if the lookup throws, an empty
                     // path is used.
                     exifPath = ViewUtil.getPathFromUri(DKApplication.getInstance(), uri);
                  } catch (Exception e) {
                     e.printStackTrace();
                     exifPath = "";
                  }

                  // rotation taken from the EXIF orientation tag
                  int degree;

                  try {
                     int orientation = new ExifInterface(exifPath)
                        .getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
                     // Mirrored and transposed orientations fall through to 0, so they are not
                     // corrected.
                     switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_180:
                           degree = 180;
                           break;
                        case ExifInterface.ORIENTATION_ROTATE_90:
                           degree = 90;
                           break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                           degree = 270;
                           break;
                        default:
                           degree = 0;
                     }
                  } catch (IOException e) {
                     e.printStackTrace();
                     degree = 0;
                  }

                  float maxWidth = 480.0F;
                  float maxHeight = 800.0F;
                  // For 90 and 270 the bounds are swapped, so the limits apply to the picture as
                  // it will stand after rotation.
                  if (degree == 90 || degree == 270) {
                     maxWidth = 800.0F;
                     maxHeight = 480.0F;
                  }

                  int sampleSize = 1;
                  // For example a 1920x1080 image gives 1920/480 = 4; a square image goes by its
                  // width.
                  if (imageWidth >= imageHeight && imageWidth > maxWidth) {
                     sampleSize = (int)(imageWidth / maxWidth);
                  } else if (imageWidth < imageHeight && imageHeight > maxHeight) {
                     // Portrait images follow the same rule, so 1080x2400 gives 2400/800 = 3. The
                     // decoder rounds inSampleSize down to a power of two, so 3 decodes as 2.
                     sampleSize = (int)(imageHeight / maxHeight);
                  }

                  if (sampleSize <= 0) {
                     sampleSize = 1;
                  }

                  BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                  decodeOptions.inSampleSize = sampleSize;
                  decodeOptions.inDither = true;
                  decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                  InputStream decodeStream = DKApplication.getInstance().getContentResolver().openInputStream(uri);
                  decoded = BitmapFactory.decodeStream(decodeStream, null, decodeOptions);
                  decodeStream.close();
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  decoded.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                  int quality = 100;

                  while (baos.toByteArray().length / 1024 > 100) {
                     baos.reset();
                     decoded.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                     quality -= 10;
                  }

                  ByteArrayInputStream compressedStream = new ByteArrayInputStream(baos.toByteArray());
                  BitmapFactory.decodeStream(compressedStream, null, null);
                  Matrix matrix = new Matrix();
                  matrix.postRotate(degree);
                  img = null;

                  try {
                     img = Bitmap.createBitmap(
                        decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true
                     );
                  } catch (OutOfMemoryError e) {
                     // keep the unrotated bitmap
                  }

                  if (img == null) {
                     img = decoded;
                  }

                  // Recycles the source only when createBitmap made a new bitmap. With a rotation
                  // of 0 the matrix is the identity, createBitmap can return the source itself,
                  // and recycling it would destroy the result.
                  if (decoded != img) {
                     decoded.recycle();
                  }
               } else {
                  img = null;
               }
            } catch (Exception e) {
               e.printStackTrace();
               // Falls back to whatever bitmap was decoded before the failure; if there is none,
               // img is null and a failure is reported.
               img = decoded;
            }
         } else {
            img = null;
         }

         if (img == null) {
            ((CosFileTransfer.ResizeCallback)this.callback).onResized(null, 1, "resize failed");
            return;
         }

         ByteArrayOutputStream out = new ByteArrayOutputStream();
         img.compress(Bitmap.CompressFormat.JPEG, 100, out);
         int quality = 100;
         byte[] jpegBytes;

         // Lowers the JPEG quality one step at a time until the output fits maxBytes. Compression
         // runs before the decrement, so qualities 100 down to 2 are tried. Once 2 also fails,
         // quality is 1 and the code falls through to shrinking.
         while (true) {
            out.reset();
            img.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality--;
            if (out.toByteArray().length <= maxBytes) {
               jpegBytes = out.toByteArray();
               break;
            }

            if (quality > 1) {
               continue;
            }

            // lowering the quality was not enough, so shrink the bitmap until it fits
            ByteArrayInputStream lowestStream = new ByteArrayInputStream(out.toByteArray());
            // Shrinks the quality-2 image by 0.9 per round (0.9, 0.81, 0.729...) until
            // getByteCount(), the uncompressed pixel size, fits maxBytes. A 1000x800 ARGB_8888
            // bitmap holds 3200000 bytes, so against a 204800-byte limit the scale must fall to
            // about 0.25, which takes 14 rounds (0.9^14 ≈ 0.23).
            Bitmap lowest = BitmapFactory.decodeStream(lowestStream, null, null);
            if (out.toByteArray().length > maxBytes) {
               int width = lowest.getWidth();
               int height = lowest.getHeight();
               float scale = 1.0F;

               do {
                  Matrix scaleMatrix = new Matrix();
                  scale *= 0.9F;
                  scaleMatrix.postScale(scale, scale);
                  bitmap = Bitmap.createBitmap(
                     lowest, 0, 0, width, height, scaleMatrix, true
                  );
               } while (bitmap.getByteCount() > maxBytes);
            }

            ByteArrayOutputStream scaledOut = new ByteArrayOutputStream();
            // The scaled bitmap is compressed at quality 100 and sent without comparing that
            // JPEG's size to the limit.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, scaledOut);
            jpegBytes = scaledOut.toByteArray();
            break;
         }

         this.file.createParentDirectory();
         // The prepared JPEG is written over the file's real path before the callback is told.
         ViewUtil.writeBytes(this.file.getRealPath(), jpegBytes);
         ((CosFileTransfer.ResizeCallback)this.callback).onResized(jpegBytes, 0, "ss");
      } else if (this.file.getType().equals("video")) {
         String path = AppUtils.resolvePath(this.file.getPath());
         File f = new File(path);
         byte[] bytes = ViewUtil.readBytes(f);
         ((CosFileTransfer.ResizeCallback)this.callback).onResized(bytes, 0, "ss");
      } else if (this.file.getType().equals("sound")) {
         String path = AppUtils.resolvePath(this.file.getPath());
         File f = new File(path);
         byte[] bytes = ViewUtil.readBytes(f);
         ((CosFileTransfer.ResizeCallback)this.callback).onResized(bytes, 0, "ss");
      } else {
         ((CosFileTransfer.ResizeCallback)this.callback).onResized(null, 1, "resize failed");
      }
   }
}
