/*
 * Lets one physical connection act as its own pooled handle: getConnection hands out this same
 * object and marks it occupied, and any second request fails until it is closed. Closing the
 * handle does not end the connection; it clears the occupied flag and tells each registered
 * listener the connection was closed. Listeners are kept in a list that is locked while it is
 * changed or walked, and reset frees the handle and drops every listener at once.
 */
package jdbc.FrontBase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

class FBJPooledConnection extends FBJConnection implements PooledConnection {
  /**
   * Registered ConnectionEventListeners; add, remove and close each lock on this list object while
   * touching it.
   */
  private ArrayList listeners;
  /**
   * True from getConnection until close, so the same object is never handed to two callers at
   * once.
   */
  private boolean occupied;

  FBJPooledConnection(FBJURL url) throws SQLException {
    super(url);

    listeners = new ArrayList();
    setOccupied(false);
  }

  /**
   * Synchronized so two callers cannot both see occupied as false and both receive this object.
   */
  public synchronized Connection getConnection() throws SQLException {
    if (occupied) {
    	throw new SQLException("Connection not available");
    } else {
		setOccupied(true);
		return this;
    }
  }

  void setOccupied(boolean occupied) {
    this.occupied = occupied;
  }

  boolean getOccupied() {
    return occupied;
  }

  /**
   * Throws when the handle is not handed out, so a second close on the same handle fails instead
   * of notifying listeners again.
   */
  public void close() throws SQLException {
    if (!occupied) {
    	throw new SQLException("Connection is already closed");
    } else {
      setOccupied(false);
      ConnectionEvent event = new ConnectionEvent(this);
      synchronized(listeners) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
          ConnectionEventListener listener = (ConnectionEventListener) iter.next();
          // The event is built without an exception, so getSQLException returns null here and each
          // listener gets connectionClosed.
          if (event.getSQLException() != null)
            listener.connectionErrorOccurred(event);
          else
            listener.connectionClosed(event);
        }
      }
    }
  }

  public void addConnectionEventListener(ConnectionEventListener listener) {
    if (listener == null) return;

    synchronized(listeners) {
      listeners.add(listener);
    }
  }

  public void removeConnectionEventListener(ConnectionEventListener listener) {
    if (listener == null) return;

    synchronized(listeners) {
      listeners.remove(listener);
    }
  }

  /**
   * Installs a fresh empty list rather than clearing the old one, so every listener registered
   * before is forgotten.
   */
  public void reset() {
    setOccupied(false);
    listeners = new ArrayList();
  }

@Override
public void addStatementEventListener(StatementEventListener listener) {
	// Statement events are not supported.
	
}

@Override
public void removeStatementEventListener(StatementEventListener listener) {
	// Statement events are not supported.
	
}

}
