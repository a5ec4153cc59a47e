/*
 * Starts the app behind a splash screen and loads it on a worker thread. startApp shows a
 * TitleCanvas and starts the thread. run waits for the canvas, sets up the soma ad library, builds
 * the RadioContext and RadioController with this object as listener, keeps the splash up for a
 * minimum time, then starts the controller. The controller reports back through onEvent, which
 * either shuts the app down or refreshes the ad banner.
 */
package vradio;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.ActionListener;
import unnamed.RadioController;
import unnamed.Control;
import unnamed.EventListener;
import unnamed.Platform;
import unnamed.RadioContext;
import unnamed.TitleCanvas;

public class VrMidlet extends MIDlet implements Runnable, EventListener, Platform {
  private RadioContext appContext = null;
  private RadioController controller = null;
  private Thread worker;
  private TitleCanvas splash = null;
  private ActionListener somaLibrary = null;
  private long lastRenewalTime;
  /**
   * Minimum splash time, counted from the start of run rather than from startApp.
   */
  private int minSplashMillis = 2000;
  /**
   * A banner is fetched again at most once per interval, however often renewal events arrive.
   */
  private int renewalIntervalMillis = 60 * 1000;


  public VrMidlet() {}


  public void pauseApp() {}

  public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
      releaseResources();
      notifyDestroyed();
  }

  public void startApp() throws MIDletStateChangeException {
    // Both fields stay null until startup has built them, so resuming after startup does not build
    // a second context or controller.
    if(this.appContext == null && this.controller == null) {
      this.splash = new TitleCanvas();
      Display display = Display.getDisplay(this);
      display.setCurrent(splash);
      worker = new Thread(this);
      worker.start();
    }
  }

  /**
   * Type 0 releases everything and ends the MIDlet, and type 1 asks for a banner refresh. Any
   * other type is ignored.
   */
  public final void onEvent(Object source, int eventType, Object arg) {
    switch(eventType) {
      case 0: // terminate
        try {
          destroyApp(true);
        }
        catch(Exception e) { e.printStackTrace(); }
        break;
      case 1: // banner renewal notification
        renewBanner();
        break;
    }
  }


  public final Display getDisplay() {
    return Display.getDisplay(this);
  }

  public void run() {
    try {
        long startTime = System.currentTimeMillis();
        // Polls every 100 ms because the canvas size, soft key and nokia fields read below must be
        // set first.
        while(!splash.initialized)
            Thread.sleep(100);
        Display display = Display.getDisplay(this);

        Control control = null;
        //soma ad library initialization
        try {
            long publisherId = 923823427;
            long adspaceId = 3204;
            long[] bannerIds = new long[] { 65729521 };
            this.somaLibrary = ActionListener.create(publisherId, adspaceId, bannerIds, display, this);    //banner
            this.somaLibrary.start(true);
            control = somaLibrary.getControl(65729521);
            System.err.println("soma initailization succeeded");
        }
        catch(Exception libraryException) {
            // A failure leaves control null, so the context is built without a banner item.
            somaLibrary = null;
            System.err.println("soma initialization failed: " + libraryException.toString());
            libraryException.printStackTrace();
        }

        this.appContext = new RadioContext(this, display, splash.getWidth(), splash.getHeight(), splash.softKeyLeft, splash.softKeyRight, splash.nokia);
        if(control != null) {
            this.appContext.feed("smaato_banner_item", control);
            // Starting the clock here means the first renewal waits a full interval after the
            // initial load.
            this.lastRenewalTime = System.currentTimeMillis();  //initial load counts as renewal
        }
        this.controller = new RadioController(this.appContext, this);

        // If setup took 500 ms, this sleeps 1500 ms. If setup took longer than 2000 ms the value
        // is negative and there is no sleep.
        long remainingTime = this.minSplashMillis - (System.currentTimeMillis() - startTime);
        if(remainingTime > 0 && remainingTime <= this.minSplashMillis)
            Thread.sleep(remainingTime);
    }
    catch(Exception e) { e.printStackTrace(); }
    
    //startup completes after splash ends:
    this.splash.stopTimer();
    // releaseResources clears worker, so if the app is destroyed during startup the controller is
    // not started.
    if(this.worker != null) {
        this.controller.start();
    }
    this.splash = null;
  }

  private void releaseResources() {
    if(this.splash != null) {
        this.splash.stopTimer();
    }
    this.worker = null;
    // The controller is stopped before the context it was built with is released.
    if(this.controller != null) {
        this.controller.stop();
        this.controller = null;
    }
    if(this.appContext != null) {
        this.appContext.release();
        this.appContext = null;
    }

    //soma ads lib unload
    if(this.somaLibrary != null) {
        System.err.println("exiting soma library");
        this.somaLibrary = null;
    }
  }

  private void renewBanner() {
    Control control = null;
    try {
        System.err.println("banner renewal check");
        long now = System.currentTimeMillis();
        // With a renewal at time t, an event at t+30 s does nothing and an event at t+61 s fetches
        // a new banner.
        if(now > this.lastRenewalTime + this.renewalIntervalMillis) {
            control = somaLibrary.getControl(65729521);
            if(control != null) {
                this.appContext.feed("smaato_banner_item", control);
                this.lastRenewalTime = now;
                // Forces a redraw so the new banner appears without waiting for other screen
                // activity.
                this.appContext.canvas.repaint();
                System.err.println("banner renewed");
            }
        }
    }
    catch(Exception renewalException) {
        // Only a log is written, and lastRenewalTime is unchanged, so the next event tries again.
        System.err.println("banner renewal failed: " + renewalException.toString());
    }
  }
}
