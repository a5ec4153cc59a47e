/*
 * A widget that shows one image loaded from a resource path and sizes itself to that image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem extends Widget
{
    public Image image = null;

    public ImageItem(String resourcePath)
    {
		// With no path, or if loading fails below, the image stays null and paint draws only the
		// base widget.
		if (resourcePath==null) return;
		try {
        	    setImage(Image.createImage(resourcePath));
		}
        	catch (Exception e){e.printStackTrace();}
    }
     
    public final void paint(Graphics g)
    {
        super.paint(g);
        if(image != null) g.drawImage(image, x, y, 0);
    }

    private void setImage(Image image)
    {
        this.image = image;
        offsetX = 0;
        setPosition(0, 0);
        offsetY = 0;
        int width = 0;
        int height = 0;

        if(null != this.image)
        {
            width = this.image.getWidth();
            height = this.image.getHeight();
        }
        setWidth(width);
        setHeight(height);
    }

}
