/*
 * Feeds HTML to HtmlParser and reads back the StationList it fills. Headings of any level start a
 * group. Links become channels with entities decoded, whitespace collapsed and trimmed, and the
 * URL standing in for an empty label. Links before the first heading are ignored. Each parse
 * replaces all groups and resets the selection, and select and selectChannel refuse out-of-range
 * indexes without moving. parseTree is checked separately for attributes and line breaks.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class HtmlParserTest {
	static void parse(StationList list, String html) throws IOException {
		// Encoded as UTF-8, so that "Café" comes back only if the parser decodes that charset.
		new HtmlParser(list).parse(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)));
	}

	static String channels(OptionList g) {
		// The group's title, then "|label=value" for each channel in order.
		StringBuilder sb = new StringBuilder(g.title);
		for (int i = 0; i < g.getCount(); i++)
			sb.append('|').append(g.getItem(i).label).append('=').append(g.getItem(i).value);
		return sb.toString();
	}

	@Test
	public void readsGroupsInPageOrderAndReloadReplacesThem() throws IOException {
		StationList list = new StationList();
		parse(list, "<html><body><a href=\"http://skip/\">Before any heading</a>\n"
				+ "<h2>Rock &amp; Pop</h2><ul><li><a href=\"http://r1:8000/\">Rock  One</a>"
				+ "<li><a href=' http://r2/live '>\n Café\n</a><li><a href=http://r3/></a></ul>\n"
				+ "<h2>Empty</h2><a href=\"#top\">top</a>\n"
				+ "<h3>Jazz</h3><p><a href=\"http://j1/\">J1</a>");
		assertEquals(2, list.getGroupCount());
		// The heading whose only link is "#top" yields no group, which is why the count is 2.
		assertEquals("Rock & Pop|Rock One=http://r1:8000/|Café=http://r2/live|http://r3/=http://r3/",
				channels(list.getGroup(0)));
		assertEquals("Jazz|J1=http://j1/", channels(list.getGroup(1)));
		// After a parse the first channel of the first group is current.
		assertEquals("http://r1:8000/", list.getCurrentChannel().value);

		list.selectChannel(1);
		parse(list, "<h1>Talk</h1><a href=\"http://t/\">T</a>");
		assertEquals(1, list.getGroupCount());
		assertEquals("Talk|T=http://t/", channels(list.getGroup(0)));
		// Channel 1 had been selected, but the new parse sets the selection back to the first
		// channel.
		assertEquals("http://t/", list.getCurrentChannel().value);

		parse(list, "<p>nothing</p>");
		assertEquals(0, list.getGroupCount());
		assertNull(list.getCurrentChannel());
		// A page without headings leaves no groups and no current channel, and even select(0, 0)
		// fails.
		assertFalse(list.select(0, 0));
	}

	@Test
	public void selectionStaysInBounds() throws IOException {
		StationList list = new StationList();
		parse(list, "<h2>A</h2><a href=a0>a0</a><a href=a1>a1</a><h2>B</h2><a href=b0>b0</a>");
		assertTrue(list.selectChannel(1));
		assertEquals("a1", list.getCurrentChannel().value);
		// Each pair is one past the end or negative in one index; every failed select leaves a1
		// current.
		int[][] bad = {{0, 2}, {0, -1}, {2, 0}, {-1, 0}};
		for (int[] b : bad) {
			assertFalse(list.select(b[0], b[1]));
			assertEquals("a1", list.getCurrentChannel().value);
		}
		assertTrue(list.select(1, 0));
		// selectChannel counts within the current group, so index 1 is out of range once group B
		// is selected.
		assertFalse(list.selectChannel(1));	// group B has one channel
		assertEquals("b0", list.getCurrentChannel().value);
	}

	@Test
	public void parseTreeKeepsParamsAndLineBreaks() throws IOException {
		Node root = new HtmlParser(null).parseTree(
				new StringCharReader("<html align=center><p>VR<br>1.0</p></html>"));
		Node html = root.findChild("html");
		assertEquals("center", html.getParam("align"));
		assertEquals(1, html.getChildCount());
		// <br> becomes a newline in the paragraph's label, and html has p as its one child.
		assertEquals("VR\n1.0", html.findChild("p").label);
	}
}
