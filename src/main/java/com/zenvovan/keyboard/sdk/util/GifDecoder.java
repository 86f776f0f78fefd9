/*
 * Decodes a complete GIF held in a byte array into a list of full-screen ARGB bitmaps, each with
 * its delay. read() resets state and parses the header, screen descriptor and global color table,
 * then readContents walks the blocks in order: extensions set the pending disposal, transparency,
 * delay or loop count, and each image descriptor goes through readBitmap. readBitmap picks the
 * active color table, LZW-decodes indices into pixels, and composes them over the previous frame.
 * Failures set the status field instead of throwing, and each reader checks err(). The last*
 * fields carry one frame's state into the next, so frames must be decoded in stream order.
 */
package com.zenvovan.keyboard.sdk.util;

import android.graphics.Bitmap;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.model.GifFrame;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * One instance holds the state of one decode; calling read again replaces the frame list and
 * resets status and frame count through init.
 */
public class GifDecoder {
    /**
     * Values returned by read: FORMAT_ERROR for malformed or truncated data, OPEN_ERROR when read
     * is given null; the decoder body sets the matching literals 1 and 2 directly.
     */
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OK = 0;
    public static final int STATUS_OPEN_ERROR = 2;
    private int bgColor;//背景颜色
    private int bgIndex;//背景索引
    private Bitmap bitmap;
    /**
     * Holds one data sub-block; its size comes from a single unsigned byte, so it never exceeds
     * 255 bytes.
     */
    private byte[] block = new byte[256];
    private int blockSize = 0;
    private ByteBuffer buffer;//缓存
    private byte[] data;//图片数据
    private int delay = 0;//下一帧延迟
    private int frameCount;//所有帧
    private List<GifFrame> frames;//帧数集合
    private boolean gctFlag;//是否存在全局颜色表
    private int gctSize;//全局颜色表大小
    private int[] gct;//全局颜色表
    private int height;//Gif屏幕高度
    private int ih;//帧图片高度
    private boolean interlace;//是否交织存放图片
    private int iw;//帧图片宽度
    private int ix;//帧图片起始位置
    private int iy;//帧图片起始位置
    private int[] act;//活动颜色表(activeColorTable)
    private byte[] pixels;//像素数据
    private short[] prefix;
    private byte[] suffix;
    private byte[] pixelStack;
    private Bitmap lastBitmap;//上一帧图片
    private int lastBgColor;//上一帧背景颜色
    /**
     * Disposal method of the frame just composed, consumed by composeFrame for the next frame: 2
     * clears that frame's rectangle, 3 restores the frame before it.
     */
    private int lastDispose = 0;
    private int lastIx;
    private int lastIy;
    private int lastIw;
    private int lastIh;
    private int loopCount = 1;//循环次数
    private int lctSize;//局部颜色表大小
    private boolean lctFlag;//是否存在局部颜色表
    private int[] lct;//局部颜色表
    private boolean transparency = false;
    private int status;//转码的状态
    private int pixelAspect;//像素宽高比
    /**
     * Set by readGraphicControlExt for the upcoming image and moved into lastDispose by
     * resetFrame.
     */
    private int pendingFrameDispose = 0;//下一帧需要处理的消息
    private int transparentColorIndex;//透明颜色索引
    private int width;//屏幕宽度

    /**
     * 获取延时
     */
    public int getDelay(int n) {
        // Returns -1 for any index outside 0..frameCount-1; delays are stored in milliseconds, the
        // GIF hundredths value times 10.
        this.delay = -1;
        if (n >= 0 && n < this.frameCount) {
            this.delay = this.frames.get(n).getDelay();
        }
        return this.delay;
    }

    public int getFrameCount() {
        return this.frameCount;
    }

    /**
     * 返回第一帧的Bitmap
     */
    public Bitmap getBitmap() {
        return getBitmap(0);
    }

    /**
     * 获取循环次数
     */
    public int getLoopCount() {
        return this.loopCount;
    }

