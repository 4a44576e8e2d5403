package com.quaravo.http;

import static org.junit.Assert.assertEquals;

import com.quaravo.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class NegotiateTestTest {

	@Test
	public void printsThePageOfTheLoggedOnUser() throws Exception {
		String url = StandIn.url();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			NegotiateTest.main(new String[] { url });
		} finally {
			System.setOut(console);
		}
		assertEquals("Hello user", out.toString().trim());
	}
}
