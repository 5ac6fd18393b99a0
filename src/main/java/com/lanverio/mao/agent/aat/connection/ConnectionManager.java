/*
 * Hands out connection handlers, first from a fixed pool built at construction and then from an
 * overflow list that grows up to maxConnections before it starts reusing idle overflow entries.
 * create searches the pool round-robin, then the overflow list. It gives the chosen connection the
 * caller's listener and marks it listening; release clears that mark. One lock object guards the
 * pool search and the overflow list. start starts every pooled connection; stop shuts down the
 * busy ones, closes and clears the overflow list, then stops the pool.
 */
package com.lanverio.mao.agent.aat.connection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lanverio.mao.agent.AgentConfig;
import com.lanverio.mao.agent.ans.log.AgentLog;
import com.lanverio.mao.agent.status.DataKey;
import com.lanverio.mao.agent.status.MessageType;
import com.lanverio.mao.agent.status.StatusMessage;
import com.lanverio.mao.log.DebugReporter;
import com.lanverio.mao.service.callback.StateProbe;

public final class ConnectionManager
implements ConnectionListener, ConnectionFactory{

	/**
	 * The identity hash in hex lets log lines from separate managers be told apart.
	 */
	private final String tag = "ConnMan@"+ Integer.toHexString(hashCode());
	/**
	 * Guards the pool's round-robin index and every read or change of overflow in create,
	 * createConnection, closeAll and countActive.
	 */
	private Object lock = new Object();
	private final StateProbe logService;
	private ClientConnection[] pool;
	/**
	 * Overflow ids continue after the pool ids as poolSize + overflow.size(), so with the defaults
	 * (4, 6) the first overflow connection gets id 4.
	 */
	private List overflow;
	private final int poolSize;
	/**
	 * Caps only the overflow list, so with the defaults up to 4 pooled plus 6 overflow connections
	 * can exist.
	 */
	private final int maxConnections;
	/**
	 * Next positions for the round-robin searches, wrapped back to 0 once they reach the current
	 * size.
	 */
	private volatile int nextPooledIndex;
	private volatile int nextOverflowIndex;
	public final void start(){
		AgentLog.logDebug("PROJX", tag, "START: "+ poolSize +" "+ maxConnections);
		startAll();
		if(AgentConfig.isDebug())	logToView(false, "start");
	}
	public final void stop(){
		// Captured before reset so the log shows the overflow size before and after; after reset
		// it is 0 because closeAll clears the list.
		String info1 = poolSize +" "+ overflow.size() +"/"+ maxConnections;
		// Busy pool connections are shut down and the overflow list emptied before the pool
		// connections are stopped.
		reset();
		stopAll();
		String info2 = info1 + " "+ overflow.size() +"/"+ maxConnections;
		AgentLog.logDebug("PROJX", tag, "STOP: "+ info2);
	}
	private void reset(){
		String info1 = poolSize +" "+ overflow.size() +"/"+ maxConnections;
		releaseIdle();
		closeAll();
		String info2 = info1 + " "+ overflow.size() +"/"+ maxConnections;
		AgentLog.logDebug("PROJX", tag, "RESET: "+ info2);
	}
	public ConnectionManager(int poolSize, int maxConnections){
		this.poolSize = poolSize;
		this.maxConnections = maxConnections;
		logService = null;
		pool = new ClientConnection[this.poolSize];
		overflow = new ArrayList();
		initPool();
	}
	public ConnectionManager(){
		this(4, 6);
	}
	@Override
	public final String toString(){
		return "def:"+ countBusy() +"/"+ pool.length +" add:"+ countActive() +"/"+ overflow.size();
	}
	@Override
	public final ConnectionHandler create(ResultListener response){
		ClientConnection connection = findPooled();
		if(connection == null)	connection = createConnection();
		if(connection != null){
			connection.setResponseListener(response);
			connection.setListening(true);
		}
		if(AgentConfig.isDebug())	logToView((connection == null), "get "+ connection);
		// Reached only when every pooled connection is active, the overflow list is at its cap and
		// none of its entries is idle. Every connection is dumped into a report, then reset shuts
		// down all busy connections and the caller still gets null.
		if(connection == null){
			String base = "ConnMan: connections full\n";
			synchronized(lock){
				ClientConnection[] connections;
				for(int count = (connections = pool).length, i = 0; i < count; i++){ ClientConnection pooled = connections[i];
				base = base + pooled +"\n"; }
				for(Iterator iterator = overflow.iterator(); iterator.hasNext(); ){ Object extra = iterator.next();
				base = base + extra +"\n"; }}
			DebugReporter.reportOnce(base, false, 0, 1070000000L);
			reset();
		}
		return connection;
	}
	@Override
	public final void release(ConnectionHandler connection){
		if(connection != null){
			// The connection stays in its pool or overflow slot; only its listening flag is
			// cleared.
			ClientConnection.prepare();
			((ClientConnection)connection).setListening(false);
		}
		if(AgentConfig.isDebug())	logToView(false, "return "+ connection);
	}
	private ClientConnection createConnection(){
		ClientConnection connection = null;
		synchronized(lock){
			int activeCount = overflow.size();
			// Below the cap a new connection is started and appended; at the cap an idle overflow
			// entry is reused instead.
			if(activeCount < maxConnections){
				connection = new ClientConnection(poolSize + overflow.size());
				// This manager is registered as close listener only in debug mode.
				if(AgentConfig.isDebug())	connection.setCloseListener(this);
				connection.start();
				overflow.add(connection);
				AgentLog.logDebug("PROJX", tag, "NEW "+ connection);
			}else{
				// findIdle takes no lock itself and relies on being called inside this
				// synchronized block.
				connection = findIdle();
				if(connection == null)	AgentLog.logWarning("PROJX", tag, "LIMIT "+ activeCount);
				else	AgentLog.logDebug("PROJX", tag, "OLD "+ connection);
			}}
		return connection;
	}
	// round-robin search of the overflow list for a connection that is not in use
	private ClientConnection findIdle(){
		ClientConnection result;
		int count = overflow.size();
		for(int i = 0; i < count; i++){
			// The wrap check comes before the read, so a shrunken list cannot index past its end:
			// with size 3 and index 3 the search restarts at 0.
			if(count <= nextOverflowIndex)	nextOverflowIndex = 0;
			result = (ClientConnection)overflow.get(nextOverflowIndex++);
			if(!result.isActive())	return result;
		}
		return null;
	}
	private void closeAll(){
		synchronized(lock){
			Iterator iterator = overflow.iterator();
			while(iterator.hasNext()){
				ClientConnection connection = (ClientConnection)iterator.next();
				// Busy entries are shut down and unmarked, every entry is stopped, and the list is
				// then cleared, so new overflow ids start again at poolSize.
				if(connection.isActive()){
					connection.shutdown();
					ClientConnection.prepare();
					connection.setListening(false);
				}
				connection.stop();
			}
			overflow.clear();
		}}
	private int countActive(){
		int activeCount = 0;
		synchronized(lock){
			for(Iterator iterator = overflow.iterator(); iterator.hasNext(); ){ ClientConnection connection = (ClientConnection)iterator.next();
			activeCount = connection.isActive() ? activeCount + 1 : activeCount; }}
		return activeCount;
	}
	// round-robin search of the fixed pool for a connection that is not in use
	private ClientConnection findPooled(){
		ClientConnection active;
		synchronized(lock){
			int count = pool.length;
			for(int i = 0; i < count; i++){
				if(count <= nextPooledIndex)	nextPooledIndex = 0;
				active = pool[nextPooledIndex++];
				if(!active.isActive())	return active;
			}
			return null;
		}
	}
	private void initPool(){
		// Pool connections get ids 0 to poolSize - 1.
		for(int i = 0; i < pool.length; i++)	pool[i] = new ClientConnection(i);
	}
	private void startAll(){
		for(ClientConnection connection : pool){
			if(AgentConfig.isDebug())	connection.setCloseListener(this);
			connection.start();
		}
	}
	private void stopAll(){
		ClientConnection[] connections;
		int count = (connections = pool).length;
		for(int i = 0; i < count; i++){
			ClientConnection connection = connections[i];
			connection.stop();
		}}
	private void releaseIdle(){
		for(ClientConnection connection : pool){
			// Acts only on active pool connections and leaves each of them in its slot.
			if(connection.isActive()){
				connection.shutdown();
				ClientConnection.prepare();
				connection.setListening(false);
			}}
	}
	private int countBusy(){
		int count = 0;
		ClientConnection[] connections;
		int length = (connections = pool).length;
		for(int i = 0; i < length; i++){
			ClientConnection connection = connections[i];
			if(connection.isActive())	count++;
		}
		return count;
	}
	@Override
	public final void onConnection(ConnectionHandler connection){
		if(AgentConfig.isDebug())	logToView(false, "disconnected "+ connection);
	}
	private void logToView(boolean warning, String i){
		// Does nothing unless a log service is set and ready. The summary reads busy pool/poolSize
		// active overflow/max, for example "2/4 1/6".
		if((logService != null) && (logService.isReady())){
			String info = countBusy() +"/"+ poolSize +" "+ countActive() +"/"+ maxConnections;
			AgentLog.logVerbose("PROJX", tag, info +" "+ i);
			StatusMessage message = new StatusMessage(MessageType.CONNECTION_MANAGER_TO_LOGVIEW);
			message.putString(DataKey.CONNECTION_MANAGER_STRING, info);
			if(warning)	message.putInt(DataKey.CONNECTION_MANAGER_COLOR, -65536);
			StateProbe service = logService;
		}
	}
}
