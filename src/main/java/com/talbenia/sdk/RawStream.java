package com.talbenia.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.TypedValue;

import androidx.annotation.RawRes;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Input stream over a raw resource, decrypting it when the resource file name ends with ".enc".
 */
public class RawStream extends FilterInputStream {

    /**
     * A context is used in initialization for encrypted streams.
     */
    private Context context;

    /**
     * Is the underlying resource encrypted?
     */
    private boolean encrypted;

    /**
     * Buffer filled with incoming encrypted bytes.
     */
    private byte[] encryptedBuffer = new byte[512];

    /**
     * Buffer filled with outgoing decrypted bytes until a futher read() request is made.
     */
    private byte[] decryptedBuffer;

    /**
     * AES cipher to use in decryption.
     */
    private Cipher cipher;

    /**
     * Are we at the end of the stream?
     */
    private boolean endOfStream = false;

    /**
     * The index of the next byte in the {@code decryptedBuffer} for the next read() request.
     */
    private int bufferPos = 0;

    /**
     * The index of the end of the {@code decryptedBuffer}.
     */
    private int bufferLength = 0;

    /**
     * Creates an input stream over the given raw resource.
     *
     * @param context       The context to be used during initialization.
     * @param rawResourceId Current resource ID.
     */
    public RawStream(Context context, @RawRes int rawResourceId) {
        // The underlying stream is the raw resource as stored, so for encrypted resources it
        // yields ciphertext, and the read methods below decrypt it.
        super(context.getResources().openRawResource(rawResourceId));
        this.context = context;

        final TypedValue resourceValue = new TypedValue();
        this.context.getResources().getValue(rawResourceId, resourceValue, true);
        // The check uses the resource's file path as resolved by getValue, not its entry name, so
        // the ".enc" suffix must be kept on the packaged file. Resolving the value with getValue
        // also fails for a missing ID.
        encrypted = resourceValue.string.toString().endsWith(".enc");
    }

    /**
     * Fills the internal encrypted buffer with file data and then decrypts
     * that data and stores in internal buffers.
     * After call to this function, the value of {@code bufferPos} is zero,
     * and {@code bufferLength} indicates the buffer length.
     * Can only be called when the stream is open for input.
     *
     * @return Length of decrypted data, or -1 if the end of the stream has been reached.
     * @throws IOException Unable to read from the stream.
     */
    private int fillBuffer() throws IOException {

        // Check that the cipher is in a valid state for class use.
        if (cipher == null) {
            // This is reached when read() is called on an encrypted stream before initialize() has
            // succeeded, because only initialize() assigns the cipher.
            throw new IOException("Cipher is not initialized");
        }

        // Allow immediate return if at end of file.
        if (endOfStream) {
            // Once the cipher has been finalized it must not be finalized again, so every later
            // call returns -1 here.
            return -1;
        }

        // Read in the next block of encrypted data. Decrypt the data. When we hit the
        // end of the file, finalize the cipher.
        int readCount = super.read(encryptedBuffer, 0, encryptedBuffer.length);
        // The source stream has no more bytes, so the cipher's held-back final block is flushed
        // with doFinal and its padding is removed.
        if (readCount == -1) {  // -1 indicates end of file
            endOfStream = true;

            // This throws a BadPaddingException if the file has been corrupted or truncated
            try {
                decryptedBuffer = cipher.doFinal();
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                // A padding or block-size failure on the last block is treated as an end of
                // stream, not an error. The caller then sees a shorter output and no exception.
                decryptedBuffer = null;
            }

            // No final data means the end of the stream.
            if (decryptedBuffer == null) {
                // This is reached when doFinal failed. A successful doFinal with no remaining
                // bytes gives an empty array instead, and so returns 0 to the loops in read().
                return -1;
            }

            bufferPos = 0;
            bufferLength = decryptedBuffer.length;
            return bufferLength;
        }

        // Not at the end of the file. Decrypt contents, and point to them. Some stream
        // contents may be bufferized, so this may return null.
        try {
            // CBC holds back data until a full 16-byte block is available. For example, a 512-byte
            // read after a 5-byte partial block can yield 512 bytes, while a 10-byte read can
            // yield none.
            decryptedBuffer = cipher.update(encryptedBuffer, 0, readCount);
        } catch (IllegalStateException e) {
            decryptedBuffer = null;
        }
        bufferPos = 0;
        // A null or empty update result gives a length of 0. The read loops then call fillBuffer
        // again until data arrives or the stream ends.
        bufferLength = (decryptedBuffer == null) ? 0 : decryptedBuffer.length;
        return bufferLength;
    }


