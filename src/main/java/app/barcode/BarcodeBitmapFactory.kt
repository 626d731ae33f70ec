/*
 * Turns text into barcode images with ZXing. encode and encodeWithHints run MultiFormatWriter to
 * get a BitMatrix, and the two bitmap methods pass that matrix to toBitmap, which paints set
 * modules in colorBlack and unset ones in colorWhite. Every failure while encoding reaches the
 * caller as a WriterException, so callers handle a single exception type.
 */
package app.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix

class BarcodeBitmapFactory {


    /**
     * Read by toBitmap for every pixel. Although declared var, these are only assigned here.
     */
    private var colorWhite = Color.WHITE
    private var colorBlack = Color.BLACK

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val width = matrix.width
        val height = matrix.height
        // Holds one ARGB int per module in row-major order. For a 3x2 matrix this is six entries,
        // and row y starts at index y*3.
        val pixels = IntArray(width * height)
        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                // BitMatrix indexing takes the column first, so x must come before y here.
                pixels[offset + x] = if (matrix[x, y]) colorBlack else colorWhite
            }
        }
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // The stride equals width because the rows in pixels are packed with no padding between
        // them.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
        return bitmap
    }

    fun encode(contents: String, format: BarcodeFormat, width: Int, height: Int): BitMatrix {
        return try {
            MultiFormatWriter().encode(contents, format, width, height)
        } catch (ise: WriterException) {
            // Kotlin checks catch clauses in order. This clause rethrows a WriterException as is,
            // so the general clause below never wraps it a second time.
            throw ise
        } catch (e: Exception) {
            // Any other exception from the writer is wrapped, so the caller only ever sees a
            // WriterException.
            throw WriterException(e)
        }
    }

    fun encodeWithHints(contents: String, format: BarcodeFormat, width: Int, height: Int,
                        hints: Map<EncodeHintType, *>): BitMatrix {
        return try {
            MultiFormatWriter().encode(contents, format, width, height, hints)
        } catch (ise: WriterException) {
            throw ise
        } catch (e: Exception) {
            throw WriterException(e)
        }
    }

    /**
     * Encoding happens before any Bitmap is allocated, so a failed encode throws without creating
     * an image.
     */
    fun createBitmap2(contents: String, format: BarcodeFormat, width: Int, height: Int): Bitmap {
        val matrix = encode(contents, format, width, height)
        return toBitmap(matrix)
    }

    fun createBitmapWithHints(contents: String, format: BarcodeFormat, width: Int, height: Int,
                                  hints: Map<EncodeHintType, *>): Bitmap {
        val matrix = encodeWithHints(contents, format, width, height, hints)
        return toBitmap(matrix)
    }
}
