package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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
	private StationList list;
	private Reader reader;
	private int c;	// the current character

	/**
	 * The list may be null. In that case parse builds the tree but stores nothing.
	 */
	public HtmlParser(StationList list)
	{
		this.list = list;
	}

	/**
	 * Reads a UTF-8 station directory page and fills the station list with
	 * it, replacing what the list held. Selects group 0, channel 0 when
	 * there is one. The stream is not closed.
	 */
	public final void parse(InputStream in) throws IOException
	{
		// A null stream is reported as an IOException rather than being parsed as empty.
		if(null == in) throw new IOException("no station list");
		Node root = parseTree(new InputStreamReader(in, "UTF-8"));
		if(null == list) return;

		Vector groups = new Vector();
		readGroups(root, groups);
		// The clear and the refill run under the list's own lock. StationList's synchronized
		// methods therefore never see it half-filled.
		synchronized(list)
		{
			list.clear();
			for(int i = 0; i < groups.size(); i++)
			{
				OptionList group = (OptionList)groups.elementAt(i);
				// A heading with no links under it is dropped, so every stored group has at least
				// one channel.
				if(group.getCount() > 0) list.addGroup(group);
			}
			// When no group was stored, select fails and both indices stay -1.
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
		Node root = new Node();
		Node current = root;
		StringBuffer text = new StringBuffer();
		// This primes c with the first character. Every reading method expects c to hold the next
		// unconsumed character.
		next();
		while(c != -1)
		{
			if(c == '&')
			{
				append(text, readEntity());
				continue;
			}
			int d = c;
			next();
			// A '<' starts markup only when it is followed by '/', '!', '?' or an ASCII letter;
			// otherwise it stays text, so "a < b" is kept. The character after it is already in c
			// and is handled next.
			if(d != '<' || (c != '/' && c != '!' && c != '?' && !isLetter(c)))
			{
				append(text, String.valueOf((char)d));
				continue;
			}
			// Pending text goes to the element that was open before this tag.
			if(text.length() > 0) current.appendLabel(text.toString());
			text.setLength(0);
			if(c == '/')
			{
				next();
				String name = readWord();
				skipTag();
				// An end tag closes the nearest open element with that name, together with
				// everything opened inside it.
				for(Node n = current; n != null; n = n.parent)
				{
					if(name.equals(n.getName()))
					{
						current = n.parent;
						break;
					}
				}
			}
			else if(c == '!' || c == '?')
			{
				skipDeclaration();
			}
			else
			{
				current = openTag(current);
			}
		}
		// Text after the last tag goes to whichever element is still open.
		if(text.length() > 0) current.appendLabel(text.toString());
		return root;
	}

	/** Appends text, collapsing runs of white space to one space */
	private static void append(StringBuffer text, String s)
	{
		for(int i = 0; i < s.length(); i++)
		{
			char d = s.charAt(i);
			// Every character up to and including ' ' counts as white space, so "a \n\t b" becomes
			// "a b".
			if(d > ' ') text.append(d);
			else if(text.length() == 0 || text.charAt(text.length() - 1) != ' ') text.append(' ');
		}
	}

	/** Adds a group per heading and a channel per link after a heading */
	private static void readGroups(Node node, Vector groups)
	{
		String name = node.getName();
		String href = node.getParam("href");
		// The commas make isOneOf match whole names only: "h1" matches, but "h" does not.
		if(isOneOf(name, ",h1,h2,h3,h4,h5,h6,"))
		{
			OptionList group = new OptionList();
			group.title = getText(node);
			groups.addElement(group);
			// A heading's children are not searched, so a link inside a heading never becomes a
			// channel.
			return;
		}
		if("a".equals(name) && null != href)
		{
			// a link within the page is no channel
			if(!groups.isEmpty() && !href.startsWith("#"))
			{
				// Links that come before the first heading are ignored because there is no group
				// to put them in.
				Option channel = new Option();
				channel.value = href.trim();
				channel.label = getText(node);
				// A link with no text of its own is labelled with its trimmed href.
				if(channel.label.length() == 0) channel.label = channel.value;
				((OptionList)groups.lastElement()).addItem(channel);
			}
			return;
		}
		for(int i = 0; i < node.getChildCount(); i++)
		{
			// The walk is depth-first in document order, so each link joins the most recent
			// heading before it.
			readGroups(node.getChild(i), groups);
		}
	}

	private static String getText(Node node)
	{
		// This returns only the node's own label; the text of child elements is not included.
		return (null == node.label) ? "" : node.label.trim();
	}

	/** Reads a start tag from its first letter; returns the innermost open element */
	private Node openTag(Node current) throws IOException
	{
		String name = readWord();
		Hashtable params = new Hashtable();
		boolean empty = false;
		while(c != -1 && c != '>')
		{
			if(c <= ' ' || c == '/')
			{
				// A '/' anywhere inside the tag marks it self-closing, as in <p/>.
				if(c == '/') empty = true;
				next();
				continue;
			}
			String key = readWord();
			StringBuffer value = new StringBuffer();
			while(c != -1 && c <= ' ') next();
			if(c == '=')
			{
				next();
				while(c != -1 && c <= ' ') next();
				// A quote value of ' ' means the value is unquoted and ends at white space or '>'.
				int quote = (c == '"' || c == '\'') ? c : ' ';
				if(quote != ' ') next();
				// A quoted value may hold spaces and '>'. A value whose closing quote is missing
				// runs to the end of input.
				while(c != -1 && (quote == ' ' ? c > ' ' && c != '>' : c != quote))
				{
					if(c == '&')
					{
						value.append(readEntity());
						continue;
					}
					value.append((char)c);
					next();
				}
				if(c == quote) next();
			}
			// An attribute without '=' gets an empty value. If a name repeats, the last value
			// wins.
			params.put(key, value.toString());
		}
		next();
		Node node = new Node(current, name, params, -1);
		// A br element adds a newline to the open element's label; HtmlFormView splits lines on
		// it.
		if("br".equals(name)) current.appendLabel("\n");
		// Void elements and self-closed tags leave the current element unchanged, so they need no
		// end tag.
		return (empty || isOneOf(name, ",br,img,meta,link,hr,input,")) ? current : node;
	}

	/** Reads a lower-cased tag or attribute name */
	private String readWord() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		// Reading stops at '/' so that "br/" reads as "br", and at '=' so that attribute names end
		// there.
		while(c > ' ' && c != '>' && c != '/' && c != '=')
		{
			// Names are lower-cased, so tag, end-tag and attribute matching ignore case.
			sb.append(Character.toLowerCase((char)c));
			next();
		}
		return sb.toString();
	}

	/** Skips a comment, or a &lt;!...&gt; or &lt;?...&gt;, from its '!' or '?' */
	private void skipDeclaration() throws IOException
	{
		next();
		// Anything other than a comment, such as <!DOCTYPE ...> or <?xml ...?>, is skipped up to
		// the first '>'.
		if(c != '-')
		{
			skipTag();
			return;
		}
		int dashes = 0;
		// A comment ends only at a '>' preceded by at least two dashes, so "<!-- a > b -->" does
		// not end at the inner '>'.
		while(c != -1 && (c != '>' || dashes < 2))
		{
			dashes = (c == '-') ? dashes + 1 : 0;
			next();
		}
		// This steps past the closing '>'.
		next();
	}

	private void skipTag() throws IOException
	{
		while(c != -1 && c != '>') next();
		next();
	}

	/** Reads an entity from its '&amp;'; returns its text, or the text read when unknown */
	private String readEntity() throws IOException
	{
		StringBuffer sb = new StringBuffer();
		next();
		// The entity name stops at the first character that is not '#', an ASCII letter or a
		// digit.
		while(c == '#' || isLetter(c) || (c >= '0' && c <= '9'))
		{
			sb.append((char)c);
			next();
		}
		String name = sb.toString();
		// Without a ';' the text read so far is returned as is, and c keeps the stopping character
		// for the caller. For example, "AT&T " yields "&T".
		if(c != ';') return "&" + name;
		next();
		if(name.equals("amp")) return "&";
		if(name.equals("lt")) return "<";
		if(name.equals("gt")) return ">";
		if(name.equals("quot")) return "\"";
		// A no-break space becomes a plain space and then collapses with any white space next to
		// it.
		if(name.equals("nbsp")) return " ";
		try
		{
			// Only decimal numeric references are decoded, and the value is cast to char. "&#x41;"
			// fails to parse and is kept as text.
			if(name.startsWith("#")) return String.valueOf((char)Integer.parseInt(name.substring(1)));
		}
		catch(NumberFormatException e)
		{
		}
		// An unknown entity that ends in ';' is returned unchanged.
		return "&" + name + ";";
	}

	private void next() throws IOException
	{
		c = reader.read();
	}

	private static boolean isOneOf(String name, String names)
	{
		return names.indexOf("," + name + ",") != -1;
	}

	private static boolean isLetter(int c)
	{
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}
}
