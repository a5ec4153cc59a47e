package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base for paintable controls with a fixed width and height, plus one optional command and the
 * listener that handles it.
 */
public abstract class Control {
	public final Context context;
	public final int width;
	public final int height;
	public Command command;
	public ActionListener commandListener;

	public Control(int width, int height,
			Context context) {
		this.width = width;
		this.height = height;
		this.context = context;
	}
	
	public abstract void paint(int x, int y, int width,
			Graphics graphics);

	/**
	 * Forwards only the command assigned to this control and returns the listener's result;
	 * commandListener must be set whenever command is.
	 */
	public final boolean handleCommand(Command command) {
		if (command == this.command) {
			return commandListener.onCommand(this);
		} else {
			return false;
		}
	}
}
