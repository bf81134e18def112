package Utility.com.parablu;

import de.bwaldvogel.mongo.MongoServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.MongoStandIn;

/** Starts the stand-ins from stubs/ and captures what a program prints. */
class StandIns {

	/** The MongoDB stand-in on a free port, loaded with the shipped seed. */
	static MongoServer mongo() throws Exception {
		// Needs the basedir system property; without it Paths.get fails. Port 0 picks a free port.
		return MongoStandIn.start(0, new String(
				Files.readAllBytes(Paths.get(System.getProperty("basedir"), "stubs", "seed.json")), StandardCharsets.UTF_8));
	}

	interface Program {
		void run() throws Exception;
	}

	static String printed(Program program) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush, so everything printed is in the buffer by the time run returns.
		System.setOut(new PrintStream(printed, true));
		try {
			program.run();
		} finally {
			// Restored even when the program throws, so later tests print normally.
			System.setOut(out);
		}
		// Decoded with the platform's default charset.
		return printed.toString();
	}
}
