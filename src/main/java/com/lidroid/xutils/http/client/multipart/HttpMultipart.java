/*
 * Builds a multipart request body from form parts and streams it to an OutputStream. Parts are
 * kept in insertion order in a list that getBodyParts hands out directly. One routine, doWriteTo,
 * does both jobs. writeTo runs it with content and reports progress through the CallBackInfo
 * position. getTotalLength runs it without content into memory and adds each body's declared
 * length. The mode picks the headers: STRICT writes every header field in the default charset,
 * while BROWSER_COMPATIBLE writes Content-Disposition, plus Content-Type for file parts, in the
 * part charset.
 */
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Writes each part as "--", boundary, CRLF, headers, CRLF, body and CRLF, then the closing "--"
 * boundary "--" CRLF. getTotalLength() measures length with this same routine.
 */
class HttpMultipart {

    private String subType;
    private final Charset charset;
    private final String boundary;
    private final List<FormBodyPart> parts;
    private final HttpMultipartMode mode;

    public HttpMultipart(String subType, Charset charset, final String boundary, final HttpMultipartMode mode) {
        super();
        if (subType == null) {
            throw new IllegalArgumentException("Multipart subtype may not be null");
        }
        if (boundary == null) {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.subType = subType;
        // A null charset falls back to MIME.DEFAULT_CHARSET. This charset encodes the boundary and
        // the browser-compatible headers.
        this.charset = charset != null ? charset : MIME.DEFAULT_CHARSET;
        this.boundary = boundary;
        this.parts = new ArrayList<FormBodyPart>();
        this.mode = mode;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public List<FormBodyPart> getBodyParts() {
        return parts;
    }

    public void addBodyPart(FormBodyPart bodyPart) {
        // Null parts are dropped without error, so the write and length loops never meet a null
        // part.
        if (bodyPart == null) return;
        this.parts.add(bodyPart);
    }

    public String getBoundary() {
        return boundary;
    }

    private void doWriteTo(
            final HttpMultipartMode mode,
            final OutputStream out,
            boolean writeContent) throws IOException {
        // Progress goes to CallBackInfo.DEFAULT, whose pos is reset and advanced just like a
        // caller's object.
        doWriteTo(mode, out, MultipartEntity.CallBackInfo.DEFAULT, writeContent);
    }

    private void doWriteTo(
            final HttpMultipartMode mode,
            final OutputStream out,
            MultipartEntity.CallBackInfo callBackInfo,
            boolean writeContent) throws IOException {
        // pos restarts at zero on every call and counts the framing bytes this method writes. The
        // same object is handed to each body before its content is written.
        callBackInfo.pos = 0;
        final ByteArrayBuffer boundary = encode(this.charset, getBoundary());
        for (final FormBodyPart part: parts) {
            // A false answer from doCallBack cancels before the next part's boundary is written.
            // It surfaces as an InterruptedIOException, so callers see it as an I/O failure.
            if (!callBackInfo.doCallBack(true)) throw new InterruptedIOException("cancel");
            writeBytes(TWO_DASHES, out);
            callBackInfo.pos += TWO_DASHES.length();
            writeBytes(boundary, out);
            callBackInfo.pos += boundary.length();
            writeBytes(CR_LF, out);
            callBackInfo.pos += CR_LF.length();
            final MinimalFieldHeader header = part.getHeader();
            switch (mode) {
                case STRICT:
                    for (final MinimalField field: header) {
                        writeField(field, out);
                        // The count mirrors writeField: the name and body bytes plus ": " and
                        // CRLF. For example, "Content-Type" (12 bytes) with "text/plain" (10) adds
                        // 12+10+2+2 = 26.
                        callBackInfo.pos += encode(MIME.DEFAULT_CHARSET, field.getName() + field.getBody()).length() + FIELD_SEP.length() + CR_LF.length();
                    }
                    break;
                case BROWSER_COMPATIBLE:
                    // Write Content-Disposition, plus Content-Type for file parts
                    // Use content charset
                    final MinimalField cd = header.getField("Content-Disposition");
                    writeField(cd, this.charset, out);
                    callBackInfo.pos += encode(charset, cd.getName() + cd.getBody()).length() + FIELD_SEP.length() + CR_LF.length();
                    final String filename = part.getBody().getFilename();
                    // A non-null filename marks a file part, which is the only case that also gets
                    // a Content-Type line.
                    if (filename != null) {
                        final MinimalField ct = header.getField("Content-Type");
                        writeField(ct, this.charset, out);
                        callBackInfo.pos += encode(charset, ct.getName() + ct.getBody()).length() + FIELD_SEP.length() + CR_LF.length();
                    }
                    break;
            }
            writeBytes(CR_LF, out);
            callBackInfo.pos += CR_LF.length();
            // With writeContent false only framing is written, and that is what getTotalLength() measures.
            if (writeContent) {
                // The body receives the callback object so it can report progress while it writes.
                part.getBody().setCallBackInfo(callBackInfo);
                part.getBody().writeTo(out);
            }
            writeBytes(CR_LF, out);
            callBackInfo.pos += CR_LF.length();
        }

        writeBytes(TWO_DASHES, out);
        callBackInfo.pos += TWO_DASHES.length();
        writeBytes(boundary, out);
        callBackInfo.pos += boundary.length();
        writeBytes(TWO_DASHES, out);
        callBackInfo.pos += TWO_DASHES.length();
        writeBytes(CR_LF, out);
        callBackInfo.pos += CR_LF.length();
        // This is the final progress report after the closing boundary; its answer is ignored
        // because nothing remains to cancel.
        callBackInfo.doCallBack(true);
    }


    public void writeTo(final OutputStream out, final MultipartEntity.CallBackInfo callBackInfo) throws IOException {
        doWriteTo(mode, out, callBackInfo, true);
    }

    /**
     * Returns the total length of the multipart request body.
     */
    public long getTotalLength() {
        long contentLen = 0;
        for (final FormBodyPart part: this.parts) {
            final ContentBody body = part.getBody();
            final long len = body.getContentLength();
            // A negative length marks a body whose size is unknown, which makes the total unknown
            // (-1) without measuring the framing.
            if (len >= 0) {
                contentLen += len;
            } else {
                return -1;
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // The framing is measured by writing it to memory. With boundary "ab", STRICT mode,
            // one part with no header fields and a 5-byte body: per part 2+2+2+2+2 = 10, closing
            // 2+2+2+2 = 8, total 18+5 = 23.
            doWriteTo(mode, out, false);
            final byte[] extra = out.toByteArray();
            return contentLen + extra.length;
        } catch (Throwable e) {
            // Any exception or error while measuring is reported as an unknown length rather than
            // thrown.
            return -1;
        }
    }

    private static void writeField(final MinimalField field, final OutputStream out) throws IOException {
        writeBytes(field.getName(), out);
        writeBytes(FIELD_SEP, out);
        writeBytes(field.getBody(), out);
        writeBytes(CR_LF, out);
    }

    private static void writeField(
            final MinimalField field,
            final Charset charset,
            final OutputStream out) throws IOException {
        writeBytes(field.getName(), charset, out);
        writeBytes(FIELD_SEP, out);
        writeBytes(field.getBody(), charset, out);
        writeBytes(CR_LF, out);
    }

    private static void writeBytes(final String s, final OutputStream out) throws IOException {
        writeBytes(encode(MIME.DEFAULT_CHARSET, s), out);
    }

    private static void writeBytes(final String s, final Charset charset, final OutputStream out) throws IOException {
        writeBytes(encode(charset, s), out);
    }

    private static void writeBytes(final ByteArrayBuffer b, final OutputStream out) throws IOException {
        // Only the filled length of the buffer is written, and each chunk is flushed at once.
        out.write(b.buffer(), 0, b.length());
        out.flush();
    }

    private static ByteArrayBuffer encode(final Charset charset, final String s) {
        final ByteBuffer encoded = charset.encode(CharBuffer.wrap(s));
        // Only the remaining encoded bytes are copied, because the ByteBuffer's backing array may
        // be longer than the encoded text.
        final ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
        bab.append(encoded.array(), encoded.position(), encoded.remaining());
        return bab;
    }


    /**
     * The framing constants are always in the default charset, whatever charset the parts use.
     */
    private static final ByteArrayBuffer CR_LF = encode(MIME.DEFAULT_CHARSET, "\r\n");
    private static final ByteArrayBuffer FIELD_SEP = encode(MIME.DEFAULT_CHARSET, ": ");
    private static final ByteArrayBuffer TWO_DASHES = encode(MIME.DEFAULT_CHARSET, "--");
}
