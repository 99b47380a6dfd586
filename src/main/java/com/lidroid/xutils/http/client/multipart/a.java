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
 * boundary "--" CRLF. c() measures length with this same routine.
 */
class a {

    private String d;
    private final Charset e;
    private final String f;
    private final List<FormBodyPart> g;
    private final HttpMultipartMode h;

    public a(String subType, Charset charset, final String boundary, final HttpMultipartMode mode) {
        super();
        if (subType == null) {
            throw new IllegalArgumentException("Multipart subtype may not be null");
        }
        if (boundary == null) {
            throw new IllegalArgumentException("Multipart boundary may not be null");
        }
        this.d = subType;
        // A null charset falls back to MIME.DEFAULT_CHARSET. It encodes the boundary and, in
        // browser-compatible mode, the headers.
        this.e = charset != null ? charset : MIME.DEFAULT_CHARSET;
        this.f = boundary;
        this.g = new ArrayList<FormBodyPart>();
        this.h = mode;
    }

    public void a(String subType) {
        this.d = subType;
    }

    /**
     * Returns the internal list itself, so changes to it change what is written.
     */
    public List<FormBodyPart> a() {
        return g;
    }

    public void a(FormBodyPart bodyPart) {
        if (bodyPart == null) return;
        this.g.add(bodyPart);
    }

    public String b() {
        return f;
    }

    private void a(
            final HttpMultipartMode mode,
            final OutputStream out,
            boolean writeContent) throws IOException {
        a(mode, out, MultipartEntity.CallBackInfo.DEFAULT, writeContent);
    }

    private void a(
            final HttpMultipartMode mode,
            final OutputStream out,
            MultipartEntity.CallBackInfo callBackInfo,
            boolean writeContent) throws IOException {
        // pos counts bytes written in this pass only, so it restarts at zero.
        callBackInfo.pos = 0;
        final ByteArrayBuffer boundary = a(this.e, b());
        for (final FormBodyPart part: g) {
            // A false return from the callback aborts before the part starts.
            if (!callBackInfo.doCallBack(true)) throw new InterruptedIOException("cancel");
            a(c, out);
            callBackInfo.pos += c.length();
            a(boundary, out);
            callBackInfo.pos += boundary.length();
            a(b, out);
            callBackInfo.pos += b.length();
            final c header = part.getHeader();
            switch (mode) {
                case STRICT:
                    for (final b field: header) {
                        a(field, out);
                        // Header bytes are name plus value, ": " and CRLF. "Content-Type" with
                        // "text/plain" gives 12 + 10 + 2 + 2 = 26.
                        callBackInfo.pos += a(MIME.DEFAULT_CHARSET, field.a() + field.b()).length() + a.length() + b.length();
                    }
                    break;
                // Only Content-Disposition is written, plus Content-Type when the part has a file
                // name, both in the content charset.
                case BROWSER_COMPATIBLE:
                    // Write Content-Disposition, plus Content-Type for file parts
                    // Use content charset
                    final b cd = header.a("Content-Disposition");
                    a(cd, this.e, out);
                    callBackInfo.pos += a(e, cd.a() + cd.b()).length() + a.length() + b.length();
                    final String filename = part.getBody().getFilename();
                    if (filename != null) {
                        final b ct = header.a("Content-Type");
                        a(ct, this.e, out);
                        callBackInfo.pos += a(e, ct.a() + ct.b()).length() + a.length() + b.length();
                    }
                    break;
            }
            a(b, out);
            callBackInfo.pos += b.length();
            // With writeContent false only framing is written, and that is what c() measures.
            if (writeContent) {
                // The body shares callBackInfo so its own writes advance pos.
                part.getBody().setCallBackInfo(callBackInfo);
                part.getBody().writeTo(out);
            }
            a(b, out);
            callBackInfo.pos += b.length();
        }

        a(c, out);
        callBackInfo.pos += c.length();
        a(boundary, out);
        callBackInfo.pos += boundary.length();
        a(c, out);
        callBackInfo.pos += c.length();
        a(b, out);
        callBackInfo.pos += b.length();
        callBackInfo.doCallBack(true);
    }


    public void a(final OutputStream out, final MultipartEntity.CallBackInfo callBackInfo) throws IOException {
        a(h, out, callBackInfo, true);
    }

    /**
     * Returns the total length of the multipart request body.
     */
    public long c() {
        // Adds the body lengths to the framing bytes from a dry run. A single part of negative
        // (unknown) length makes the total -1. With no parts only the closing delimiter counts.
        long contentLen = 0;
        for (final FormBodyPart part: this.g) {
            final ContentBody body = part.getBody();
            final long len = body.getContentLength();
            if (len >= 0) {
                contentLen += len;
            } else {
                return -1;
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            a(h, out, false);
            final byte[] extra = out.toByteArray();
            return contentLen + extra.length;
        } catch (Throwable e) {
            return -1;
        }
    }

    private static void a(final b field, final OutputStream out) throws IOException {
        a(field.a(), out);
        a(a, out);
        a(field.b(), out);
        a(b, out);
    }

    private static void a(
            final b field,
            final Charset charset,
            final OutputStream out) throws IOException {
        a(field.a(), charset, out);
        a(a, out);
        a(field.b(), charset, out);
        a(b, out);
    }

    private static void a(final String s, final OutputStream out) throws IOException {
        a(a(MIME.DEFAULT_CHARSET, s), out);
    }

    private static void a(final String s, final Charset charset, final OutputStream out) throws IOException {
        a(a(charset, s), out);
    }

    private static void a(final ByteArrayBuffer b, final OutputStream out) throws IOException {
        out.write(b.buffer(), 0, b.length());
        out.flush();
    }

    private static ByteArrayBuffer a(final Charset charset, final String s) {
        final ByteBuffer encoded = charset.encode(CharBuffer.wrap(s));
        final ByteArrayBuffer bab = new ByteArrayBuffer(encoded.remaining());
        // Copies from position through limit only, since the backing array can be longer than the
        // encoded bytes.
        bab.append(encoded.array(), encoded.position(), encoded.remaining());
        return bab;
    }


    private static final ByteArrayBuffer b = a(MIME.DEFAULT_CHARSET, "\r\n");
    private static final ByteArrayBuffer a = a(MIME.DEFAULT_CHARSET, ": ");
    private static final ByteArrayBuffer c = a(MIME.DEFAULT_CHARSET, "--");
}