    /**
     * Builds a width*height ARGB array seeded from the previous frame, applies that frame's
     * disposal, then paints the current frame's indices through act; the color 0 leaves the
     * underlying pixel in place.
     */
    private void composeFrame() {
        int[] dest = new int[(this.width * this.height)];
        if (this.lastDispose > 0) {
            // frameCount has already been incremented for the current frame, so the previous frame
            // sits at frameCount-2 and n-1 is the frame before it; e.g. the fourth frame gives n=2
            // and restores frame 1, while the second frame gives n=0 and starts from a blank
            // canvas.
            if (this.lastDispose == 3) {
                int n = this.frameCount - 2;
                if (n > 0) {
                    this.lastBitmap = getBitmap(n - 1);
                } else {
                    this.lastBitmap = null;
                }
            }
            if (this.lastBitmap != null) {
                this.lastBitmap.getPixels(dest, 0, this.width, 0, 0, this.width, this.height);
                // Uses the current frame's transparency flag: with transparency the old rectangle
                // becomes fully transparent, otherwise the background color.
                if (this.lastDispose == 2) {
                    int bg = 0;
                    if (!this.transparency) {
                        bg = this.lastBgColor;
                    }
                    for (int i = 0; i < this.lastIh; i++) {
                        int row = this.lastIy + i;
                        if (row >= this.height) {
                            break;
                        }
                        int start = (row * this.width) + this.lastIx;
                        int end = this.lastIw + start;
                        int rowEnd = (row + 1) * this.width;
                        // Clips the cleared span to the end of its row so it cannot wrap onto the
                        // next row.
                        if (end > rowEnd) {
                            end = rowEnd;
                        }
                        for (int k = start; k < end; k++) {
                            dest[k] = bg;
                        }
                    }
                }
            }
        }
        // Interlaced images store rows in four passes: every 8th from 0, every 8th from 4, every
        // 4th from 2, then every 2nd from 1; for ih=10 the order is 0,8,4,2,6,1,3,5,7,9.
        int inc = 8;
        int pass = 1;
        int iLine = 0;
        for (int i = 0; i < this.ih; i++) {
            int line;
            if (this.interlace) {
                if (iLine >= this.ih) {
                    pass++;
                    switch (pass) {
                        case 2:
                            iLine = 4;
                            break;
                        case 3:
                            iLine = 2;
                            inc = 4;
                            break;
                        case 4:
                            iLine = 1;
                            inc = 2;
                            break;
                        default:
                            break;
                    }
                }
                line = iLine;
                iLine += inc;
            } else {
                line = i;
            }
            line += this.iy;
            if (line < this.height) {
                int lineStart = this.width * line;
                int dx = lineStart + this.ix;
                int dlim = this.iw + dx;
                // 裁剪到屏幕宽度
                if (this.width + lineStart < dlim) {
                    dlim = this.width + lineStart;
                }
                // Decoded indices are stored in stream order, so data row i starts at iw*i
                // whatever screen line it maps to.
                int sx = this.iw * i;
                while (dx < dlim) {
                    int index = this.pixels[sx] & 0xff;
                    sx++;
                    int color = this.act[index];
                    // Zero appears only for the transparent entry cleared in readBitmap or for
                    // indices past the table's real size, so those pixels keep what was
                    // underneath.
                    if (color != 0) {
                        dest[dx] = color;
                    }
                    dx++;
                }
            }
        }
        // Replaces the empty bitmap created in readBitmap.
        this.bitmap = Bitmap.createBitmap(dest, this.width, this.height, Bitmap.Config.ARGB_8888);
    }

    /**
     * 根据索引返回Bitmap对象
     *
     * @param n
     * @return Bitmap
     */
    public Bitmap getBitmap(int n) {
        return this.frameCount <= 0 ? null : getFrame(n).getBitmap();
    }

    /**
     * 返回索引对应帧
     */
    public GifFrame getFrame(final int position) {
        // Wraps the position modulo frameCount, so position 5 with 3 frames returns frame 2;
        // position must not be negative.
        if (this.frameCount <= 0) {
            return null;
        }
        return this.frames.get(position % this.frameCount);
    }

    public int read(byte[] data) {
        init();
        if (data != null) {
            this.data = data;
            this.buffer = ByteBuffer.wrap(data);
            ((Buffer) this.buffer).rewind();
            this.buffer.order(ByteOrder.LITTLE_ENDIAN);
            readHeader();
            if (!err()) {
                readContents();
                if (this.frameCount < 0) {
                    this.status = 1;
                }
            }
        } else {
            this.status = 2;
        }
        return this.status;
    }

