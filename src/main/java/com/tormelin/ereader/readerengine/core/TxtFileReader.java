/*
 * Reads a text file as decoded lines over a byte window, after choosing its character encoding.
 * The constructor opens the file through the base class and calls init, which notes a UTF-8 BOM
 * and sets up a 12288-byte buffer. It then calls detectCharset, which picks an index into
 * CHARSET_NAMES from a two-byte BOM test, a TextCharsetDetector result or guessCharsetIndex's byte
 * counts. seek keeps filePointer as the logical position and refills buffer whenever the target
 * falls outside bufferStart..bufferEnd. readTextLine and readLineAt scan buffer from filePointer,
 * carry bytes across refills in a growing tempLine, and decode them through decodeBytes; readLines
 * drives them over a byte range and then restores the earlier position.
 */
package com.tormelin.ereader.readerengine.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TxtFileReader extends BaseTxtFileReader {

    /**
     * Index used when detection cannot decide; 3 selects GBK. detectCharset also compares against
     * it to decide whether to run TextCharsetDetector, so a different value set through
     * setDefaultCharsetIndex skips that step for files without a BOM.
     */
    public static int defaultCharsetIndex = 3;
    /**
     * The position in this array is the index stored in charsetIndex and returned by detectCharset
     * and guessCharsetIndex; decodeBytes hands the name at that index to String.
     */
    public final static String[] CHARSET_NAMES = { "", "GB18030", "GB2312", //$NON-NLS-2$ //$NON-NLS-3$
            "GBK", "UTF-8", "BIG5",//$NON-NLS-2$ //$NON-NLS-3$
            "UTF-16LE", "UTF-16BE", "ASCII" };

    public static void setDefaultCharsetIndex(int defaultCharset) {
        defaultCharsetIndex = defaultCharset;
    }

    /**
     * Returns 0 when the file does not exist and defaultCharsetIndex when the stream cannot be
     * opened; otherwise it returns the result of the BOM and content checks below. Exceptions
     * while reading are printed, and the index reached so far is returned.
     */
    public static int detectCharset(String fileName) {

        int autoCharset = 0;
        File file = new File(fileName);
        if (!file.exists()) {
            return autoCharset;
        }

        TxtFileInputStream in = null;
        try {
            in = new TxtFileInputStream(fileName);
            in.seek(0);
        } catch (Exception e) {
            e.printStackTrace();
            autoCharset = defaultCharsetIndex;
            return autoCharset;
        }
        autoCharset = defaultCharsetIndex;
        try {
            int b1, b2;
            b1 = in.read();
            b2 = in.read();

            // Combines the first two bytes into one big-endian value, so EF BB gives 0xEFBB.
            int value = (b1 << 8) + b2;

            switch (value) {
            case 0xEFBB:
                // UTF-8
                autoCharset = 4;
                break;
            case 0xFEFF:
                // UTF-16BE
                autoCharset = 7;
                break;
            case 0xFFFE:
                // UTF-16LE
                autoCharset = 6;
                break;
            default:
                break;
            }

            // The content detector runs only when no BOM matched and the default is still 3; any
            // reported name not listed below leaves the index at 3.
            if (autoCharset == 3) {
                String charset = new TextCharsetDetector().detectCharset(file);
                if (charset.equals("GB18030")) {
                    autoCharset = 1;
                } else if (charset.equals("GB2312")) {
                    autoCharset = 2;
                } else if (charset.equals("GBK")) {
                    autoCharset = 3;
                } else if (charset.equals("UTF-8")) {
                    autoCharset = 4;
                } else if (charset.equals("Big5")) {
                    autoCharset = 5;
                } else if (charset.equals("UTF-16LE")) {
                    autoCharset = 6;
                } else if (charset.equals("UTF-16BE")) {
                    autoCharset = 7;
                } else if (charset.equals("ASCII")) {
                    autoCharset = 8;
                } else if (charset.equals("windows-1252")) {

                    // A windows-1252 result falls back to guessCharsetIndex over at most the first
                    // 2048 bytes.
                    byte[] buffer = new byte[2048];
                    InputStream is = null;
                    try {
                        is = new FileInputStream(fileName);
                        int readbytes = is.read(buffer);
                        autoCharset = guessCharsetIndex(buffer, readbytes);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return autoCharset;
    }

    /**
     * Scores encodings by scanning overlapping byte triples, and a match may skip the bytes it
     * used. When readbytes is 2 or less, including -1 from an empty read, no triple is examined,
     * all counters stay 0, and the result is 3.
     */
    public static int guessCharsetIndex(byte[] buffer, int readbytes) {
        int charsetIndex = defaultCharsetIndex;
        int gbPossible = 0;
        int utf8Possible = 0;
        int utf16Possible = 0;
        int asciiPossible = 0;
        for (int i = 0; i < readbytes - 2; i++) {
            // Java bytes are signed, so negatives are shifted by 256 into 0..255; (byte)0xEF is
            // -17 and becomes 239.
            int b1 = buffer[i];
            int b2 = buffer[i + 1];
            int b3 = buffer[i + 2];
            if (b1 < 0) {
                b1 = 256 + b1;
            }
            if (b2 < 0) {
                b2 = 256 + b2;
            }
            if (b3 < 0) {
                b3 = 256 + b3;
            }

            // A byte in 1..126 followed by a non-zero byte counts for both GB and UTF-8. Followed
            // by a zero byte, it counts into asciiPossible and the zero is skipped; the decision
            // below maps that counter to index 6.
            if (0 < b1 && 0x7f > b1) {
                if (0 != b2) {
                    gbPossible++;
                    utf8Possible++;
                } else {
                    asciiPossible++;
                    i += 1;
                }
            } else if (0 == b1 && 0x7f > b2) {
                i += 1;
                utf16Possible++;
            } else if ((161 == b1 && 163 == b2) || (163 == b1 && 172 == b2) || (163 == b1 && 191 == b2)
                    || (163 == b1 && 161 == b2)) {
                // The fixed byte pairs tested above count only toward GB, and their second byte is
                // skipped.
                gbPossible++;
                i += 1;
            } else if ((227 == b1 && 128 == b2 && 130 == b3) || (239 == b1 && 188 == b2 && 140 == b3)
                    || (239 == b1 && 188 == b2 && 159 == b3) || (239 == b1 && 188 == b2 && 129 == b3)) {
                // The fixed three-byte sequences count only toward UTF-8, and two bytes are
                // skipped.
                utf8Possible++;
                i += 2;
            } else if ((255 == b1 && 12 == b2) || (48 == b1 && 2 == b2) || (255 == b1 && 31 == b2)
                    || (255 == b1 && 1 == b2)) {
                // These fixed pairs count toward utf16Possible, and the second byte is skipped.
                utf16Possible++;
                i += 1;
            }
        }
        // Ties between GB and UTF-8 go to GB. Bytes 'a','b','c' with readbytes 3 examine only i=0,
        // giving gb=1 and utf8=1; the first clause holds, and the result is 3. A non-zero
        // asciiPossible yields 6 only when GB or UTF-8 exceeds it: 'a',0,'b',0,'c',0 gives
        // asciiPossible 2 and nothing else, so no clause holds and the default is returned.
        if ((gbPossible >= utf8Possible && gbPossible > utf16Possible && gbPossible > asciiPossible)
                || (utf8Possible > gbPossible && utf8Possible > utf16Possible && utf8Possible > asciiPossible)
                || (gbPossible == 0 && utf8Possible == 0 && asciiPossible == 0 && utf16Possible == 0)) {
            if (asciiPossible != 0)
                charsetIndex = 6;
            else if (utf8Possible > gbPossible)
                charsetIndex = 4;
            else
                charsetIndex = 3;
        } else if (utf16Possible > gbPossible && utf16Possible > utf8Possible && utf16Possible > asciiPossible) {
            charsetIndex = 7;
        } else {
            charsetIndex = defaultCharsetIndex;
        }
        return charsetIndex;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException for an index outside 0..8.
     */
    public static String getCharsetName(int charsetIndex) {
        return CHARSET_NAMES[charsetIndex];
    }

    /**
     * Set by detectCharset in the constructor. Index 6 changes how readTextLine finds line ends
     * and how many bytes readLineAt keeps.
     */
    public int charsetIndex = 0;
    /**
     * Set by init only for the bytes EF BB BF. It makes the initial position and seek(0) skip
     * three bytes.
     */
    public boolean hasBom = false;

    /**
     * The buffer stays empty with a -1..-1 window until the first seek outside it fills it.
     */
    public TxtFileReader(String name, String mode) throws IOException {
        super(name, mode);
        init(name, mode, 4096 * 3);
        this.charsetIndex = detectCharset(name);
    }

    /**
     * Returns the lines from startPos that end at or before endPos, each with its trailing
     * newline. When the next line runs past endPos, its bytes before endPos are added as well.
     * Returns null when endPos < startPos. For "ab\ncd\n" with 0..4 the result is "ab\n" then "c",
     * and the caller's position is restored afterwards.
     */
    public List<String> readLines(long startPos, long endPos) {
        if (endPos < startPos)
            return null;
        long oldPos = filePointer;

        List<String> result = new ArrayList<String>();
        boolean hasNext = true;

        filePointer = startPos;
        long bos = filePointer, eos = filePointer;
        // Stops after the first line ending past endPos, or when readTextLine returns null at end
        // of file; bos holds where that last line began.
        while (eos <= endPos && hasNext) {
            bos = filePointer;
            String line;
            try {
                line = readTextLine();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }

            eos = filePointer;
            if (line != null) {
                if (eos <= endPos)
                    result.add(line);
            } else {
                hasNext = false;
            }
        }

        // Re-reads the line that crossed endPos from its start, keeping only the bytes before
        // endPos.
        if (eos > endPos && bos > -1) {
            try {
                String nextLine = readLineAt(bos, endPos);
                result.add(nextLine);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            seek(oldPos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        filePointer = oldPos;
        return result;
    }

    // 读取到endPos的字符为止。有可能读取多行
    public String readLineAt(long startPos, long endPos) throws IOException {
        // Decodes from startPos up to but not including endPos without stopping at newlines, so
        // the result can span lines; with charsetIndex 6 it keeps one byte more. Bytes from
        // successive buffer fills are gathered in tempLine. If end of file comes first, it returns
        // the remaining bytes, or null when none remain.
        long oldPos = filePointer;

        seek(startPos);
        byte[] tempLine = null;
        boolean isFirstEnter = true;
        int tempLineLen = 0;
        for (;;) {
            long fa = filePointer;

            // startPointer is filePointer's offset inside buffer, and fa tracks the file position
            // in step with idx until it equals endPos.
            int startPointer = (int) (filePointer - bufferStart);
            int idx = startPointer;
            int len = 0;
            for (; idx < bufferPos; ++idx) {
                if (fa == endPos) {

                    String lineStr;

                    if (isFirstEnter) {
                        // For startPos 3 and endPos 4, fa reaches 4 after one byte, so len is 1
                        // and one byte is decoded, or two for index 6.
                        int lineLen = charsetIndex == 6 ? len + 1 : len;
                        lineStr = decodeBytes(buffer, startPointer, lineLen);
                    } else {
                        if (charsetIndex == 6) {
                            len++;
                        }
                        int newLen = tempLineLen + len;
                        if (newLen >= tempLine.length) {
                            byte[] newBuffer = new byte[newLen];
                            System.arraycopy(tempLine, 0, newBuffer, 0, tempLine.length);
                            tempLine = newBuffer;
                        }
                        System.arraycopy(buffer, startPointer, tempLine, tempLineLen, len);
                        lineStr = decodeBytes(tempLine, 0, newLen);
                    }
                    seek(oldPos);
                    return lineStr;
                }

                fa++;
                len++;
            }
            // When the window is exhausted on the first pass and the file ends there, the bytes go
            // straight from buffer; otherwise a scratch array of bufferSize is created.
            if (tempLine == null) {
                if (filePointer + len >= fileLength) {
                    if (len == 0) {
                        return null;
                    }
                    seek(filePointer + len);
                    return decodeBytes(buffer, startPointer, len + tempLineLen);
                }
                tempLine = new byte[bufferSize];
            }
            // Doubles tempLine when the bytes collected so far plus this chunk would fill it.
            if (idx + tempLineLen - startPointer >= tempLine.length) {
                byte[] newBuffer = new byte[tempLine.length << 1];
                System.arraycopy(tempLine, 0, newBuffer, 0, tempLine.length);
                tempLine = newBuffer;
            }
            System.arraycopy(buffer, startPointer, tempLine, tempLineLen, len);
            if (idx + filePointer - startPointer >= fileLength) {
                seek(oldPos);
                if (len == 0) {
                    return null;
                }
                return decodeBytes(tempLine, 0, len + tempLineLen);
            }
            isFirstEnter = false;
            // Moving past the consumed chunk lands outside the window, so seek refills buffer and
            // the next pass continues there.
            seek(filePointer + len);
            tempLineLen += len;
        }
    }

    /**
     * Returns the next line including its newline and advances past it, or returns null at end of
     * file. A final line without a newline is returned as it is. Lines that cross the window end
     * are assembled in tempLine across refills.
     */
    public String readTextLine() throws IOException {
        // Returns null when filePointer lies before the window start.
        if ((int) (filePointer - bufferStart) < 0) {
            return null;
        }

        boolean isFirstEnter = true;
        byte[] tempLine = null;
        int tempLineLen = 0;
        for (;;) {
            int startPointer = (int) (filePointer - bufferStart);
            int len = 0;
            int idx = startPointer;
            for (; idx < bufferPos; ++idx) {
                int lineLen = len + 1;
                // 以/n或/n/0结束
                if (0x0a == buffer[idx] && !(charsetIndex == 6 && 0 != buffer[idx + 1])) {
                    if (charsetIndex == 6) {
                        lineLen = len + 2;
                    }

                    if (isFirstEnter) {
                        String lineStr = decodeBytes(buffer, startPointer, lineLen);
                        seek(filePointer + lineLen);
                        return lineStr;
                    }
                    int newLen = tempLineLen + lineLen;
                    // Grows tempLine to the exact final length when the last chunk does not fit.
                    if (newLen >= tempLine.length) {
                        byte[] newBuffer = new byte[newLen];
                        System.arraycopy(tempLine, 0, newBuffer, 0, tempLine.length);
                        tempLine = newBuffer;
                    }
                    System.arraycopy(buffer, startPointer, tempLine, tempLineLen, lineLen);
                    seek(filePointer + lineLen);
                    return decodeBytes(tempLine, 0, newLen);
                }
                len = lineLen;
            }
            if (tempLine == null) {
                if (filePointer + len >= fileLength) {
                    if (len == 0) {
                        return null;
                    }
                    seek(filePointer + len);
                    return decodeBytes(buffer, startPointer, len + tempLineLen);
                }
                tempLine = new byte[bufferSize];
            }
            if (idx + tempLineLen - startPointer >= tempLine.length) {
                byte[] newBuffer = new byte[tempLine.length << 1];
                System.arraycopy(tempLine, 0, newBuffer, 0, tempLine.length);
                tempLine = newBuffer;
            }
            System.arraycopy(buffer, startPointer, tempLine, tempLineLen, len);
            // If this chunk reaches end of file, the accumulated bytes become the last line.
            if (filePointer + len >= fileLength) {
                if (len == 0) {
                    return null;
                }
                seek(filePointer + len);
                return decodeBytes(tempLine, 0, len + tempLineLen);
            }
            // The seek refills buffer for the new position, and scanning resumes at its offset.
            seek(filePointer + len);
            tempLineLen += len;
            isFirstEnter = false;
        }
    }

    public final long max(long a, long b) {
        return a > b ? a : b;
    }

    /**
     * Set by init to the byte count from the base class, while setLength stores one less than the
     * requested length; seek and read compare positions against it.
     */
    public long fileLength; // File length.
    /**
     * The logical position can differ from the base class position, which read and fillBuffer
     * reposition before each access.
     */
    public long filePointer; // Current file pointer.
    /**
     * File offset of buffer[0]; it is -1 until the first fill.
     */
    public long bufferStart; // Buffer start position.
    /**
     * Set to bufferStart + bufferSize - 1 by each refilling seek, however many bytes were actually
     * read.
     */
    public long bufferEnd; // Buffer end position.
    public byte[] buffer; // Buffer
    /**
     * Set to the count returned by fillBuffer; the line scans stop at it.
     */
    public int bufferPos; // Number of bytes read into the buffer.
    /**
     * Only the bits of bufferSize - 1 are cleared. With 12288 the mask is ~0x2FFF, and seek(20000)
     * gives bufferStart 16384, so a target never lies more than bufferSize - 1 past the window
     * start.
     */
    public long alignMask; // Buffer align mask(limit length).
    public int bufferSize;

    /**
     * A missing file is only printed and setup continues. The position starts past a detected BOM.
     */
    public final void init(String name, String mode, int bufSize) throws IOException {
        InputStream in = null;
        try {
            in = new FileInputStream(name);
            byte[] tag = new byte[4];

            in.read(tag);

            if (tag[0] == (byte) 0xef && tag[1] == (byte) 0xbb && tag[2] == (byte) 0xbf) {
                hasBom = true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null)
                in.close();
        }

        fileLength = super.length();
        filePointer = getBomAdjustedPosition();
        bufferSize = bufSize;
        buffer = new byte[bufferSize];
        alignMask = ~(bufferSize - 1L);
        bufferPos = 0;
        bufferStart = -1;
        bufferEnd = -1;
    }

    /**
     * Decodes length bytes from start with the current charset and turns tabs and carriage returns
     * into spaces, so "a\tb\r\n" becomes "a b \n". Returns "" when length is 0 or less, and null
     * when the charset name is not supported. When length - start exceeds the array size, the
     * count is capped at buffer.length.
     */
    public final String decodeBytes(byte[] buffer, int start, int length) {
        String line = null;
        if (length <= 0) {
            return "";
        }

        int bf = (buffer.length < length - start) ? buffer.length : length;

        try {
            line = new String(buffer, start < 0 ? 0 : start, bf, getCharsetName(charsetIndex));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (null != line) {
            if (-1 != line.indexOf('\t') || -1 != line.indexOf('\r')) {
                line = line.replace('\t', ' ');
            }
            if (-1 != line.indexOf('\r'))
                line = line.replace('\r', ' ');
        }

        return line;
    }

    /**
     * Adds 3 to the base class position when a UTF-8 BOM is present.
     */
    public final long getBomAdjustedPosition() throws IOException {
        if (hasBom) {
            return super.getFilePointer() + 3;
        } else {
            return super.getFilePointer();
        }
    }

    /**
     * Loads up to buffer.length bytes from bufferStart through the base class and returns the
     * count it read.
     */
    public final int fillBuffer() throws IOException {
        super.seek(bufferStart);
        return super.read(buffer, 0, buffer.length);
    }

    /**
     * Close the file.
     */
    @Override
    public void close() throws IOException {
        super.close();
    }

    /**
     * Get file pointer.
     */
    @Override
    public long getFilePointer() throws IOException {
        // Returns this class's logical position, not the base class position.
        return filePointer;
    }

    /**
     * Get file length.
     */
    @Override
    public long length() throws IOException {
        // Reports one more than fileLength, or the base class length when that is larger.
        return max(fileLength + 1, super.length());
    }

    /**
     * Set file length.
     */
    @Override
    public void setLength(long max) throws IOException {
        // Stores one below the requested length, clamped at 0.
        if (max > 0) {
            fileLength = max - 1;
        } else {
            fileLength = 0;
        }
        super.setLength(max);
    }

    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Read byte data into byte array. If the reading data is in the buffer, it
     * will simply recover from the buffer. Otherwise it will seek to the data
     * and call super class's read method.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // The buffer is used only when the range ends within bufferEnd and before fileLength. With
        // fp 100, window 0..12287 and len 10, buffer[100..109] is copied and the position moves to
        // 110. Otherwise the base class reads at filePointer, and len is capped when the range
        // passes fileLength.
        int rtnLen;
        long fp = filePointer;
        long posEnd = fp + len - 1; // Position of the last byte to read.

        // The needed data is not entirely in the buffer.
        if (posEnd > bufferEnd || posEnd >= fileLength) {
            if (posEnd > fileLength) { // If not long enough, limit to the
                                       // remaining length.
                len = (int) (length() - filePointer + 1);
            }
            // We need to seek first, in case that super class's file pointer is
            // not
            // point to the right place.
            super.seek(filePointer);
            rtnLen = super.read(b, off, len);
            posEnd = filePointer + rtnLen - 1;

        } else { // The needed data is in the buffer.
            // Recover them from the buffer.
            System.arraycopy(buffer, (int) (fp - bufferStart), b, off, len);
            rtnLen = len;
        }
        // Either path moves filePointer through seek, which refills the window if needed.
        seek(posEnd + 1);
        return rtnLen;
    }

    /**
     * Seek to the given position. If within the buffer, simply set the file
     * pointer to the given position. Otherwise fill the buffer first.
     */
    @Override
    public void seek(long pos) throws IOException {
        // Maps position 0 to 3 when a BOM is present, so a caller asking for the file start lands
        // on the first byte after it.
        if (hasBom && 0 == pos)
            pos += 3;

        if (pos < 0) {
            pos = 0;
        }
        // Refills only for targets outside the window. In-file targets get an aligned window; an
        // empty file at 0, or one past the end, gets an empty window at pos. Any other target
        // keeps the old buffer contents while bufferEnd is recomputed.
        if (pos < bufferStart || pos > bufferEnd) {
            if (pos >= 0 && pos <= fileLength && fileLength != 0) {
                bufferStart = (pos) & alignMask;
                bufferPos = fillBuffer();
            } else if ((0 == pos && 0 == fileLength) || fileLength + 1 == pos) {
                bufferStart = pos;
                bufferPos = 0;
            }
            bufferEnd = bufferStart + bufferSize - 1;

        }
        // filePointer takes pos even when no branch refilled the buffer.
        filePointer = pos;

    }

}
