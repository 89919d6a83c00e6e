package shared;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

import garmelia.datastructures.Parameters;

/**
 * Hands each queued Parameters to process() on the runner's own thread, one at a time, until shut
 * down.
 */
public abstract class AbstractRunner extends ActionEmitter implements Runnable {

	private Logger log = Logger.getLogger(this.getClass());
	private ConcurrentLinkedQueue<Parameters> paramQueue = new ConcurrentLinkedQueue<Parameters>();
	private boolean running = false;
	private boolean shutdown = false;
	private boolean working = false;

	public void run() {
		running = true;

		
		log.info(this.getClass()+" has been started.");

		while (!isShutdown()) {
			Parameters params = getParamQueue().poll();

			synchronized (getParamQueue()) {
				// Wakes any thread waiting on the queue's monitor once an element has been taken.
				getParamQueue().notifyAll();
			}
			if (params != null) {
				working = true;
				process(params);
				working = false;
			}


			// Sleeps up to 10 s while the queue is empty. A notifyAll on the queue, e.g. from
			// doShutdown, wakes it early.
			if (getParamQueue().isEmpty()) {
				synchronized (getParamQueue()) {
					try {
						log.debug("going to sleep...");
						getParamQueue().wait(10000);
						log.debug("sleeping done");
					} catch (InterruptedException ex) {
						log.error(ex);
					}
				}
			}
		}
		running = false;
		log.info(this.getClass() + " finished." +
				" (Elements in Queue: "+getParamQueue().size()+", shutdown: "+isShutdown()+")");
	}

	/**
	 * Called on the runner thread only. Shutdown is noticed only after the call returns.
	 */
	protected abstract void process(Parameters params);

	public ConcurrentLinkedQueue<Parameters> getParamQueue() {
		return paramQueue;
	}


	/**
	 * Sets the flag, discards pending work and wakes the sleeping runner. A process() call already
	 * underway still finishes.
	 */
	public synchronized void doShutdown() {
		setShutdown(true);
		this.getParamQueue().clear();
		synchronized (getParamQueue()) {
			getParamQueue().notifyAll();			
		}
	}
	
	/**
	 * Creates and starts a thread running this runner.
	 * @param isDaemon iff true the thread will be removed if the application shuts down
	 */
	public Thread start(boolean isDaemon) {
		// Each call starts another thread on this same runner, and those threads would share one
		// queue.
		Thread t = new Thread(this);
		t.setDaemon(isDaemon);
		t.start();
		return t;
	}
	
	/**
	 * 
	 * @return true, iff the thread will terminate as soon as it's done with the current task.
	 */
	public boolean isShutdown() {
		return shutdown;
	}

	/**
	 * 
	 * @return true, iff the thread is currently working on some task.
	 */
	public boolean isWorking() {
		return working;
	}

	public void setShutdown(boolean shutdown) {
		this.shutdown = shutdown;
	}


}