    /**
     * LZW解码当前帧的像素数据
     */
    private void decodeBitmapData() {
        int pixelCount = this.iw * this.ih;
        if (this.pixels == null || this.pixels.length < pixelCount) {
            this.pixels = new byte[pixelCount];
        }
        if (this.prefix == null) {
            this.prefix = new short[4096];
        }
        if (this.suffix == null) {
            this.suffix = new byte[4096];
        }
        if (this.pixelStack == null) {
            this.pixelStack = new byte[4097];
        }
        int dataSize = readByte();
        // Code widths start at dataSize+1 and the dictionary caps codes at 12 bits, so larger
        // minimum sizes are rejected.
        if (dataSize > 11) {
            this.status = 1;
            return;
        }
        // For dataSize 8: clear=256, endOfInformation=257, first free code 258, initial width 9
        // bits.
        int clear = 1 << dataSize;
        int endOfInformation = clear + 1;
        int available = clear + 2;
        int codeSize = dataSize + 1;
        int codeMask = (1 << codeSize) - 1;
        for (int code = 0; code < clear; code++) {
            this.prefix[code] = 0;
            this.suffix[code] = (byte) code;
        }
        int pi = 0;
        int top = 0;
        int first = 0;
        int datum = 0;
        int count = 0;
        int bits = 0;
        int oldCode = -1;
        int bi = 0;
        while (pi < pixelCount) {
            int code;
            if (top == 0) {
                // Bytes are appended above the bits already held, least significant first, until a
                // full code is available.
                if (bits < codeSize) {
                    // 读取更多数据
                    if (count == 0) {
                        count = readBlock();
                        if (count <= 0) {
                            break;
                        }
                        bi = 0;
                    }
                    datum += (this.block[bi] & 0xff) << bits;
                    bits += 8;
                    bi++;
                    count--;
                    continue;
                }
                code = datum & codeMask;
                datum >>= codeSize;
                bits -= codeSize;
                // A code beyond the next free slot cannot be decoded, so decoding stops and the
                // rest of the frame is zero-filled.
                if (code > available || code == endOfInformation) {
                    break;
                }
                if (code == clear) {
                    codeSize = dataSize + 1;
                    codeMask = (1 << codeSize) - 1;
                    available = clear + 2;
                    oldCode = -1;
                    continue;
                }
                // The first code after a clear is a single root value, emitted directly with no
                // dictionary entry added.
                if (oldCode == -1) {
                    this.pixelStack[top] = this.suffix[code];
                    top++;
                    oldCode = code;
                    first = code;
                    continue;
                }
                int stackTop;
                int current;
                // The code is not in the table yet: its string is the previous string plus that
                // string's first value.
                if (code == available) {
                    this.pixelStack[top] = (byte) first;
                    stackTop = top + 1;
                    current = oldCode;
                } else {
                    stackTop = top;
                    current = code;
                }
                // Walks the prefix chain back to a root, pushing suffixes, so the stack pops
                // values in display order.
                while (current > clear) {
                    this.pixelStack[stackTop] = this.suffix[current];
                    current = this.prefix[current];
                    stackTop++;
                }
                first = this.suffix[current] & 0xff;
                // Once all 4096 slots are used, decoding stops here and the remaining pixels
                // become index 0.
                if (available >= 4096) {
                    break;
                }
                this.pixelStack[stackTop] = (byte) first;
                top = stackTop + 1;
                this.prefix[available] = (short) oldCode;
                this.suffix[available] = (byte) first;
                available++;
                // Widens codes when the slot count reaches a power of two: width 9 with mask 511
                // becomes width 10 with mask 1023 when available hits 512.
                if ((available & codeMask) == 0 && available < 4096) {
                    codeSize++;
                    codeMask += available;
                }
            } else {
                // While the stack still holds values, no new code is read and oldCode stays
                // unchanged.
                code = oldCode;
            }
            top--;
            this.pixels[pi] = this.pixelStack[top];
            pi++;
            oldCode = code;
        }
        for (; pi < pixelCount; pi++) {
            this.pixels[pi] = 0;
        }
    }

    private boolean err() {
        return this.status != 0;
    }

