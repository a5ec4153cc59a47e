package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tag-soup HTML parser. Builds a Node tree and reads the station
 * directory from it: a heading (h1..h6) per channel group, then a link
 * per channel of that group.
 */
public final class HtmlParser
{
	/** Tags that never open (void elements) */
	private static final String[] VOID_TAGS = {
		"br", "img", "meta", "link", "hr", "input",
		"area", "base", "col", "embed", "param", "source", "wbr"
	};

	/** Tags closed by a new tag of the same kind when they are innermost */
	private static final String[] SIBLING_TAGS = { "p", "li", "a", "option" };

	/** No pushed back character */
	private static final int NONE = -2;

	private StationList list;
	private Reader reader;
	private int pushed = NONE;

	public HtmlParser(StationList list)
	{
		this.list = list;
	}

	/**
	 * Reads a station directory page and fills the station list with it,
	 * replacing what the list held. Selects group 0, channel 0 when there
	 * is one. The stream is not closed.
	 */
	public final void parse(InputStream in) throws IOException
	{
		if(null == in) throw new IOException("no station list");
		Node root = parseTree(new StringCharReader(decode(readAll(in))));
		if(null == list) return;

		Vector groups = readGroups(root);
		synchronized(list)
		{
			list.clear();
			for(int i = 0; i < groups.size(); i++)
			{
				list.addGroup((ItemList2)groups.elementAt(i));
			}
			list.select(0, 0);
		}
	}

	/**
	 * Parses HTML into a tree: the root is a nameless Node, each element a
	 * Node named by its lower-cased tag with its attributes as params, and
	 * text goes to the label of the innermost open element.
	 */
	public final Node parseTree(Reader reader) throws IOException
	{
		this.reader = reader;
		pushed = NONE;
		Node root = new Node();
		Node current = root;
		StringBuffer text = new StringBuffer();
		int c;
		while((c = read()) != -1)
		{
			if(c == '<')
			{
				int d = read();
				if(d == '!' || d == '?' || d == '/' || isLetter(d))
				{
					flush(current, text);
					if(d == '!') skipDeclaration();
					else if(d == '?') skipTo('>');
					else if(d == '/') current = closeTag(current);
					else current = openTag(current, d);
					continue;
				}
				unread(d);
				appendText(text, '<');
			}
			else if(c == '&')
			{
				String s = readEntity();
				for(int i = 0; i < s.length(); i++)
				{
					appendText(text, s.charAt(i));
				}
			}
			else
			{
				appendText(text, c);
			}
		}
		flush(current, text);
		for(Node n = current; n != null; n = n.parent)
		{
			trimEnd(n);
		}
		this.reader = null;
		return root;
	}

	////////////////////////////////////////////////////////////////
	// Station list

	/** Collects the non-empty channel groups of the tree in page order */
	private static Vector readGroups(Node root)
	{
		Vector groups = new Vector();
		ItemList2 group = null;
		Vector stack = new Vector();
		stack.addElement(root);
		while(!stack.isEmpty())
		{
			Node node = (Node)stack.lastElement();
			stack.removeElementAt(stack.size() - 1);
			String name = node.getName();
			if(isHeading(name))
			{
				group = new ItemList2();
				group.title = getText(node);
				groups.addElement(group);
				continue;
			}
			if("a".equals(name))
			{
				String href = node.getParam("href");
				if(isStreamUrl(href))
				{
					if(null != group)
					{
						Option channel = new Option();
						channel.value = href.trim();
						channel.label = getText(node);
						if(channel.label.length() == 0) channel.label = channel.value;
						group.addItem(channel);
					}
					continue;
				}
			}
			for(int i = node.getChildCount() - 1; i >= 0; i--)
			{
				stack.addElement(node.getChild(i));
			}
		}
		for(int i = groups.size() - 1; i >= 0; i--)
		{
			if(((ItemList2)groups.elementAt(i)).getCount() == 0) groups.removeElementAt(i);
		}
		return groups;
	}

	private static boolean isStreamUrl(String href)
	{
		if(null == href) return false;
		String url = href.trim().toLowerCase();
		return url.length() > 0
			&& !url.startsWith("#")
			&& !url.startsWith("javascript:")
			&& !url.startsWith("mailto:");
	}

