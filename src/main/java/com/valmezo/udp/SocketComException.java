/*
 * Checked exception for socket communication failures, with the usual message and cause
 * constructors; ExceptionPacket throws it with fixed messages.
 */
package com.valmezo.udp;

public class SocketComException extends Exception {

    private static final long serialVersionUID = 1L;
    
    
    public SocketComException(String msg) {
        super (msg);
    }
    
    public SocketComException() {
        super ();
    }
    
    public SocketComException(Throwable couse) {
        super (couse);
    }
    
    public SocketComException(String msg, Throwable throwable) {
        super (msg, throwable);
    }

}
