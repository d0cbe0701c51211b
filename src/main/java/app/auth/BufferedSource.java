/*
 * Declares a buffered byte reader that is both an okio Source and a NIO ReadableByteChannel. It
 * combines integer reads of several widths in both byte orders, reads into byte arrays, strings
 * and ByteStrings, skipping, lookahead checks and direct access to its underlying Buffer. The
 * interface holds only the contract: buffering, end-of-data and error behaviour are left to its
 * implementations.
 */
package app.auth;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Sink;
import okio.Source;

public interface BufferedSource extends Source, ReadableByteChannel {
    short readShortLe() throws IOException;
    void skip(long byteCount) throws IOException;
    byte[] readByteArray(long byteCount) throws IOException;
    int readInt() throws IOException;

    String readUtf8(long byteCount) throws IOException;
    void require(long byteCount) throws IOException;
    boolean exhausted() throws IOException;
    int readIntLe() throws IOException;
    long indexOf(Sink sink) throws IOException;
    InputStream inputStream();
    void readTo(Buffer buffer, long byteCount) throws IOException;
    void readFully(byte[] sink) throws IOException;
    long readLong() throws IOException;
    Buffer buffer();
    boolean request(long byteCount) throws IOException;
    String readString(Charset charset) throws IOException;
    boolean startsWith(ByteString byteString) throws IOException;

    short readShort() throws IOException;

    long readLongLe() throws IOException;

    byte[] readByteArray() throws IOException;

    byte readByte() throws IOException;

    long completeSegmentByteCount() throws IOException;

    long size() throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    String readUtf8Line() throws IOException;
}