	/**
	 * Text of a node and its descendants (the node's own text first),
	 * on one line, white space collapsed and trimmed.
	 */
	private static String getText(Node node)
	{
		StringBuffer sb = new StringBuffer();
		Vector stack = new Vector();
		stack.addElement(node);
		while(!stack.isEmpty())
		{
			Node n = (Node)stack.lastElement();
			stack.removeElementAt(stack.size() - 1);
			String label = n.label;
			if(null != label)
			{
				for(int i = 0; i < label.length(); i++)
				{
					char c = label.charAt(i);
					if(c <= ' ')
					{
						if(sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
					}
					else
					{
						sb.append(c);
					}
				}
				if(sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') sb.append(' ');
			}
			for(int i = n.getChildCount() - 1; i >= 0; i--)
			{
				stack.addElement(n.getChild(i));
			}
		}
		return sb.toString().trim();
	}

	private static boolean isOneOf(String name, String[] names)
	{
		for(int i = 0; i < names.length; i++)
		{
			if(names[i].equals(name)) return true;
		}
		return false;
	}

	private static boolean isHeading(String name)
	{
		return null != name && name.length() == 2 && name.charAt(0) == 'h'
			&& name.charAt(1) >= '1' && name.charAt(1) <= '6';
	}

	////////////////////////////////////////////////////////////////
	// Tags

	/** Reads a start tag whose first letter is read; returns the open element */
	private Node openTag(Node current, int first) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c = first;
		while(c != -1 && c != '>' && c != '/' && !isSpace(c))
		{
			sb.append(Character.toLowerCase((char)c));
			c = read();
		}
		String name = sb.toString();
		Hashtable params = new Hashtable();
		boolean empty = readAttributes(c, params);

		// <p>a<p>b, <li>a<li>b, <a>a<a>b, <h2>a<h3>b make siblings
		String open = current.getName();
		if(null != open && (open.equals(name) && isOneOf(name, SIBLING_TAGS)
				|| isHeading(open) && isHeading(name)))
		{
			trimEnd(current);
			current = current.parent;
		}

		Node node = new Node(current, name, params, -1);
		if("br".equals(name))
		{
			trimEnd(current);
			current.appendLabel("\n");
			return current;
		}
		if(empty || isOneOf(name, VOID_TAGS)) return current;
		if("script".equals(name) || "style".equals(name))
		{
			skipRaw(name);
			return current;
		}
		return node;
	}

	/**
	 * Reads the attributes of a tag up to its '&gt;'.
	 *
	 * @param c the character after the tag name
	 * @return true when the tag ends with "/&gt;"
	 */
	private boolean readAttributes(int c, Hashtable params) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		while(true)
		{
			while(isSpace(c)) c = read();
			if(c == -1 || c == '>') return false;
			if(c == '/')
			{
				c = read();
				if(c == '>') return true;
				continue;
			}

			sb.setLength(0);
			do
			{
				sb.append(Character.toLowerCase((char)c));
				c = read();
			}
			while(c != -1 && c != '>' && c != '/' && c != '=' && !isSpace(c));
			String key = sb.toString();

			while(isSpace(c)) c = read();
			sb.setLength(0);
			if(c == '=')
			{
				c = read();
				while(isSpace(c)) c = read();
				if(c == '"' || c == '\'')
				{
					int quote = c;
					c = read();
					while(c != -1 && c != quote)
					{
						appendValue(sb, c);
						c = read();
					}
					if(c == quote) c = read();
				}
				else
				{
					while(c != -1 && c != '>' && !isSpace(c))
					{
						appendValue(sb, c);
						c = read();
					}
				}
			}
			if(!params.containsKey(key)) params.put(key, sb.toString());
		}
	}

	private void appendValue(StringBuffer sb, int c) throws IOException
	{
		if(c == '&')
		{
			String s = readEntity();
			for(int i = 0; i < s.length(); i++)
			{
				char d = s.charAt(i);
				sb.append(d == '\u00a0' ? ' ' : d);
			}
		}
		else
		{
			sb.append(c == '\u00a0' ? ' ' : (char)c);
		}
	}

