package jdbc.FrontBase;

import java.util.Stack;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

/**
 * Pool of returned pooled connections, reused most recently returned first.
 */
class
FBJConnectionCache
	implements	ConnectionEventListener
{
	private	Stack			stack;
		
public
    FBJConnectionCache()
{
        super();
        stack = new Stack();
}

public
    synchronized void connectionClosed(ConnectionEvent e)
{
        FBJPooledConnection pooledConnection = (FBJPooledConnection)e.getSource();

        // A connection still marked occupied is not put back.
        if (pooledConnection.getOccupied()) {
            return;
        }
        
        // Reset before pushing, and notifyAll wakes threads waiting for a free connection.
        pooledConnection.reset();
        stack.push(pooledConnection);
        notifyAll();
}

public
    synchronized void connectionErrorOccurred(ConnectionEvent e)
{
        System.err.println(e.getSQLException());
        
        // A connection that reported an error is never pushed back.
        notifyAll();
}

public
    synchronized FBJPooledConnection
    lookup()
{
        // Returns null when no connection is free. Synchronized like the returns, so that two
        // callers never pop the one connection left.
        if (stack.empty()) {
            return null;
        }
        else {
            return (FBJPooledConnection)stack.pop();
        }
}

}
