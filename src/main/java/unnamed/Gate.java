/*
 * Lets threads block until a boolean flag turns true: awaitFlag waits on the Gate's own monitor
 * and raiseFlag sets the flag and wakes every waiter. Reads and writes of the flag go through a
 * separate private lock.
 */
package unnamed;

public final class Gate {

    private Object lock = new Object();

    private boolean flag = false;

    public Gate( boolean set ) {
        flag = set;
    }

    public final void setFlag( boolean set ) {
        synchronized( lock ) {
            flag = set;
        }
    }

    public final boolean isFlag() {
        synchronized( lock ) {
            return( flag );
        }
    }

    public static void awaitFlag( Gate gate ) {
        synchronized( gate ) {
            // The loop checks the flag again after each wake-up, and a caught interruption only
            // leads back into the wait.
            while( gate.isFlag() == false ) {
                try {
                    gate.wait();
                } catch(Exception e) {}
            }
        }
    }

    public static void raiseFlag( Gate gate ) {
        synchronized( gate ) {
            gate.setFlag(true);
            gate.notifyAll();
        }
    }

}
