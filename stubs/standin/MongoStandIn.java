/*
 * Stand-in for a MongoDB server, for tests and local runs: mongo-java-server's in-memory backend
 * plus the SCRAM-SHA-1 login (RFC 5802) that the programs' connection strings need, loaded from a
 * seed file. It is not a real MongoDB.
 */
package standin;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import Utility.com.parablu.MD5Generator;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.bson.Document;

public class MongoStandIn extends MemoryBackend {

	private static final int ITERATIONS = 4096;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** user name to password, from the seed */
	private final Map<String, String> passwords;
	/** per connection: client-first-bare, server-first and salted password; empty once proven */
	private final Map<Channel, Object[]> conversations = new ConcurrentHashMap<>();

	public MongoStandIn(Map<String, String> passwords) {
		this.passwords = passwords;
	}

	/**
	 * Usage: MongoStandIn <port> <seed.json>; serves on 127.0.0.1 until stopped.
	 */
	public static void main(String[] args) throws Exception {
		String seed = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
		MongoServer server = start(Integer.parseInt(args[0]), seed);
		System.out.println("MongoDB stand-in on " + server.getConnectionString());
		Thread.currentThread().join();
	}

	/**
	 * Binds to 127.0.0.1 (port 0 picks a free one) and loads the seed: {"users": {name: password},
	 * "databases": {database: {collection: [documents in extended JSON]}}}.
	 */
	@SuppressWarnings("unchecked")
	public static MongoServer start(int port, String seedJson) {
		Document seed = Document.parse(seedJson);
		Map<String, String> passwords = new HashMap<>();
		seed.get("users", new Document()).forEach((user, password) -> passwords.put(user, (String) password));
		MongoServer server = new MongoServer(new MongoStandIn(passwords));
		server.bind("127.0.0.1", port);
		Document databases = seed.get("databases", new Document());
		try (MongoClient client = new MongoClient(new ServerAddress(server.getLocalAddress()))) {
			databases.forEach((database, collections) -> ((Document) collections).forEach((collection, documents) ->
					client.getDatabase(database).getCollection(collection).insertMany((List<Document>) documents)));
		}
		return server;
	}

	@Override
	public de.bwaldvogel.mongo.bson.Document handleCommand(Channel channel, String database, String command,
			de.bwaldvogel.mongo.bson.Document query) {
		// Nothing here records a successful login, and every command other than the two SASL steps
		// goes to the backend without one, unlike a MongoDB server with access control enabled,
		// which refuses such commands before a login.
		if ("saslStart".equals(command)) {
			return saslStart(channel, text(query));
		}
		if ("saslContinue".equals(command)) {
			return saslContinue(channel, text(query));
		}
		return super.handleCommand(channel, database, command, query);
	}

	@Override
	public void handleClose(Channel channel) {
		conversations.remove(channel);
		super.handleClose(channel);
	}

	/** client-first "n,,n=user,r=nonce": answers "r=nonce+own,s=salt,i=count" */
	private de.bwaldvogel.mongo.bson.Document saslStart(Channel channel, String clientFirst) {
		String clientFirstBare = clientFirst.substring(clientFirst.indexOf(",", clientFirst.indexOf(",") + 1) + 1);
		Map<String, String> attributes = attributes(clientFirstBare);
		// The user is found by name alone, whatever database the command came to and whatever
		// mechanism it asked for, unlike MongoDB, which keeps users per authentication database
		// and also offers SCRAM-SHA-256.
		String user = attributes.get("n").replace("=2C", ",").replace("=3D", "=");
		String password = passwords.get(user);
		if (password == null) {
			throw authenticationFailed();
		}
		// A new salt is drawn for every login, where MongoDB keeps one fixed salt with each stored
		// credential.
		byte[] salt = randomBytes(16);
		String serverFirst = "r=" + attributes.get("r") + Base64.getEncoder().encodeToString(randomBytes(18)) + ",s="
				+ Base64.getEncoder().encodeToString(salt) + ",i=" + ITERATIONS;
		byte[] saltedPassword = saltedPassword(MD5Generator.generateMD5OfString(user + ":mongo:" + password), salt);
		conversations.put(channel, new Object[] { clientFirstBare, serverFirst, saltedPassword });
		return reply(false, serverFirst);
	}

	/** client-final "c=biws,r=nonce,p=proof": checks the proof, answers "v=signature" */
	private de.bwaldvogel.mongo.bson.Document saslContinue(Channel channel, String clientFinal) {
		Object[] conversation = conversations.remove(channel);
		if (conversation == null) {
			throw authenticationFailed();
		}
		if (conversation.length == 0) {
			return reply(true, "");
		}
		String serverFirst = (String) conversation[1];
		byte[] saltedPassword = (byte[]) conversation[2];
		int proofStart = clientFinal.lastIndexOf(",p=");
		String withoutProof = clientFinal.substring(0, proofStart);
		byte[] proof = Base64.getDecoder().decode(clientFinal.substring(proofStart + 3));
		String authMessage = conversation[0] + "," + serverFirst + "," + withoutProof;
		byte[] clientKey = hmac(saltedPassword, "Client Key");
		byte[] storedKey = sha1(clientKey);
		byte[] clientSignature = hmac(storedKey, authMessage);
		byte[] sentKey = new byte[proof.length];
		for (int i = 0; i < proof.length; i++) {
			sentKey[i] = (byte) (proof[i] ^ clientSignature[i % clientSignature.length]);
		}
		if (!attributes(withoutProof).get("r").equals(attributes(serverFirst).get("r"))
				|| !MessageDigest.isEqual(sha1(sentKey), storedKey)) {
			throw authenticationFailed();
		}
		conversations.put(channel, new Object[0]);
		byte[] serverSignature = hmac(hmac(saltedPassword, "Server Key"), authMessage);
		return reply(false, "v=" + Base64.getEncoder().encodeToString(serverSignature));
	}

	private static MongoServerError authenticationFailed() {
		return new MongoServerError(18, "Authentication failed.");
	}

	private static de.bwaldvogel.mongo.bson.Document reply(boolean done, String payload) {
		return new de.bwaldvogel.mongo.bson.Document("conversationId", 1).append("done", done)
				.append("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8))).append("ok", 1.0);
	}

	private static String text(de.bwaldvogel.mongo.bson.Document query) {
		return new String(((BinData) query.get("payload")).getData(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> attributes(String message) {
		Map<String, String> attributes = new HashMap<>();
		for (String part : message.split(",")) {
			if (part.length() > 1 && part.charAt(1) == '=') {
				attributes.put(part.substring(0, 1), part.substring(2));
			}
		}
		return attributes;
	}

	private static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		RANDOM.nextBytes(bytes);
		return bytes;
	}

	private static byte[] saltedPassword(String password, byte[] salt) {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 160);
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] hmac(byte[] key, String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key, "HmacSHA1"));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] sha1(byte[] bytes) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(bytes);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