	/** Reads an end tag after "&lt;/"; returns the innermost open element */
	private Node closeTag(Node current) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c = read();
		while(c != -1 && c != '>' && c != '/' && !isSpace(c))
		{
			sb.append(Character.toLowerCase((char)c));
			c = read();
		}
		while(c != -1 && c != '>') c = read();
		String name = sb.toString();
		for(Node n = current; n != null; n = n.parent)
		{
			if(name.equals(n.getName()))
			{
				for(Node m = current; m != n; m = m.parent)
				{
					trimEnd(m);
				}
				trimEnd(n);
				return n.parent;
			}
		}
		return current; // stray end tag
	}

	/** Skips a comment, a DOCTYPE or another declaration after "&lt;!" */
	private void skipDeclaration() throws IOException
	{
		int c = read();
		if(c == '-')
		{
			c = read();
			if(c == '-')
			{
				int dashes = 0;
				while((c = read()) != -1)
				{
					if(c == '>' && dashes >= 2) return;
					dashes = (c == '-') ? dashes + 1 : 0;
				}
				return;
			}
		}
		if(c != '>') skipTo('>');
	}

	/** Skips the contents of a script or style element and its end tag */
	private void skipRaw(String name) throws IOException
	{
		int c;
		while((c = read()) != -1)
		{
			if(c != '<') continue;
			c = read();
			if(c != '/')
			{
				unread(c);
				continue;
			}
			int i = 0;
			while(i < name.length())
			{
				c = read();
				if(Character.toLowerCase((char)c) != name.charAt(i)) break;
				i++;
			}
			if(i < name.length())
			{
				unread(c);
				continue;
			}
			c = read();
			if(c == '>' || c == '/' || isSpace(c))
			{
				if(c != '>') skipTo('>');
				return;
			}
			unread(c);
		}
	}

	private void skipTo(int end) throws IOException
	{
		int c;
		while((c = read()) != -1 && c != end);
	}

	////////////////////////////////////////////////////////////////
	// Text

	/** Appends a text character, collapsing runs of white space */
	private static void appendText(StringBuffer text, int c)
	{
		if(isSpace(c))
		{
			if(text.length() == 0 || text.charAt(text.length() - 1) != ' ') text.append(' ');
		}
		else
		{
			text.append(c == '\u00a0' ? ' ' : (char)c);
		}
	}

	/** Appends pending text to the label of a node */
	private static void flush(Node node, StringBuffer text)
	{
		if(text.length() == 0) return;
		int start = 0;
		if(text.charAt(0) == ' ')
		{
			String label = node.label;
			int n = (null == label) ? 0 : label.length();
			if(n == 0 || label.charAt(n - 1) == ' ' || label.charAt(n - 1) == '\n') start = 1;
		}
		if(start < text.length()) node.appendLabel(text.toString().substring(start));
		text.setLength(0);
	}

	/** Removes trailing spaces from the label of a node */
	private static void trimEnd(Node node)
	{
		String label = node.label;
		if(null == label) return;
		int n = label.length();
		while(n > 0 && label.charAt(n - 1) == ' ') n--;
		if(n < label.length()) node.label = label.substring(0, n);
	}

	/** Reads an entity after '&amp;'; returns its text, or the source text when unknown */
	private String readEntity() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		int c = read();
		while(sb.length() < 10 && (isLetter(c) || (c >= '0' && c <= '9') || (c == '#' && sb.length() == 0)))
		{
			sb.append((char)c);
			c = read();
		}
		String name = sb.toString();
		if(c == ';')
		{
			String s = decodeEntity(name);
			return (null != s) ? s : "&".concat(name).concat(";");
		}
		unread(c);
		return "&".concat(name);
	}

	private static String decodeEntity(String name)
	{
		if(name.startsWith("#"))
		{
			try
			{
				int code;
				if(name.startsWith("#x") || name.startsWith("#X"))
					code = Integer.parseInt(name.substring(2), 16);
				else
					code = Integer.parseInt(name.substring(1));
				return toChars(code);
			}
			catch(NumberFormatException e)
			{
				return null;
			}
		}
		String lower = name.toLowerCase();
		if("amp".equals(lower)) return "&";
		if("lt".equals(lower)) return "<";
		if("gt".equals(lower)) return ">";
		if("quot".equals(lower)) return "\"";
		if("apos".equals(lower)) return "'";
		if("nbsp".equals(lower)) return "\u00a0";
		return null;
	}

	private static String toChars(int code)
	{
		if(code <= 0 || code > 0x10FFFF || (code >= 0xD800 && code <= 0xDFFF)) return "\ufffd";
		if(code < 0x10000) return String.valueOf((char)code);
		code -= 0x10000;
		char[] pair = { (char)(0xD800 + (code >> 10)), (char)(0xDC00 + (code & 0x3FF)) };
		return new String(pair);
	}

	////////////////////////////////////////////////////////////////
	// Input

	private int read() throws IOException
	{
		if(pushed != NONE)
		{
			int c = pushed;
			pushed = NONE;
			return c;
		}
		return reader.read();
	}

	private void unread(int c)
	{
		pushed = c;
	}

	private static boolean isSpace(int c)
	{
		return c >= 0 && c <= ' ';
	}

	private static boolean isLetter(int c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while((n = in.read(buf, 0, buf.length)) != -1)
		{
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Decodes UTF-8; a byte that does not start a valid UTF-8 sequence is
	 * taken as ISO-8859-1. A leading byte order mark is skipped.
	 */
	private static String decode(byte[] b)
	{
		int len = b.length;
		char[] out = new char[len];
		int n = 0;
		int i = 0;
		if(len >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) i = 3;
		while(i < len)
		{
			int c = b[i] & 0xFF;
			if(c < 0x80)
			{
				out[n++] = (char)c;
				i++;
				continue;
			}
			int need = 0;
			int min = 0;
			if(c >= 0xC2 && c <= 0xDF) { need = 1; min = 0x80; c &= 0x1F; }
			else if(c >= 0xE0 && c <= 0xEF) { need = 2; min = 0x800; c &= 0x0F; }
			else if(c >= 0xF0 && c <= 0xF4) { need = 3; min = 0x10000; c &= 0x07; }
			int j = 0;
			while(j < need && i + 1 + j < len && (b[i + 1 + j] & 0xC0) == 0x80)
			{
				c = (c << 6) | (b[i + 1 + j] & 0x3F);
				j++;
			}
			if(need > 0 && j == need && c >= min && c <= 0x10FFFF && (c < 0xD800 || c > 0xDFFF))
			{
				i += need + 1;
				if(c < 0x10000)
				{
					out[n++] = (char)c;
				}
				else
				{
					c -= 0x10000;
					out[n++] = (char)(0xD800 + (c >> 10));
					out[n++] = (char)(0xDC00 + (c & 0x3FF));
				}
			}
			else
			{
				out[n++] = (char)(b[i] & 0xFF);
				i++;
			}
		}
		return new String(out, 0, n);
	}
}