    /**
     * The underlying stream is closed first. The cipher is then finalized only to reset it, and
     * any output it produces is discarded.
     */
    @Override
    public void close() throws IOException {
        // Close the underlying stream and finalize the cipher
        super.close();

        // Unencrypted streams never create a cipher, so there is nothing more to release.
        if (!encrypted) {
            return;
        }

        try {
            if (cipher != null) {
                cipher.doFinal();
            }
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            // Ignore any errors during finalization
        }
        // Clear buffer pointers
        bufferPos = 0;
        // Resetting both pointers makes later reads call fillBuffer, so buffered plaintext is not
        // returned after close.
        bufferLength = 0;
    }


    /**
     * Initialize decryption of InputStream. Returns true if encryption used and could be set up.
     *
     * @return A value of true is returned if the stream supports encryption and it has been set up correctly.
     * @throws SignatureException If the application's certificate signature does not match what is
     *                            expected, decryption will fail, so we raise this exception.
     */
    public boolean initialize() throws SignatureException {
        // Any failure while building the keys, including a short header, a wrong signing key or a
        // missing algorithm, is reported as the single SignatureException below.
        try {
            // Plain resources need no setup. Returning false here leaves the cipher null, which
            // only matters for encrypted streams.
            if (!encrypted) return false;

            // Get the signature of this package's certificate.
            PackageInfo packageInfo = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signing certificate is used. The key block must have been encrypted
            // with the matching private key, or RSA decryption fails.
            byte[] signature = packageInfo.signatures[0].toByteArray();

            // The signature is an X509 certificate, and the public key from that
            // certificate is extracted.
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            X509Certificate c =
                    (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(signature));
            PublicKey publicKey = c.getPublicKey();

            // Create RSA cipher and use it to decrypt the encrypted AES key.
            Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Decrypting with a public key only succeeds for data encrypted with the matching
            // private key. It therefore checks that the app is signed by the expected holder.
            rsaCipher.init(Cipher.DECRYPT_MODE, publicKey);
            // The header starts with one unsigned byte N, and N*32 bytes of RSA ciphertext follow.
            // For example, N = 8 gives 256 bytes, which is one 2048-bit RSA block.
            int keyCount = super.read();
            byte[] encryptedKey = new byte[keyCount * 32];
            // A short read is not retried, so the header must arrive in a single read from the
            // resource stream.
            super.read(encryptedKey, 0, encryptedKey.length);
            // The plaintext layout is: bytes 0-19 hold the SHA-1 of the package name, bytes 20-35
            // the AES key, and bytes 36-51 the IV. At least 52 bytes are needed.
            byte[] decryptedKeys = rsaCipher.doFinal(encryptedKey);

            // Check that the key block starts with the digest of the package name.
            byte[] receivedKeyDigest = new byte[20];
            System.arraycopy(decryptedKeys, 0, receivedKeyDigest, 0, receivedKeyDigest.length);

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            byte[] packageNameDigest = md.digest(context.getPackageName().getBytes("UTF-8"));
            // isEqual compares in constant time. A block built for another package name fails this
            // check even if the RSA step succeeded.
            boolean authenticKey = MessageDigest.isEqual(receivedKeyDigest, packageNameDigest);
            // This is thrown inside the try block, so the catch below wraps it with a message.
            if (!authenticKey) throw new SignatureException();

            // Create final key and IV for the zip file.
            SecretKeySpec key = new SecretKeySpec(decryptedKeys, 20, 16, "AES");
            // PKCS5 padding means the last block is only checked in fillBuffer's doFinal.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(decryptedKeys, 36, 16));
        } catch (Exception e) {
            // All causes reach callers as one exception type, and the original is kept as the
            // cause.
            throw new SignatureException(
                    "Piracy detected! This is non-genuine and counterfeit application", e);
        }
        return true;
    }


