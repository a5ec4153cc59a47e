/*
 * Builds the radio's canvas, menu and lists, and routes events between them and the stream player.
 * onEvent tells sources apart by identity and dispatches to one handler per source. The page field
 * and list record which page is shown, so a selection means a group on the groups page and a
 * channel on the channels page. Player calls that wait run on a fresh thread through stopPlayer.
 * start must run before stop or any event, as it creates the canvas, menu and player the handlers
 * use.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The application's controller: joins the canvas, its pages and the menu to
 * the stream player.
 */
public final class RadioController implements EventListener {

    // Menu item ids are the ids of their labels
    private static final int EXIT = 2000;
    private static final int INIT = 2001;
    private static final int PLAY = 2002;
    private static final int STOP = 2003;
    private static final int LOG = 2004;
    private static final int GROUPS = 2005;
    private static final int CHANNELS = 2006;
    private static final int CLEAR_LOG = 2009;
    private static final int ABOUT = 2010;
    private static final int INFO = 2011;

    // Pages
    private static final int PAGE_PLAYER = 0;
    private static final int PAGE_GROUPS = 1;
    private static final int PAGE_CHANNELS = 2;
    private static final int PAGE_LOG = 3;
    private static final int PAGE_INFO = 4;

    private RadioContext context;
    private EventListener midlet;
    private GameCanvas canvas;
    private PlayerScreen playerScreen;
    private Menu menu;
    private StreamPlayer player;
    private Timer renewalTimer;
    /**
     * Lines the player sends as event 0; they are shown on the log page and emptied by the
     * clear-log item.
     */
    private Vector log = new Vector();
    /**
     * The list on the current page, or null on the player and info pages, where list events and
     * the left soft key do nothing.
     */
    private ItemList list;
    private int page = PAGE_PLAYER;
    /**
     * Group whose channels are listed; it is needed when a channel is picked, as the list holds
     * only labels.
     */
    private int listGroup = 0;
    /**
     * Channel name and stream title shown on the player screen.
     */
    private String channelName = "";
    private String title = "";

    public RadioController(RadioContext context, EventListener midlet) {
        this.context = context;
        this.midlet = midlet;
    }

    public void start() {
        canvas = new GameCanvas(context);
        context.canvas = canvas;
        canvas.setListener(this);
        playerScreen = new PlayerScreen(context, this);

        menu = new Menu(context);
        menu.addItem(PLAY, PLAY, null, '1', null);
        menu.addItem(STOP, STOP, null, '2', null);
        menu.addItem(GROUPS, GROUPS, null, '3', null);
        menu.addItem(CHANNELS, CHANNELS, null, '4', null);
        // Entries with id -1 have no action and no key.
        menu.addItem(-1, 0, null, (char) 0, null);
        menu.addItem(LOG, LOG, null, '5', null);
        menu.addItem(CLEAR_LOG, CLEAR_LOG, null, '6', null);
        menu.addItem(INFO, INFO, null, '7', null);
        menu.addItem(INIT, INIT, null, '9', null);
        menu.addItem(-1, 0, null, (char) 0, null);
        menu.addItem(ABOUT, ABOUT, null, '8', null);
        menu.addItem(EXIT, EXIT, null, (char) 0, null);
        menu.setListener(this);
        // Log, clear-log, info and init stay disabled until the canvas reports its secret trigger.
        setDebugItemsEnabled(false);

        showPlayer();
        context.display.setCurrent(canvas);

        // The player gets the VR-Directory application property; animation runs until the player
        // reports event 3 or 5.
        player = new StreamPlayer(context.midlet.getAppProperty("VR-Directory"));
        player.listener = this;
        canvas.setAnimating(true);
        player.open();

        renewalTimer = new Timer();
        // After 15 seconds, and then every 15 seconds, the midlet gets event 1 from this
        // controller.
        renewalTimer.schedule(new TimerTask() {
            public void run() {
                midlet.onEvent(RadioController.this, 1, null);
            }
        }, 15000, 15000);
    }

    public void stop() {
        if (renewalTimer != null) {
            renewalTimer.cancel();
            renewalTimer = null;
        }
        if (player != null) {
            // -1, -1 stops playback rather than switching channel.
            stopPlayer(-1, -1);
        }
    }

