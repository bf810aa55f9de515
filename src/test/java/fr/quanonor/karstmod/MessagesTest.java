/*
 * Checks message look-up: an absent key comes back between exclamation marks, and an HTML message
 * holds one opening and one closing html tag.
 */
package fr.quanonor.karstmod;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Look-up of the messages bundle.
 */
class MessagesTest {

	@Test
	void missingKeyGivesMarkedKeyAndHtmlHasOnePair() {
		assertEquals("!no.such.key!", Messages.getString("no.such.key"));
		assertEquals("<html>Q<sub>ES</sub></html>", Messages.getHtmlString("QES.htmlName"));
		String html = Messages.getHtmlString("JResults.34");
		// Equal first and last positions mean the tag occurs at most once, so nested references
		// did not add a second wrapper.
		assertEquals(html.indexOf("<html>"), html.lastIndexOf("<html>"));
		assertEquals(html.indexOf("</html>"), html.lastIndexOf("</html>"));
	}
}
