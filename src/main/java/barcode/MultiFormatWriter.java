/*
 * Picks the writer that matches the requested barcode format and hands it the encoding work. A new
 * writer is created on each call and gets the contents, format, size and hints unchanged, so this
 * class keeps no state of its own. The shorter overload forwards with null hints.
 */
package barcode;

import java.util.Map;

import aztec.AztecWriter;
import common.BitMatrix;
import datamatrix.DataMatrixWriter;
import oned.CodaBarWriter;
import oned.Code128Writer;
import oned.Code39Writer;
import oned.Code93Writer;
import oned.EAN13Writer;
import oned.EAN8Writer;
import oned.ITFWriter;
import oned.UPCAWriter;
import oned.UPCEWriter;
import pdf417.PDF417Writer;
import qrcode.QRCodeWriter;

/**
 * This is the factory class which finds the appropriate Writer subclass for the BarcodeFormat
 * requested and encodes the barcode with the supplied contents.
 */
public final class MultiFormatWriter implements Writer {

  @Override
  public BitMatrix encode(String contents,
                                  BarcodeFormat format,
                                  int width, int height,
                                  Map<EncodeHintType,?> hints) throws WriterException {

    // No writer instance is reused between calls; each call gets a fresh one from the switch.
    Writer writer;
    switch (format) {
      case EAN_8:
        writer = new EAN8Writer();
        break;
      case UPC_E:
        writer = new UPCEWriter();
        break;
      case EAN_13:
        writer = new EAN13Writer();
        break;
      case UPC_A:
        writer = new UPCAWriter();
        break;
      case QR_CODE:
        writer = new QRCodeWriter();
        break;
      case CODE_39:
        writer = new Code39Writer();
        break;
      case CODE_93:
        writer = new Code93Writer();
        break;
      case CODE_128:
        writer = new Code128Writer();
        break;
      case ITF:
        writer = new ITFWriter();
        break;
      case PDF_417:
        writer = new PDF417Writer();
        break;
      case CODABAR:
        writer = new CodaBarWriter();
        break;
      case DATA_MATRIX:
        writer = new DataMatrixWriter();
        break;
      case AZTEC:
        writer = new AztecWriter();
        break;
      // Formats without a case above fail here with IllegalArgumentException before any encoding
      // starts. A null format fails earlier, in the switch itself, with NullPointerException.
      default:
        throw new 
            IllegalArgumentException("No encoder available for format " + format);
    }
    // Contents, size and hints are not checked here; whatever the chosen writer does with them is
    // the result.
    return writer.encode(contents, format, width, height, hints);
  }

  public BitMatrix encode(String contents,
                          BarcodeFormat format,
                          int width,
                          int height) throws WriterException {
    // Null stands for "no hints" and is passed on to whichever writer the five-argument version
    // picks.
    return encode(contents, format, width, height, null);
  }

}