    public void onEvent(Object source, int event, Object arg) {
        if (source == canvas) {
            onCanvasEvent(event);
        } else if (source == menu) {
            onMenuItem(((Integer) arg).intValue());
        } else if (source == list) {
            onListItem(list.selectedIndex);
        } else if (source == playerScreen) {
            onPlayerScreenEvent(event, arg);
        } else if (source == player) {
            onPlayerEvent(event, arg);
        } else if (source instanceof IcyInputStream) {
            title = (String) arg;
            playerScreen.setInfo(channelName, title);
            canvas.repaint();
        }
    }

    private void onCanvasEvent(int event) {
        switch (event) {
        // On the player page, the right soft key sends the midlet event 0, the same as the exit
        // item; on other pages it returns to the player.
        case GameCanvas.EVENT_RIGHT_SOFTKEY:
            if (page == PAGE_PLAYER) {
                midlet.onEvent(this, 0, null);
            } else {
                showPlayer();
            }
            break;
        case GameCanvas.EVENT_BACK_SOFTKEY:
            showPlayer();
            break;
        case GameCanvas.EVENT_LEFT_SOFTKEY:
            // The left soft key picks the highlighted entry like a list event, except on the log
            // page, whose lines have no action.
            if (list != null && page != PAGE_LOG) {
                onListItem(list.selectedIndex);
            }
            break;
        case GameCanvas.EVENT_OVERLAY_HIDDEN:
        case GameCanvas.EVENT_OVERLAY_DISMISSED:
            canvas.reset();
            break;
        case GameCanvas.EVENT_SECRET_TRIGGERED:
            setDebugItemsEnabled(true);
            break;
        }
    }

    private void onMenuItem(int id) {
        switch (id) {
        case PLAY:
            player.playNext();
            break;
        case STOP:
            stopPlayer(-1, -1);
            break;
        case GROUPS:
            showGroups();
            break;
        case CHANNELS:
            showChannels(-1);
            break;
        case LOG:
            showLog();
            break;
        case CLEAR_LOG:
            log.removeAllElements();
            // The log page shows a copy of the lines, so it is rebuilt to show the now empty log.
            if (page == PAGE_LOG) {
                showLog();
            }
            break;
        case INFO:
            page = PAGE_INFO;
            list = null;
            showPage(new DeviceInfoScreen(context), 0, INFO);
            break;
        case INIT:
            // Opens the player again with animation on, as start does.
            canvas.setAnimating(true);
            player.open();
            break;
        case ABOUT:
            canvas.showMessage(context.midlet.getAppProperty("MIDlet-Name") + "<br>"
                + context.midlet.getAppProperty("MIDlet-Version"));
            break;
        case EXIT:
            midlet.onEvent(this, 0, null);
            break;
        }
    }

    private void onListItem(int index) {
        // A negative index (no selection) is ignored.
        if (index < 0) {
            return;
        }
        if (page == PAGE_GROUPS) {
            // On the groups page the index is a group, so that group's channels are listed next.
            showChannels(index);
        } else if (page == PAGE_CHANNELS) {
            StationList stations = player.getPlaylist();
            OptionList group = stations.getGroup(listGroup);
            channelName = group.getItem(index).label;
            title = "";
            playerScreen.setDetails("", "");
            playerScreen.setInfo(channelName, title);
            // A group of -1 makes stopPlayer play the channel in the current group; any other
            // group is passed on, so the player switches group too. Example: picking channel 2
            // while the current group is listed calls playChannel(2).
            stopPlayer(listGroup == stations.currentGroup ? -1 : listGroup, index);
            showPlayer();
        }
    }

    private void onPlayerScreenEvent(int event, Object arg) {
        switch (event) {
        case 0:
            canvas.repaint();
            break;
        case 1:
            player.playNext();
            break;
        case 2:
            stopPlayer(-1, -1);
            break;
        case 3:
            showGroups();
            break;
        case 4:
            showChannels(-1);
            break;
        case 5:
            // Volume steps are scaled by 10, so step 7 gives 70.
            player.setVolume(((Integer) arg).intValue() * 10);
            break;
        }
    }

