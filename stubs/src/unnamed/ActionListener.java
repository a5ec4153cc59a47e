package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * STAND-IN for the ad library (not part of VR): no ad server is called. It hands
 * out a banner Control made of the local /ad_banner.png whose command opens the
 * banner's link through the platform (MIDlet.platformRequest).
 */
public final class ActionListener {
    private final long publisherId;
    private final long adspaceId;
    private final Platform platform;
    private boolean started = false;

    private ActionListener(long publisherId, long adspaceId, Platform platform) {
        this.publisherId = publisherId;
        this.adspaceId = adspaceId;
        this.platform = platform;
    }

    public static ActionListener create(long publisherId, long adspaceId, long[] bannerIds,
            Display display, Platform platform) {
        return new ActionListener(publisherId, adspaceId, platform);
    }

    public void start(boolean banners) {
        started = banners;
    }

    /** A new banner for the given banner id, or null before start */
    public Control getControl(long bannerId) throws java.io.IOException {
        if (!started) {
            return null;
        }
        Context context = new Context();
        context.payload = "http://localhost/ad?pub=" + publisherId + "&space=" + adspaceId
                + "&banner=" + bannerId;
        Control banner = new ImageBanner(Image.createImage("/ad_banner.png"), context);
        banner.command = new Command("Open", Command.SCREEN, 1);
        banner.commandListener = this;
        return banner;
    }

    /** Opens the banner's link */
    public boolean onCommand(Control banner) {
        String link = (String) banner.context.payload;
        System.err.println("platform request: " + link);
        try {
            return platform.platformRequest(link);
        } catch (Exception e) {
            System.err.println("platform request failed: " + e);
            return false;
        }
    }
}
