/*
 * Captures what ttt.main prints and checks that the output opens with CHUNK_DETAIL_79 and contains
 * two expected lines.
 */
package Utility.com.parablu;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TttTest {

	@Test
	public void printsShardCollectionAndFolderNames() throws Exception {
		String text = StandIns.printed(() -> ttt.main(new String[0]));
		assertTrue(text, text.startsWith("CHUNK_DETAIL_79"));
		assertTrue(text, text.contains("d55f117c880c65b808c5e01e817a5faa 1iyq347h20w9v"));
		assertTrue(text, text.contains("53f3f7fe8369e48b189c0391ae0ef883 s4mc77o9zcqb"));
	}
}