    private void onPlayerEvent(int event, Object arg) {
        switch (event) {
        case 0:
            log.addElement(arg);
            break;
        case 1:
            // what the stream says of itself
            playerScreen.setDetails("Quality", ((Integer) arg).intValue() / 1000 + " kbps");
            playerScreen.setInfo(channelName, title);
            canvas.repaint();
            break;
        case 2:
        case 4:
            // Events 2 and 4 both update the playing state; only 4 means playing.
            playerScreen.setPlaying(event == 4);
            playerScreen.onVisibilityChanged(true);
            canvas.repaint();
            break;
        case 3:
            // Ends the animation started with open and shows the playlist's current channel, or an
            // empty name when there is none; event 5 ends it with a message instead.
            canvas.setAnimating(false);
            Option channel = player.getPlaylist().getCurrentChannel();
            channelName = channel != null ? channel.label : "";
            title = "";
            playerScreen.setInfo(channelName, title);
            canvas.repaint();
            break;
        case 5:
            canvas.setAnimating(false);
            canvas.showMessage((String) arg);
            break;
        }
    }

    /**
     * Stops playback in its own thread, as stopping waits for the player's
     * threads; with a channel given, playback restarts on it.
     */
    private void stopPlayer(final int group, final int channel) {
        new Thread() {
            public void run() {
                // channel -1 stops playback; group -1 plays the channel in the current group;
                // otherwise both are given.
                if (channel == -1) {
                    player.stop();
                } else if (group == -1) {
                    player.playChannel(channel);
                } else {
                    player.playChannel(group, channel);
                }
            }
        }.start();
    }

    private void setDebugItemsEnabled(boolean enabled) {
        menu.setItemEnabled(LOG, enabled);
        menu.setItemEnabled(CLEAR_LOG, enabled);
        menu.setItemEnabled(INFO, enabled);
        menu.setItemEnabled(INIT, enabled);
    }

    private void showPlayer() {
        page = PAGE_PLAYER;
        list = null;
        canvas.setPanel(playerScreen);
        canvas.setDialog(menu);
        // On the player page the menu is the dialog, and the right soft key is exit.
        canvas.setSoftKeys(0, EXIT);
        canvas.setTitleText(context.midlet.getAppProperty("MIDlet-Name"));
    }

    private void showGroups() {
        StationList stations = stations();
        if (stations == null) {
            return;
        }
        String[] titles = new String[stations.getGroupCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = stations.getGroup(i).title;
        }
        page = PAGE_GROUPS;
        // The current group is preselected, and 2007 becomes the left soft key.
        showList(titles, stations.currentGroup, 2007, GROUPS);
    }

    /** Shows the channels of a group, or of the current group with -1 */
    private void showChannels(int groupIndex) {
        StationList stations = stations();
        if (stations == null) {
            return;
        }
        // -1 falls back to the current group; a missing group returns without showing anything.
        OptionList group = stations.getGroup(groupIndex == -1 ? stations.currentGroup : groupIndex);
        if (group == null) {
            return;
        }
        listGroup = groupIndex == -1 ? stations.currentGroup : groupIndex;
        String[] names = new String[group.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = group.getItem(i).label;
        }
        page = PAGE_CHANNELS;
        // The playing channel is highlighted only when the current group is listed; otherwise -1
        // selects nothing.
        showList(names, listGroup == stations.currentGroup ? stations.currentChannel : -1, 2007, CHANNELS);
        // Set after showList, because showPage sets the title from the CHANNELS id and this
        // replaces it with the group title.
        canvas.setTitleText(group.title);
    }

    private void showLog() {
        String[] lines = new String[log.size()];
        log.copyInto(lines);
        page = PAGE_LOG;
        // The newest line is preselected, or -1 when the log is empty; the left soft key is 0.
        showList(lines, lines.length - 1, 0, LOG);
    }

    private void showList(String[] items, int selected, int leftKey, int titleId) {
        list = new ItemList(context, this, items);
        list.setSelectedIndex(selected);
        showPage(list, leftKey, titleId);
    }

    private void showPage(PageDisplay display, int leftKey, int titleId) {
        canvas.setPanel(display);
        // List and info pages have no menu dialog; pressing the right soft key there returns to
        // the player, as onCanvasEvent shows.
        canvas.setDialog(null);
        canvas.setSoftKeys(leftKey, 2008);
        canvas.setTitleById(titleId);
    }

    /** The station list, or null with a message while the directory is not loaded */
    private StationList stations() {
        try {
            return player.getPlaylist();
        } catch (RuntimeException e) {
            // The exception's message is shown, and callers stop when null comes back.
            canvas.showMessage(e.getMessage());
            return null;
        }
    }
}
