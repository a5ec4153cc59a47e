package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public abstract class Control {
	public final Context context;
	public final int originX;
	public final int originY;
	public Command command;
	public ActionListener commandListener;

	public Control(int originX, int originY,
			Context context) {
		this.originX = originX;
		this.originY = originY;
		this.context = context;
	}
	
	public abstract void paint(int x, int y, int width,
			Graphics graphics);

	public final boolean handleCommand(Command command) {
		if (command == this.command) {
			return commandListener.onCommand(this);
		} else {
			return false;
		}
	}
}
