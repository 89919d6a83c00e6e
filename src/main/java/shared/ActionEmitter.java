/*
 * Keeps two kinds of listeners: a general list told of every event passed to
 * notifyListeners(event), and per-command lists told only by notifyListeners(event, command).
 * Listeners are called in the order they were added, on the caller's thread.
 */
package shared;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import org.apache.log4j.Logger;

public abstract class ActionEmitter {

	private static Logger log = Logger.getLogger(ActionEmitter.class);
	
	private Vector<ActionListener> listeners = new Vector<ActionListener>();

	private HashMap<String, Vector<ActionListener>> commandListeners = new HashMap<String, Vector<ActionListener>>();
	    
    public boolean addActionListener(ActionListener listener) {
        return listeners.add(listener);
    }
    
    /**
     * Creates the list for a command on its first registration; a listener added twice is told
     * twice. Always returns true.
     */
    public boolean addActionListener(ActionListener listener, String command) {
    	Vector<ActionListener> v = commandListeners.get(command);
    	if (v == null) {
    		v = new Vector<ActionListener>();
    	}
    	v.add(listener);
    	commandListeners.put(command, v);
		if (log.isDebugEnabled()) {
			log.debug("Neuer AktionListener fuer "+command+" wurde registriert");
		}
        return true;
    }
    

    /**
     * Removes the listener only from the general list, not from any per-command list.
     */
    public boolean removeActionListener(ActionListener listener) {
        return listeners.remove(listener);
    }
    
	public void notifyListeners(ActionEvent event) {
		for (ActionListener listener : listeners) {
			listener.actionPerformed(event);
			if (log.isDebugEnabled()) {
			log.debug("Listener "+listener.getClass()+" wurde benachrichtigt.");
			}
		}
	}
	
	/**
	 * Does nothing for a command with no registered listeners.
	 */
	public void notifyListeners(ActionEvent event, String command) {
		if (commandListeners.get(command) != null) {
			for (ActionListener listener : commandListeners.get(command)) {
				listener.actionPerformed(event);
				if (log.isDebugEnabled()) {
					log.debug("Listener "+listener.getClass()+" wurde benachrichtigt.");
				}
			}
		}
	}
	
}
