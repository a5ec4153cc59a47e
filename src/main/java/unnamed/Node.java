/*
 * A tree node with an optional parameter table and a text label built up by appending. Creating a
 * node with a parent adds it to that parent's children, so the tree is built only through
 * constructors.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class Node
{

	public Node parent;
	private Vector children;
    private Hashtable params;
    private String name;
    public String label;

	public Node()
	{
		this(null, null, null, -1);
	}

	public Node(Node parent, String name, Hashtable params, int a)
	{
		this.parent = parent;
		// The parent's own children vector already exists, since it was set when the parent was
		// constructed.
		if(null != parent) parent.children.addElement(this);
		this.name = name;
		this.params = params;
		children = new Vector();
	}

	public final Node findChild(String name)
	{
    	String lowerName;
		for(int i = 0; i < children.size(); i++)
		{
    		Node child = (Node)children.elementAt(i);
    		if(name.equals(child.name)) return child;
		}
		// retry with the lower-cased name
        lowerName = name.toLowerCase();
		for(int i = 0; i < children.size(); i++)
		{
    		Node child = (Node)children.elementAt(i);
    		if(lowerName.equals(child.name)) return child;
		}
		return null;
	}

	public final Node getChild(int index)
	{
		return (Node)children.elementAt(index);
	}

	public final int getChildCount()
	{
		return children.size();
	}

	public final String getParam(String name)
	{
		if(null == params) return null;
		return (String)params.get(name);
	}

	public final String getName()
	{
		return name;
	}

	public final void appendLabel(String text)
	{
		if(null == label) label = text;
		else label = label.concat(text);
	}
}
