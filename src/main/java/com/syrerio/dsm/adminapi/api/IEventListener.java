package com.syrerio.dsm.adminapi.api;

/**
 * <font color=black>
 * <b>Description: </b><br>
 * The listener of the events receiver (<code>DsmAdminAPI.addListener</code>,
 * <code>DsmAdminAPI.startEventsReceiver</code>): it is called on the
 * receiver's thread for each event the server pushes and when the
 * connection ends.<br>
 * </font>
 */
public interface IEventListener {

	/**
	 * A status event arrived (push types 3, 4).
	 * 
	 * @param event
	 *            the event, with the server's JSON text
	 */
	public void statusReceived(StatusEvent event);

	/**
	 * An alert arrived (push type 1 new, 2 update, 0 summary).
	 * 
	 * @param event
	 *            the event, with its type and the server's JSON text
	 */
	public void alertReceived(AlertEvent event);

	/**
	 * The server signed off the events session.
	 * 
	 * @param event
	 *            the event, return code 0
	 */
	public void connectionClosed(ConnectionEvent event);

	/**
	 * The connection to the server was lost and could not be opened again.
	 * 
	 * @param event
	 *            the event, with the return code of the failure
	 */
	public void connectionLost(ConnectionEvent event);
}
