package jdbc.FrontBase;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Owns one pair of data streams. Framed messages are a 4-byte big-endian length followed by that
 * many bytes.
 */
class FBJSocket extends Socket {
    /** Outputstream */
    private DataOutputStream outbound;
    
    /** Inputstream */
    private DataInputStream inbound;

    /**
     * Sets up the streams and removes the delay for TCP
     * 
     * @param hostName name of the host to connect to,
     *        if null the name will default to localhost
     * @param port     the port the host listens to
     * @throws java.net.UnknownHostException
     * @throws java.io.IOException
     */
    FBJSocket(String hostName, int port)
    throws UnknownHostException, IOException {

        // The call to super must come first, so the null host is replaced inline.
        super( (hostName == null) ? "localhost" : hostName, port);

		// Disables Nagle's algorithm, so small protocol messages go out at once instead of waiting
		// to be coalesced.
		setTcpNoDelay(true);
		
        // Both streams wrap the socket's own streams once; every read and write method shares
        // them.
        outbound = new DataOutputStream(getOutputStream());
        inbound = new DataInputStream(getInputStream());
    }

    /**
     * Consumes one int from the server; no actual check is performed.
     * 
     * @return true
     * @throws java.io.IOException
     */
    boolean checkForSecureCommunication()
    throws IOException {
        // The int must still be consumed, or the next read would start in the middle of a message.
        inbound.readInt();
        return true;
    }

    /**
     * Returns the receive stream
     * 
     * @return the receive stream
     */
    DataInputStream getStream() {
        return inbound;
    }

    public void close() throws IOException {
		// Closing a stream closes the socket again, which must then stop here.
		if (isClosed())
			return;
		try {
			super.close();
			if (outbound != null) {
				outbound.close();
				// Nulled after closing, so a second close skips the streams.
				outbound = null;
			}
			if (inbound != null) {
				inbound.close();
				inbound = null;
			}
		} catch (IOException e) {
			throw new IOException("Could not close socket: " + this +
			", reason: " + e.getMessage());
		}
	}

    /**
     * Reports whether the socket has been connected; Socket's own connect asks it first.
     * 
     * @return true once connected
     */
    public boolean isConnected() {
        return super.isConnected();
    }
    
    /**
     * Receives a length-prefixed chunk of bytes from the server
     * 
     * @param bytesExpected expected length, or 0 or less to accept any length
     * @return the bytes that have been read
     * @throws java.io.IOException
     */
    byte[] receiveBytes(int bytesExpected)
    throws IOException {
        byte b[] = null;
		int bytesLength;
        try {
        	bytesLength = inbound.readInt();
        	// The length prefix is checked before any payload is read. On a mismatch the payload
        	// stays unread in the stream.
        	if (bytesExpected > 0 && bytesLength != bytesExpected)
        		throw new IOException("receiveBytesWithProtocol, expected " +
        			bytesExpected + ", got " + bytesLength);
            b = readBytes(bytesLength);
        } catch (IOException e) {
            // Every failure, including the length mismatch, is rewrapped here so callers see one
            // message shape.
            throw new IOException("Could not read from socket: " + this +
            ", reason: " + e.getMessage());
        }
        return b;
    }
    
    void receiveBytes(byte[] b)
    throws IOException {
        try {
            // No length prefix is read here: the caller must already know the size. readFully
            // fills the whole array or throws.
            inbound.readFully(b);
        } catch (IOException e) {
            throw new IOException("Could not read from socket: " + this +
            ", reason: " + e.getMessage());
        }
    }
    
    /**
     * Reads a String from the socket.
     *
     * @return      String read
     * @exception   IOException
     */
    synchronized String receiveStringWithProtocol() 
    throws IOException, UnsupportedEncodingException {
        // Synchronized, so concurrent string reads cannot separate a length from its payload.
        byte b[] = null;
        try {
            int bytesLength = inbound.readInt();
            b = readBytes(bytesLength);
        } catch (IOException e) {
            throw new IOException("Could not read from socket: " + this +
                ", reason: " + e.getMessage());
        }
        // A zero length prefix yields an empty string.
        return new String(b,"UTF8");
    }

    /**
     * Writes the String as UTF-8, prefixed with its byte length.
     *
     * @param  s    String to write
     * @exception  IOException
     */
	synchronized void writeStringWithProtocol( String s )
		throws IOException {
        try {
            // The prefix is the UTF-8 byte count, not the char count: "é" is one char but writes a
            // length of 2.
            byte b[] = s.getBytes("UTF8");
            outbound.writeInt(b.length);
			outbound.write(b,0,b.length);
		} catch (IOException e) {
			throw new IOException("Could not write to socket: " + this +
				", reason: " + e.getMessage());
		}
	}    

    /**
     * Sends a chunk of bytes to the server
     * 
     * @param b a byte array with bytes to be sent
     * @param length of the buffer
     * @throws java.io.IOException
     */
    void writeBytes(byte b[], int length)
    throws IOException {
        try {
            // No length prefix is written here; the caller does its own framing.
            outbound.write(b, 0, length);
        } catch (IOException e) {
            throw new IOException("Could not write to socket: " + this +
            ", reason: " + e.getMessage());
        }
    }
    
    void writeBytes(byte b[])
    throws IOException {
        writeBytes(b,b.length);
    }

    /**
     * Reads the given number of bytes, growing the buffer as data arrives.
     */
    private byte[] readBytes(int length)
    throws IOException {
        // A negative prefix would otherwise fail as NegativeArraySizeException.
        if (length < 0)
            throw new IOException("Invalid length: " + length);
        // The buffer starts at no more than 64 KiB and doubles as bytes arrive, so a large length
        // prefix is not allocated up front. For length 200000 it grows 65536, 131072, 200000.
        byte[] b = new byte[Math.min(length, 65536)];
        int off = 0;
        while (off < length) {
            if (off == b.length) {
                // Long arithmetic keeps the doubling from overflowing int before min caps it at
                // length.
                byte[] nb = new byte[(int) Math.min((long) length, 2L * b.length)];
                System.arraycopy(b, 0, nb, 0, off);
                b = nb;
            }
            int n = inbound.read(b, off, b.length - off);
            // End of stream before length bytes counts as a failure, not a short array.
            if (n < 0)
                throw new EOFException();
            off += n;
        }
        return b;
    }
}
