package jdbc.FrontBase;

import java.io.IOException;
import java.io.InputStream;

/**
    An input stream that reads at most batchSize bytes from an underlying stream
*/
public class FBJInputStream extends InputStream
 {
  private InputStream in;
  private byte[] bytes;
  private int chunkSize = 16 * 1024;
  private int batchSize;
  private int read;
  
  /** Creates a new FBJInputStream.
    * @param stream the stream to pass
    * @param size the total size of the stream
    */
  protected FBJInputStream(InputStream stream, int size)
   {
    in = stream;
    // batchSize bounds how many bytes this stream will ever take from the underlying stream,
    // leaving later data for the next reader.
    batchSize = size;
    bytes = new byte[chunkSize];
  	}
    
  public int read() throws IOException
   {
    // End of batch reports -1 even if the underlying stream has more.
    if (read == batchSize)
       return -1;
    read++;
    return in.read();
  	}

  int batchSize()
   {
    return batchSize;
  	}
  	  
  public int read(byte[] b) throws IOException
   {
    return read(b, 0, b.length);
   }
   
  public int read(byte[] b, int off, int len) throws IOException
   {
    int bytesRead;
    if (read == batchSize)
       return -1;
    // Clamping len keeps a bulk read from consuming bytes past the batch; e.g. 10 left and len
    // 4096 reads at most 10.
    len = Math.min(len, batchSize - read);
    bytesRead = in.read(b, off, len );
    // A -1 from the underlying stream must not be added to the count.
    if (bytesRead > 0)
       read += bytesRead;
    return bytesRead;
  	}
  	
  public long skip(long n) throws IOException
   {
    // Skipped bytes count as read, and no skip goes past the batch.
    long skipped = in.skip(Math.min(n, batchSize - read));
    read += skipped;
    return skipped;
  	}
  	
  public int available() throws IOException
   {
    return in.available();
  	}

  public void close() throws IOException
   {
    /* Consume the rest of the batch so no data is left in the underlying stream */
    if (read != batchSize)
     {
     	// Draining the remainder keeps the shared stream aligned on the next message. A skip may
     	// skip fewer bytes than asked, so it is repeated, and a byte is read where none is skipped.
     	while (read < batchSize)
     	  if (skip(batchSize - read) == 0 && read() < 0)
     	    break;
     	read = batchSize;
     	}
    in = null;
  	}
  	
  public synchronized void mark(int readlimit)
   {
  	}
  	
  public synchronized void reset() throws IOException
   {
  	}
  	
  public boolean markSupported() 
   {
    return false;
  	}
 }