    private void init() {
        this.status = 0;
        this.frameCount = 0;
        this.frames = Lists.newArrayList();
        this.gct = null;
        this.lct = null;
    }

    /**
     * 根据buffer读取字节
     */
    private int readByte() {
        // Returns 0 and sets the format error when the buffer is exhausted, so callers keep
        // running and check err().
        int curByte = 0;
        try {
            curByte = this.buffer.get() & 255;
        } catch (Exception e) {
            this.status = 1;
        }
        return curByte;
    }

    /**
     * Reads a length byte and then that many bytes into block; returns the count read, 0 for the
     * terminating empty sub-block.
     */
    private int readBlock() {
        this.blockSize = readByte();
        int n = 0;
        if (this.blockSize > 0) {
            try {
                while (n < this.blockSize) {
                    int count = this.blockSize - n;
                    this.buffer.get(this.block, n, count);
                    n += count;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed bulk get leaves n at 0, which marks the stream as truncated.
            if (n < this.blockSize) {
                this.status = 1;
            }
        }
        return n;
    }

    /**
     * 读取颜色表
     */
    private int[] readColorTable(int ncolors) {
        // The table always has 256 entries so any byte index is in range; entries past ncolors
        // stay 0 (treated as transparent) and real entries get full alpha. Returns null when the
        // data runs out.
        byte[] buffer = new byte[(ncolors * 3)];
        int[] tab = null;
        try {
            this.buffer.get(buffer);
            tab = new int[256];
            int j = 0;
            for (int i = 0; i < ncolors; i++) {
                int r = buffer[j] & 0xff;
                j++;
                int g = buffer[j] & 0xff;
                j++;
                int b = buffer[j] & 0xff;
                j++;
                tab[i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        } catch (BufferUnderflowException e) {
            this.status = 1;
        }
        return tab;
    }

    private void readContents() {
        do {
            int code = readByte();
            switch (code) {
                // GIF extension introducer; the label that follows selects plain text (1), graphic
                // control (249), comment (254) or application (255).
                case 33:
                    switch (readByte()) {
                        case 1:
                            skip();
                            break;
                        case 249:
                            readGraphicControlExt();
                            break;
                        case 254:
                            skip();
                            break;
                        case 255:
                            boolean isgifext = true;
                            readBlock();
                            // The first sub-block of an application extension carries an
                            // 11-character identifier; only the NETSCAPE2.0 one is parsed for a
                            // loop count.
                            String app = "";
                            for (int i = 0; i < 11; i++) {
                                app = app + ((char) this.block[i]);
                            }
                            if (!app.equals("NETSCAPE2.0")) {
                                isgifext = false;
                            }
                            if (!isgifext) {
                                skip();
                                break;
                            } else {
                                readNetscapeExt();
                                break;
                            }
                        default:
                            skip();
                            break;
                    }
                    break;
                // Image separator; 59 is the trailer that ends the stream normally, and any other
                // byte stops the loop as a format error.
                case 44:
                    readBitmap();
                    break;
                case 59:
                    return;
                default:
                    this.status = 1;
                    break;
            }
        } while (!err());
    }

    private void readGraphicControlExt() {
        boolean z = true;
        // Skips the block's length byte; the final readByte consumes the block terminator.
        readByte();
        int packed = readByte();
        // Disposal sits in bits 2–4 and transparency in bit 0; e.g. packed 0x09 gives disposal 2
        // with transparency. Unspecified disposal 0 is treated as 1, keeping the previous frame as
        // the base.
        this.pendingFrameDispose = (packed & 28) >> 2;
        if (this.pendingFrameDispose == 0) {
            this.pendingFrameDispose = 1;
        }
        if ((packed & 1) == 0) {
            z = false;
        }
        this.transparency = z;
        this.delay = readShort() * 10;
        this.transparentColorIndex = readByte();
        readByte();
    }

    private void readHeader() {
        String id = "";
        for (int i = 0; i < 6; i++) {
            id = id + ((char) readByte());
        }
        // Only the three-character signature is checked; the version characters are ignored.
        if (id.startsWith("GIF")) {
            readLSD();
            if (this.gctFlag && !err()) {
                this.gct = readColorTable(this.gctSize);
                if (this.gct != null) {
                    this.bgColor = this.gct[this.bgIndex];
                }
                return;
            }
            return;
        }
        this.status = 1;
    }

    /**
     * 读取Bitmap的位置、宽高、颜色表、像素数据
     */
    private void readBitmap() {
        boolean z = true;
        this.ix = readShort();
        this.iy = readShort();
        this.iw = readShort();
        this.ih = readShort();
        int packed = readByte();
        // Bit 7 flags a local table, bits 0–2 give its size as 2^(n+1) (0x87 means 256 colors),
        // and bit 6 flags interlacing.
        if ((packed & 128) == 0) {
            z = false;
        }
        this.lctFlag = z;
        this.lctSize = (int) Math.pow(2.0d, (double) ((packed & 7) + 1));
        this.interlace = (packed & 64) != 0;
        if (this.lctFlag) {
            this.lct = readColorTable(this.lctSize);
            this.act = this.lct;
        } else {
            this.act = this.gct;
            // With no local table, a background index equal to the transparent index makes the
            // background transparent.
            if (this.bgIndex == this.transparentColorIndex) {
                this.bgColor = 0;
            }
        }
        if (this.act == null) {
            this.status = 1;
        }
        // Rejects an empty screen and dimensions whose products overflow int before any arrays are
        // sized from them.
        if (this.width <= 0 || this.height <= 0
                || (long) this.width * this.height > Integer.MAX_VALUE
                || (long) this.iw * this.ih > Integer.MAX_VALUE) {
            this.status = 1;
        }
        int save = 0;
        if (this.transparency && !err()) {
            // Temporarily zeroes the transparent entry so composeFrame skips it; it is restored
            // below because act may be the global table shared by later frames.
            save = this.act[this.transparentColorIndex];
            this.act[this.transparentColorIndex] = 0;
        }
        if (!err()) {
            decodeBitmapData();
            // Consumes any sub-blocks left after the LZW data, up to and including the terminator.
            skip();
            if (!err()) {
                // Incremented before composeFrame, which relies on it for the disposal-3 lookup.
                this.frameCount++;
                this.bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
                composeFrame();
                this.frames.add(new GifFrame(this.bitmap, this.delay));
                if (this.transparency) {
                    this.act[this.transparentColorIndex] = save;
                }
                resetFrame();
            }
        }
    }

    /**
     * 读取屏幕逻辑尺寸
     */
    private void readLSD() {
        this.width = readShort();
        this.height = readShort();
        int packed = readByte();
        this.gctFlag = (packed & 128) != 0;
        // 2 << n equals 2^(n+1); packed low bits 7 give 256 entries.
        this.gctSize = 2 << (packed & 7);
        this.bgIndex = readByte();
        this.pixelAspect = readByte();
    }

    /**
     * Reads sub-blocks until the empty terminator; a sub-block starting with 1 carries the loop
     * count as a little-endian 16-bit value.
     */
    private void readNetscapeExt() {
        do {
            readBlock();
            if (this.block[0] == 1) {
                this.loopCount = (this.block[1] & 255) | ((this.block[2] & 255) << 8);
            }
            if (this.blockSize <= 0) {
                return;
            }
        } while (!err());
    }

    private int readShort() {
        // Little-endian: low byte first. After an error both reads return 0, so the result is 0.
        return readByte() | (readByte() << 8);
    }

    /**
     * Moves this frame's geometry, disposal, bitmap and background into the last* fields for the
     * next frame, and clears the per-frame control values so a frame without its own graphic
     * control block gets no disposal, no transparency and zero delay.
     */
    private void resetFrame() {
        this.lastDispose = this.pendingFrameDispose;
        this.lastIx = this.ix;
        this.lastIy = this.iy;
        this.lastIw = this.iw;
        this.lastIh = this.ih;
        this.lastBitmap = this.bitmap;
        this.lastBgColor = this.bgColor;
        this.pendingFrameDispose = 0;
        this.transparency = false;
        this.delay = 0;
        this.lct = null;
    }

    /**
     * 跳过其他分组
     */
    private void skip() {
        // Discards sub-blocks up to the empty terminator, or stops on error.
        do {
            readBlock();
            if (this.blockSize <= 0) {
                return;
            }
        } while (!err());
    }
}