    /**
     * Tell the users of this stream that we don't offer a variant of mark().
     *
     * @return false.
     */
    @Override
    public boolean markSupported() {
        // mark and reset cannot rewind the cipher state, so both are disabled.
        return false;
    }


    /**
     * Read next byte from stream.
     *
     * @return Byte to read, 0-255. Return -1 if no next byte is available.
     * @throws IOException Stream cannot be read from.
     */
    @Override
    public int read() throws IOException {
        // Unencrypted streams pass straight through with no buffering.
        if (!encrypted) return super.read();

        // If buffer exhausted, fill it. Loop, because we don't know if the target cipher
        // returns blocks of elements, or whether it may keep some bytes back.
        if (bufferPos >= bufferLength) {
            int amount = 0;
            // fillBuffer can return 0 while the cipher holds back a partial block, so it is called
            // repeatedly until there is data or -1.
            while (amount == 0) {
                amount = fillBuffer();
            }
            if (amount == -1) {  // End of file
                return -1;
            }
        }

        // Transfer one byte of data from decrypted data buffer to integer.
        return decryptedBuffer[bufferPos++] & 0xFF;
    }

    /**
     * Read a number of elements from the input stream, and read them into the given {@code b[]} array.
     *
     * @param b The array into which the data should be written.
     * @return The number of bytes that were read, or -1 if no bytes could be read.
     * @throws IOException If the specified input stream cannot be read from.
     */
    @Override
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Read a number of bytes from the input stream, and read them into the given {@code b[]} array.
     *
     * @param b   The array into which the data should be written. if null, data is
     *            discarded.
     * @param off The offset within the data to put the first data.
     * @param len The size of the intended transfer.
     * @return Amount of bytes that corresponds to "len" -parameter. -1 if no bytes read.
     * @throws IOException If input stream cannot be read from for any reason.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Unencrypted reads keep the underlying stream's own behavior, including for a null array.
        if (!encrypted) return super.read(b, off, len);

        // If buffer exhausted, fill it. Loop, because we don't know if the target cipher returns
        // blocks of elements, or whether it may keep some bytes back.
        if (bufferPos >= bufferLength) {
            int amount = 0;
            // This loop works the same way as in read(). It also runs when len is 0, so a
            // zero-length read can consume input.
            while (amount == 0) {
                amount = fillBuffer();
            }
            if (amount == -1) {  // End of file
                return -1;
            }
        }

        // Calculate size of block to read.
        if (len <= 0) return 0;
        int available = bufferLength - bufferPos;
        // At most the rest of the current decrypted chunk is returned. Callers must loop for more,
        // as the InputStream contract allows.
        if (len >= available) len = available;

        // Transfer the data and adjust the position within the buffer.
        if (b != null) System.arraycopy(decryptedBuffer, bufferPos, b, off, len);
        bufferPos += len;
        return len;
    }


    /**
     * Skip specified number of bytes input stream.
     *
     * @param n Number of bytes to skips.
     * @return Either "n" (normal case) or amount that may still remain.
     * @throws IOException Input stream cannot be read from.
     */
    @Override
    public long skip(long n) throws IOException {
        // Standard case; just use the underlying stream's skip method.
        if (!encrypted) return super.skip(n);

        // Encrypted case: only skip within the currently decrypted buffer.
        long remaining = bufferLength - bufferPos;
        // Only plaintext that is already decrypted can be skipped, so this may return less than n,
        // including 0 when the buffer is exhausted.
        if (n > remaining)
            n = remaining;
        if (n < 0)
            return 0;
        // The value fits in an int because n is at most bufferLength - bufferPos.
        bufferPos += n;
        return n;
    }
}
